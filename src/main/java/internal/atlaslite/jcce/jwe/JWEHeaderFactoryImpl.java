package internal.atlaslite.jcce.jwe;

public class JWEHeaderFactoryImpl extends AbstractJWEHeaderFactory<JWEHeader>{

    /**
     * Created eagerly at class load and shared by every getInstance() caller.
     */
    private static final JWEHeaderFactoryImpl SINGLETON = new JWEHeaderFactoryImpl(true);

    private JWEHeaderFactoryImpl(boolean isStatic) {
        super(isStatic);
    }

    /**
     * Returns a static singleton instance of this class.
     */
    public static JWEHeaderFactoryImpl getInstance() {
        return SINGLETON;
    }

    /**
     * Returns a non-static instance of this class.
     */
    public static JWEHeaderFactoryImpl getNewInstance() {
        // A separate instance whose registrations stay independent of the singleton.
        return new JWEHeaderFactoryImpl(false);
    }

    @Override
    public JWEHeader newInstance() {
        // Each call returns a fresh header bound to this factory.
        return new JWEHeaderImpl(this);
    }
}
