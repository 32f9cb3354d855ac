/*
 * Keeps one shared, ordered list of Stringifier instances and turns any object into text by asking
 * them in turn. Registration puts each instance at the front, so the most recently registered one
 * that handles an object wins; for example a String reaches StringifierString before
 * StringifierCharSequence. Named bundles remember which instances were added together, so
 * unregistering a bundle takes those instances back out of the list. Every public instance method
 * is synchronized on the singleton, so the list and the bundle map are read and changed under one
 * lock.
 */
package internal.atlaslite.jcce.convenience.stringify;

import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringifyManager {

    /**
     * Created when the class loads; the constructor registers the built-in stringifiers before any
     * caller can reach the instance.
     */
    private static final StringifyManager INSTANCE = new StringifyManager();

    /**
     * Returns the singleton instance of the manager.
     * @return The instance. Guaranteed to not be <code>null</code>.
     */
    public static StringifyManager getInstance() { return INSTANCE; }

    /**
     * Ordered lookup list where index 0 is asked first; nothing stops the same instance appearing
     * more than once.
     */
    private List<Stringifier> m_lFactories = new ArrayList<Stringifier>();
    /**
     * Maps a bundle name to the collection it was registered with, so unregister knows which list
     * entries to remove.
     */
    private Map<String, Collection<Stringifier>> m_mapBundles = new HashMap<String, Collection<Stringifier>>();


    /**
     * Singleton constructor.
     */
    private StringifyManager() {

        // Each registration goes to the front, so later ones take precedence.
        register(new StringifierClass());

        // Later lines land earlier in the list, so StringifierString, registered last, is checked
        // before StringifierCharSequence.
        register(new StringifierStringArray());
        register(new StringifierCharArray());
        register(new StringifierByteArray());
        register(new StringifierDate());
        register(new StringifierCalendar());
        register(new StringifierBoolean());
        register(new StringifierNumber());
        register(new StringifierCharSequence());
        register(new StringifierString());
    }

    public synchronized boolean register(Stringifier stringifier) {
        if (null != stringifier) {
            // Inserting at index 0 gives the newest registration precedence; a null stringifier is
            // refused and reported as false.
            m_lFactories.add(0, stringifier);
            return true;
        }
        return false;
    }

    /**
     * Registers each member at the front in iteration order, so the collection's last member ends
     * up first. Returns false and changes nothing for a null or empty collection or a name
     * StringUtil.isDefined rejects.
     */
    public synchronized boolean register(Collection<Stringifier> colStringifiers, String toBundleName) {
        if ( (null == colStringifiers) || (colStringifiers.isEmpty()) || (!StringUtil.isDefined(toBundleName)))
            return false;

        // Dropping any earlier bundle of this name first keeps its old members from lingering in
        // the list.
        unregister(toBundleName);
        m_mapBundles.put(toBundleName, colStringifiers);
        for (Stringifier stringifier: colStringifiers)
            register(stringifier);

        return true;
    }

    public synchronized void unregister(String bundleName) {
        Collection<Stringifier> col = m_mapBundles.get(bundleName);
        if (null != col) {
            m_mapBundles.remove(bundleName);
            // List.remove takes out one matching entry per member, so an instance registered more
            // than once keeps its other entries.
            for (Stringifier stringifier: col)
                m_lFactories.remove(stringifier);
        }
    }

    public synchronized boolean isRegistered(String bundleName) {
        return (null != m_mapBundles.get(bundleName));
    }

    public synchronized String stringify(Object obj) {
        // Null is answered here, so no stringifier's handles or stringify ever receives null.
        if (null == obj) return "null";

        // The first match in list order decides; if none matches, the result is
        // ObjectUtil.toClassName of the object.
        for (Stringifier stringifier: m_lFactories)
            if (stringifier.handles(obj)) return stringifier.stringify(obj);

        return ObjectUtil.toClassName(obj);
    }

    /**
     * Prints one sample of each built-in type; the char array holds only the first 25 characters
     * of its sentence, and the program then exits.
     */
    public static void main(String[] args) {

        StringifyManager stringifyManager = getInstance();

        System.out.println("String: " + stringifyManager.stringify("Oh good grief Charlie Brown, all this is stringify a String!"));
        System.out.println("StringBuilder: " + stringifyManager.stringify(new StringBuilder("Four score and seven years ago...")));

        System.out.println("StringBuffer: " + stringifyManager.stringify(new StringBuffer("Four score and seven years ago...")));
        System.out.println("Boolean: " + stringifyManager.stringify(Boolean.TRUE));

        System.out.println("Long: " + stringifyManager.stringify(324636236L));
        System.out.println("Integer: " + stringifyManager.stringify(42));
        System.out.println("Double: " + stringifyManager.stringify(5667.2345d));
        System.out.println("Float: " + stringifyManager.stringify(345.876f));
        System.out.println("Short: " + stringifyManager.stringify((short) 2982));

        System.out.println("BigInteger: " + stringifyManager.stringify(new BigInteger("3246523572363462437523462435")));
        System.out.println("BigDecimal: " + stringifyManager.stringify(new BigDecimal("3246523572363462.437523462435")));

        System.out.println("Date: " + stringifyManager.stringify(new Date()));
        System.out.println("Calendar: " + stringifyManager.stringify(Calendar.getInstance()));

        System.out.println("Class: " + stringifyManager.stringify(StringifyManager.class));

        byte[] ab = "A byte array really can be a beautiful addition to any living room!".getBytes();
        System.out.println("Byte Array: " + stringifyManager.stringify(ab));

        char[] ac = new char[25];
        "A char array really can be a beautiful addition to any living room!".getChars(0, 25, ac, 0);
        System.out.println("Char Array: " + stringifyManager.stringify(ac));

        String[] as = new String[4];
        as[0] = "String Array Value 0";
        as[1] = "String Array Value 1";
        as[2] = "String Array Value 2";
        as[3] = "String Array Value 3";
        System.out.println("String Array: " + stringifyManager.stringify(as));

        System.exit(0);
    }

}
