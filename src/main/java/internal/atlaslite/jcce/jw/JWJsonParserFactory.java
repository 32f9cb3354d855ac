package internal.atlaslite.jcce.jw;

import internal.atlaslite.jcce.json.JSONParserFactory;

/**
 * The JSON parser factory instance that will be used when parsing input data. The factory is set to reject
 * duplicate names.
 */
public class JWJsonParserFactory {

    /**
     * Created once at class load; its setProperty throws, so the duplicate-name setting can't be
     * turned off after construction.
     */
    private static final JSONParserFactory SINGLETON = new SingletonClass();

    /**
     * Get the singleton JSONParser Factory for JW JSON parsing in that the factory is set to reject
     * duplicate names.
     *
     * @return the singleton parser factory
     */
    public static JSONParserFactory getInstance() {
        return SINGLETON;
    }

    private static class SingletonClass extends JSONParserFactory {

        private SingletonClass() {
            // Calls super because this class's own setProperty throws.
            super.setProperty("mode.reject-duplicate-names", Boolean.TRUE.toString());
        }

        @Override
        public void setProperty(String name, String value) {
            // Every property change is refused, not just the duplicate-name one.
            throw new UnsupportedOperationException(
                    "JW JSON parsing requires that duplicate names be rejected.");
        }
    }
}
