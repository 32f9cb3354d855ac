/*
 * Combines field values into a running int hash code that callers thread from one call to the
 * next. Each overload multiplies the incoming hash by 37 and adds a term for its value. A null or
 * empty value adds 0. The order-insensitive variants sort element hash codes before folding them
 * in.
 */
package internal.atlaslite.jcce.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * A "fluent" utility for generating hash code values.
 * 
 * Example:
 * <pre>
 * <code>
 * public class Widget
 * {
 * 
 *	int m_foo;
 *	String m_bar;
 *
 *	public int hashCode()
 *	{
 *		int hash = 7;
 *		hash = HashCodeUtil.hash(hash, m_foo);
 *		hash = HashCodeUtil.hash(hash, m_bar);
 *		return hash;
 *	}
 * }
 * 
 * </code>
 * </pre>
 */
public abstract class HashCodeUtil {

	private static final int MAGIC_PRIME = 37;

	/**
	 * Worked example: hash(7, 5) gives 37 * 7 + 5 = 264. Any string for which isDefined is false
	 * adds 0, the same as null.
	 */
	public static int hash(int hash, String s) {
		return MAGIC_PRIME * hash + (StringUtil.isDefined(s) ? s.hashCode() : 0);
	}

	public static int hashIgnoreCase(int hash, String s) {
		// Lowercasing before hashing makes "ABC" and "abc" give the same result.
		return MAGIC_PRIME * hash + (StringUtil.isDefined(s) ? s.toLowerCase().hashCode() : 0);
	}

	public static int hash(int hash, Enum<?> n) {
		// The ordinal is used, so the result changes if the enum's constants are reordered.
		return MAGIC_PRIME * hash + (n != null ? n.ordinal() : 0);
	}

	public static int hash(int hash, Object o) {
		return MAGIC_PRIME * hash + (o != null ? o.hashCode() : 0);
	}

	public static int hash(int hash, boolean b) {
		return MAGIC_PRIME * hash + (b ? 1 : 0);
	}

	public static int hash(int hash, char c) {
		return MAGIC_PRIME * hash + c;
	}

	public static int hash(int hash, short s) {
		return MAGIC_PRIME * hash + s;
	}

	public static int hash(int hash, int i) {
		return MAGIC_PRIME * hash + i;
	}

	public static int hash(final int hash, final long l) {
		// Folds the high word into the low one. For l = 1L << 32, (l >> 32) ^ l keeps low bits 1,
		// so the term is 1.
		return MAGIC_PRIME * hash + (int)((l >> 32) ^ l);
	}
	
	public static int hash(final int hash, final Collection<? extends Object> col) {
		int h = hash;
		// A null collection and an empty one hash alike, both through hash(h, 0).
		if (col != null && !col.isEmpty()) {
			for (Object elm : col)
				h = HashCodeUtil.hash(h, elm.hashCode());
		} else
			h = HashCodeUtil.hash(h, 0);
		return h;
	}
	
	public static int hashIgnoreOrder(final int hash, final Collection<? extends Object> col) {
		int h = hash;
		if (col != null && !col.isEmpty()) {
			final int m[] = new int[col.size()];
			int i = 0;
			for (final Object o : col) {
				m[i++] = o.hashCode();
			}
			// Sorting makes element order irrelevant: hash codes [3, 1] and [1, 3] both become [1,
			// 3].
			Arrays.sort(m);

			h = HashCodeUtil.hash(h, Arrays.hashCode(m));
		} else
			h = HashCodeUtil.hash(h, 0);
		return h;
	}

	public static int hash(final int hash, final Map<? extends Object, ? extends Object> map) {
		int h = hash;
		if (map != null && !map.isEmpty()) {
			for (Map.Entry<? extends Object, ? extends Object> entry : map.entrySet())
				h = HashCodeUtil.hash(HashCodeUtil.hash(h, entry.getKey()), entry.getValue());
		} else
			h = HashCodeUtil.hash(h, 0);
		return h;
	}

	/**
	 * @param hash
	 * @param map
	 * @return the hash code value for <parm>map</parm> such that the same
	 *         entries in different order produce the same hash code
	 */
	public static int hashIgnoreOrder(final int hash, final Map<? extends Object, ? extends Object> map) {
		int h;
		if (map != null && !map.isEmpty()) {
			// Keys and values share one array that is sorted as a whole, so only the combined set
			// of their hash codes counts, not which key went with which value.
			final int m[] = new int[map.size() * 2];
			int i = 0;
			for (final Map.Entry<? extends Object, ? extends Object> o : map.entrySet()) {
				m[i] = o.getKey().hashCode();
				m[i + 1] = o.getValue().hashCode();
				i += 2;
			}
			Arrays.sort(m);

			h = HashCodeUtil.hash(hash, Arrays.hashCode(m));
		} else
			h = HashCodeUtil.hash(hash, 0);
		return h;

	}

	public static int hash(final int hash, final Object[] c) {
		int h = hash;
		// Elements are folded in array order, so a reordered array usually gives a different hash.
		if (c != null && c.length > 0) {
			for (Object elm : c)
				h = HashCodeUtil.hash(h, elm.hashCode());
		} else
			h = HashCodeUtil.hash(h, 0);
		return h;
	}

	public static int hashIgnoreOrder(final int hash, final Object[] c) {
		int h;
		if (c != null && c.length != 0) {
			final int m[] = new int[c.length];
			int i = 0;
			for (final Object o : c) {
				m[i++] = o.hashCode();
			}
			Arrays.sort(m);

			h = HashCodeUtil.hash(hash, Arrays.hashCode(m));
		} else
			h = HashCodeUtil.hash(hash, 0);
		return h;
	}
}
