package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.collections.DeuceSet;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIdSupplier;

import java.lang.reflect.Method;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.Spliterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * <p><b>Title:</b> CollectionUtil</p>
 * <p><b>Description:</b> API for collection helper methods.</p>
 *
 */
public abstract class CollectionUtil {


	/**
	 * Prevent instantiation.
	 */
	private CollectionUtil() {}



	/**
	 * Returns whether the collection reference is <code>null</code> or empty.
	 *
	 * @param c		The collection.
	 * @return		<code>True</code> if collection is <code>null</code> or
	 *				empty.
	 */
	public static boolean isEmpty(final Collection<?> c) {
		return ((null == c) || c.isEmpty());
	}

	/**
	 * Returns whether the iterable reference is <code>null</code> or empty.
	 *
	 * @param i		The iterable.
	 * @return		<code>True</code> if iterable is <code>null</code> or
	 *				empty.
	 */
	public static boolean isEmpty(final Iterable<?> i) {
		return (null == i) || !i.iterator().hasNext();
	}

	/**
	 * Returns whether the enumeration reference is <code>null</code> or empty.
	 *
	 * @param e		The enumeration.
	 * @return		<code>True</code> if enumeration is <code>null</code> or
	 *				empty.
	 */
	public static boolean isEmpty(final Enumeration<?> e) {
		return ((null == e) || !e.hasMoreElements());
	}

	/**
	 * Returns whether the map reference is <code>null</code> or empty.
	 *
	 * @param m		The map.
	 * @return		<code>True</code> if map is <code>null</code> or empty.
	 */
	public static boolean isEmpty(final Map<?, ?> m) {
		return ((null == m) || m.isEmpty());
	}

	/**
	 * Returns either the collection reference, if it is not <code>null</code>,
	 * or an empty collection reference.
	 *
	 * @param <T>	The type of object to be contained in the collection.
	 * @param c		The collection which will be returned if it is not
	 *				<code>null</code>, or an empty collection reference if it
	 *				is <code>null</code>.
	 * @return		Either the collection reference, if it is not
	 *				<code>null</code>, or an empty collection reference.
	 */
	public static <T> Collection<? extends T> emptyIfNull(
		final Collection<? extends T> c
	) {
		// A null argument yields an immutable empty list, so callers can iterate without a null
		// check.
		return (null == c) ? Collections.<T>emptyList() : c;
	}

	/**
	 * Returns either the map reference, if it is not <code>null</code>,
	 * or an empty map reference.
	 *
	 * @param <K>	The type of object to be used as a key in the map.
	 * @param <V>	The type of object to be contained as a value in the map.
	 * @param m		The map which will be returned if it is not <code>null</code>
	 *				or an empty map if it is <code>null</code>.
	 * @return		Either the map reference, if it is not <code>null</code>,
	 *				or an empty map reference.
	 */
	public static <K, V> Map<? extends K, ? extends V> emptyIfNull(
		final Map<? extends K, ? extends V> m
	) {
		// A null argument yields an immutable empty map.
		return (null == m) ? Collections.<K, V>emptyMap() : m;
	}

	/**
	 * Returns the nth object from a collection.
	 *
	 * @param <T>	The type of object.
	 * @param n		The position of the object in the collection, assuming the
	 *				first object is at position <i>0</i>.
	 * @param c		The collection of objects which may contain the desired
	 *				object.
	 * @return		<code>Null</code> if no object exists at the position
	 *				specified. Otherwise, the object at the given position
	 *				within the collection.
	 */
	public static <T> T getNth(int n, final Collection<? extends T> c) {
		T obj = null;
		if (!isEmpty(c) && (n >= 0 && n < c.size())) {
			if (c instanceof List) {
				obj = ((List<? extends T>)c).get(n);
			} else {
				Iterator<? extends T> it = c.iterator();
				// Skips the first n elements; the size check above guarantees the element at n
				// exists.
				for (; n-- > 0 && it.hasNext(); it.next());
				if (it.hasNext()) {
					obj = it.next();
				}
			}
		}
		return obj;
	}

	/**
	 * Adds all objects from the iterable reference to the collection
	 * reference.
	 *
	 * @param <T>	The type of object to be contained in the collection.
	 * @param c		The collection
	 * @param i		The iterable of objects.
	 * @return		<code>True</code> if one or more objects were added;
	 *				<code>false</code> otherwise.
	 */
	public static <T> boolean addAll(
		final Collection<T> c, final Iterable<? extends T> i
	) {
		boolean result = false;
		if ((null != c) && (null != i)) {
			Iterator<? extends T> it = i.iterator();
			// The result is true whenever the iterable has elements, whatever c.add() returns for
			// each one.
			result = it.hasNext();
			while (it.hasNext()) {
				c.add(it.next());
			}
		}
		return result;
	}

	/**
	 * Returns an immutable collection from object arguments.
	 *
	 * @param <T>	The type of objects to be contained in the collection.
	 * @param values	<dl>
	 *					<dt><b>MINIMUM:</b></dt>
	 *					<dd><i>0</i></dd>
	 * 
	 *					<dt><b>MAXIMUM:</b></dt>
	 *					<dd>No maximum.</dd>
	 *					</dl>
	 * @return		An immutable collection containing the given values (if
	 *				any); The returned collection may be a list or singleton
	 *				collection.
	 * @throws IllegalArgumentException
	 *				<code>values</code> is <code>null</code>.
	 */
	@SafeVarargs
	public static <T> Collection<? extends T> finalCollection(final T... values) {
		if (null == values) {
			throw new IllegalArgumentException("Must be at least one value argument.");
		} else if (0 == values.length) {
			// No values yields the empty set, while one value yields a singleton. Only two or more
			// values produce a list view.
			return Collections.<T>emptySet();
		} else if (values.length == 1) {
			return Collections.singleton(values[0]);
		} else {
			// The list is backed by the varargs array, so changing an array the caller passed in
			// changes the returned collection.
			return Collections.unmodifiableCollection(Arrays.asList(values));
		}
	}

	/**
	 * Returns an immutable <code>HashSet</code> from a object arguments.
	 *
	 * @param <T>	The type of objects to be contained in the set.
	 * @param values	<dl>
	 *					<dt><b>MINIMUM:</b></dt>
	 *					<dd><i>0</i></dd>
	 * 
	 *					<dt><b>MAXIMUM:</b></dt>
	 *					<dd>No maximum.</dd>
	 *					</dl>
	 * @return		An immutable <code>HashSet</code> containing the given values
	 *				(if any).
	 * @throws IllegalArgumentException
	 *				<code>values</code> is <code>null</code>.
	 */
	@SafeVarargs
	public static <T> Set<? extends T> finalHashSet(final T... values) {
		if (null == values) {
			throw new IllegalArgumentException("Must be at least one value argument.");
		} else {
			return finalHashSet(Arrays.asList(values));
		}
	}

	/**
	 * Returns an immutable <code>HashSet</code> from a collection of objects.
	 *
	 * @param <T>	The type of objects to be contained in the set.
	 * @param objects	<dl>
	 *					<dt><b>MINIMUM:</b></dt>
	 *					<dd><i>0</i></dd>
	 * 
	 *					<dt><b>MAXIMUM:</b></dt>
	 *					<dd>No maximum.</dd>
	 *					</dl>
	 * @return		An immutable <code>HashSet</code> containing the given values
	 *				(if any).
	 */
	public static <T> Set<? extends T> finalHashSet(
		final Collection<? extends T> objects
	) {
		// Only the first element's type is checked for a hashCode() override.
		if (!objects.isEmpty()) checkHashCodeOverride(objects.iterator().next());

		// Sizes the set for a 0.75 load factor using truncating division, for example 10 elements
		// gives 1000 / 75 = 13.
		final int capacity = objects.size() * 100 / 75;
		final Set<T> set = new HashSet<T>(capacity);
		set.addAll(objects);
		return Collections.unmodifiableSet(set);
	}

	/**
	 * Returns an immutable <code>HashSet</code> from a collection of objects.
	 *
	 * @param <T>	The type of objects to be contained in the set.
	 * @param objects	<dl>
	 *					<dt><b>MINIMUM:</b></dt>
	 *					<dd><i>0</i></dd>
	 * 
	 *					<dt><b>MAXIMUM:</b></dt>
	 *					<dd>No maximum.</dd>
	 *					</dl>
	 * @return		An immutable <code>HashSet</code> containing the given values
	 *				(if any).
	 */
	public static <T> Set<? extends T> finalHashSet(
		final Iterable<? extends T> objects
	) {
		// Copies into a list first so the Collection overload can size the set from a known count.
		final Collection<T> c = new ArrayList<T>();
		for (T t: objects) {
			c.add(t);
		}
		return finalHashSet(c);
	}

	/**
	 * Returns an immutable <code>TreeSet</code> from object arguments.
	 *
	 * @param <T>	The type of objects to be contained in the set; Objects
	 *				must implement <code>Comparable</code>.
	 * @param values	<dl>
	 *					<dt><b>MINIMUM:</b></dt>
	 *					<dd><i>0</i></dd>
	 * 
	 *					<dt><b>MAXIMUM:</b></dt>
	 *					<dd>No maximum.</dd>
	 *					</dl>
	 * @return		An immutable <code>TreeSet</code> containing the given values
	 *				(if any).
	 * @throws IllegalArgumentException
	 *				<code>values</code> is <code>null</code>.
	 * @throws ClassCastException
	 *				An object was not <code>Comparable</code>.
	 */
	@SuppressWarnings({ "unchecked", "cast" })
	@SafeVarargs
	public static <T extends Comparable<? super T>> SortedSet<? extends T> finalSortedSet(
		final T... values
	) {
		if (null  == values) {
			throw new IllegalArgumentException("Must be at least one value argument.");
		} else {
			// Elements that compare equal under natural ordering collapse into one.
			return (SortedSet<T>)
				Collections.unmodifiableSortedSet(new TreeSet<T>(Arrays.asList(values)));
		}
	}

	/**
	 * Returns an immutable <code>TreeSet</code> from a collection of objects.
	 *
	 * @param <T>	The type of objects to be contained in the set.
	 * @param comparator
	 *				The comparator to sort the set's values.
	 * @param values	<dl>
	 *					<dt><b>MINIMUM:</b></dt>
	 *					<dd><i>0</i></dd>
	 * 
	 *					<dt><b>MAXIMUM:</b></dt>
	 *					<dd>No maximum.</dd>
	 *					</dl>
	 * @return		An immutable <code>TreeSet</code> containing the given values
	 *				(if any).
	 * @throws IllegalArgumentException
	 *				<code>values</code> is <code>null</code>.
	 */
	@SuppressWarnings({ "unchecked", "cast" })
	@SafeVarargs
	public static <T> SortedSet<? extends T> finalSortedSet(
		final Comparator<? super T> comparator, final T... values
	) {
		if (null  == values) {
			throw new IllegalArgumentException("Must be at least one value argument.");
		} else {
			return (SortedSet<T>)
				finalSortedSet(comparator, Arrays.asList(values));
		}
	}

	/**
	 * Returns an immutable <code>TreeSet</code> from a collection of objects.
	 *
	 * @param <T>	The type of objects to be contained in the set.
	 * @param comparator
	 *				The comparator to sort the set's values.
	 * @param objects	<dl>
	 *					<dt><b>MINIMUM:</b></dt>
	 *					<dd><i>0</i></dd>
	 * 
	 *					<dt><b>MAXIMUM:</b></dt>
	 *					<dd>No maximum.</dd>
	 *					</dl>
	 * @return		An immutable <code>TreeSet</code> containing the given values
	 *				(if any).
	 */
	@SuppressWarnings({ "unchecked", "cast" })
	public static <T> SortedSet<? extends T> finalSortedSet(
		final Comparator<? super T> comparator, final Collection<? extends T> objects
	) {
		// Elements that compare equal collapse into one, so the set may be smaller than the input.
		final SortedSet<T> set = new TreeSet<T>(comparator);
		set.addAll(objects);
		return (SortedSet<T>)Collections.unmodifiableSortedSet(set);
	}

	/**
	 * Returns an immutable <code>HashMap</code> from map entries.
	 *
	 * @param <K>		The type of objects to be used as keys in the map.
	 * @param <V>		The type of objects to be contained as values in the map.
	 * @param entries	The entries to be placed into the map.
	 * @return		An immutable <code>HashMap</code> containing the given values
	 *				(if any).
	 */
	@SafeVarargs
	public static <K, V>Map<? extends K, ? extends V> finalHashMap(
		final Entry<? extends K, ? extends V>... entries
	) {
		if (null == entries || 0 == entries.length) {
			throw new IllegalArgumentException("Must be at least one entry argument.");
		} else {
			return finalHashMap(Arrays.asList(entries));
		}
	}

	/**
	 * Returns an immutable <code>LinkedHashMap</code> from map entries.
	 *
	 * @param <K>		The type of objects to be used as keys in the map.
	 * @param <V>		The type of objects to be contained as values in the map.
	 * @param entries	The entries to be placed into the map.
	 * @return		An immutable <code>HashMap</code> containing the given values
	 *				(if any).
	 */
	@SafeVarargs
	public static <K, V>Map<? extends K, ? extends V> finalLinkedHashMap(
		final Entry<? extends K, ? extends V>... entries
	) {
		if (null == entries || 0 == entries.length) {
			throw new IllegalArgumentException("Must be at least one entry argument.");
		} else {
			return finalLinkedHashMap(Arrays.asList(entries));
		}
	}

	/**
	 * Returns an immutable <code>HashMap</code> from map entries.
	 *
	 * @param <K>		The type of objects to be used as keys in the map.
	 * @param <V>		The type of objects to be contained as values in the map.
	 * @param entries	The entries to be placed into the map.
	 * @return		An immutable <code>HashMap</code> containing the given values
	 *				(if any).
	 */
	public static <K, V> Map<? extends K, ? extends V> finalHashMap(
		final Collection<? extends Entry<? extends K, ? extends V>> entries
	){
		// A null entries collection throws NullPointerException here; an empty one yields the
		// empty map.
		if (!entries.isEmpty()) {
			checkHashCodeOverride(entries.iterator().next().getKey());
			// A single entry returns an immutable singleton map without allocating a HashMap.
			if (entries.size() == 1) {
				final Entry<? extends K, ? extends V> entry = getFirst(entries);
				return Collections.singletonMap(entry.getKey(), entry.getValue());
			} else {
				final int capacity = (entries.size() * 100) / 75;
				final Map<K, V> map = new HashMap<K, V>(capacity);
				// Entries with equal keys overwrite each other, so the last one wins.
				for (final Entry<? extends K, ? extends V> entry: entries) {
					map.put(entry.getKey(), entry.getValue());
				}
				return Collections.unmodifiableMap(map);
			}
		} else {
			return Collections.emptyMap();
		}
	}

	/**
	 * Returns an immutable <code>LinkedHashMap</code> from map entries.
	 *
	 * @param <K>		The type of objects to be used as keys in the map.
	 * @param <V>		The type of objects to be contained as values in the map.
	 * @param entries		The entries to be placed into the map.
	 * @return		An immutable <code>LinkedHashMap</code> containing the given
	 *				values (if any).
	 */
	public static <K, V> Map<? extends K, ? extends V> finalLinkedHashMap(
		final Collection<? extends Entry<? extends K, ? extends V>> entries
	){
		if (!entries.isEmpty()) {
			checkHashCodeOverride(entries.iterator().next().getKey());
			// A single entry returns a singleton map, so only maps with two or more entries are
			// LinkedHashMaps.
			if (entries.size() == 1) {
				final Entry<? extends K, ? extends V> entry = getFirst(entries);
				return Collections.singletonMap(entry.getKey(), entry.getValue());
			} else {
				final int capacity = (entries.size() * 100) / 75;
				// Keeps the iteration order of the entries collection.
				final Map<K, V> map = new LinkedHashMap<K, V>(capacity);
				for (final Entry<? extends K, ? extends V> entry: entries) {
					map.put(entry.getKey(), entry.getValue());
				}
				return Collections.unmodifiableMap(map);
			}
		} else {
			return Collections.emptyMap();
		}
	}

	/**
	 * Returns an immutable <code>TreeMap</code> from object arguments.
	 *
	 * @param <K>		The type of objects to be used as keys in the map.
	 * @param <V>		The type of objects to be contained as values in the map.
	 * @param comparator
	 *					The comparator to sort the set's values.
	 * @param entries	The entries to be placed into the map.
	 * @return		An immutable <code>TreeMap</code> containing the given values
	 *				(if any).
	 */
	@SafeVarargs
	@SuppressWarnings({ "unchecked", "cast" })
	public static <K, V>Map<? extends K, ? extends V>finalTreeMap(
		final Comparator<? super K> comparator,
		final Entry<? extends K, ? extends V>... entries
	) {
		if (null == entries || 0 == entries.length) {
			throw new IllegalArgumentException("Must be at least one entry argument.");
		} else {
			return finalTreeMap(comparator, Arrays.asList(entries));
		}
	}

	/**
	 * Returns an immutable <code>TreeMap</code> from object arguments.
	 *
	 * @param <K>		The type of objects to be used as keys in the map.
	 * @param <V>		The type of objects used as values in the map.
	 * @param comparator The comparator to sort the set's values.
	 * @param entries		The entries to be placed into the map.
	 * @return		An immutable <code>TreeMap</code> containing the given values
	 *				(if any).
	 */
	public static <K, V> Map<? extends K, ? extends V> finalTreeMap(
		final Comparator<? super K> comparator,
		final Collection<? extends Entry<? extends K, ? extends V>> entries
	) {
		// A null comparator means the keys' natural ordering. Keys that compare equal collapse to
		// the last entry's value.
		final SortedMap<K, V> map = new TreeMap<K, V>(comparator);
		for (final Entry<? extends K, ? extends V> entry: entries){
			map.put(entry.getKey(), entry.getValue());
		}
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Returns an immutable <code>HashMap</code> reversing the objects in the
	 * map passed.
	 *
	 * @param <K>		The type of objects to be used as keys in the map.
	 * @param <V>		The type of objects to be contained as values in the map.
	 * @param map		The map to reverse.
	 * @return		An immutable <code>HashMap</code> representing the reverse
	 *				of the map specified.
	 */
	@SuppressWarnings("cast")
	public static <K, V> Map<? extends V, ? extends K> finalReverseMap(
		final Map<? extends K, ? extends V> map
	) {
		// Sorted input is reversed into a TreeMap ordered by the values' natural ordering, not by
		// the input map's comparator.
		if (map instanceof SortedMap) {
			return finalReverseMap(null, map);
		} else {
			if (!map.isEmpty()) {
				checkHashCodeOverride(
					map.entrySet().iterator().next().getValue()
				);
			}
			// Same load-factor sizing as elsewhere, for example 8 entries gives 800 / 75 = 10.
			final int capacity = (map.size() * 100) / 75;
			final Map<V, K> reverse = new HashMap<V, K>(capacity);
			populateReverseMap(reverse, map);
			return Collections.unmodifiableMap(reverse);
		}
	}

	/**
	 * Returns an immutable <code>TreeMap</code> reversing the objects in the
	 * map passed.
	 *
	 * @param <K>		The type of objects to be used as keys in the map.
	 * @param <V>		The type of objects to be contained as values in the map.
	 * @param comparator
	 *					The comparator to sort the set's values; May be
	 *					<code>null</code>.
	 * @param map		The map to reverse.
	 * @return		A immutable <code>TreeMap</code> representing the reverse
	 *				of the map specified.
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<V, ? extends K> finalReverseMap(
		final Comparator<? super V> comparator,
		final Map<? extends K, ? extends V> map
	) {
		final Map<V, K> reverse;
		if (null != comparator) {
			reverse = new TreeMap<V, K>(comparator);
		} else {
			reverse = new TreeMap<V, K>();
		}
		populateReverseMap(reverse, map);
		return Collections.unmodifiableMap(reverse);
	}

	/**
	 * Populates a map with the entries of another map, with the entry key and
	 * value switched.
	 *
	 * @param <K>		The type of objects to be used as keys in the map.
	 * @param <V>		The type of objects to be contained as  values in the
	 *					map.
	 * @param m		The map to add to.
	 * @param m2		The map containing the objects to use.
	 */
	private static <K, V> void populateReverseMap(
		final Map<V, K> m,
		final Map<? extends K, ? extends V> m2
	) {
		for (Entry<? extends K, ? extends V> entry: m2.entrySet()) {
			// When several keys share a value, the entry iterated last wins in the reversed map.
			m.put(entry.getValue(), entry.getKey());
		}
	}

	/**
	 * Clears the collection to which <code>c</code> refers, then copies all of
	 * the objects into the collection to which <code>c</code> refers.
	 *
	 * @param <T>	The generic class in the collection.
	 * @param c2		The collection reference which refers to the collection to
	 *				reset and the copy of its contents.
	 * @param c3		The collection reference which refers to the source.
	 */
	public static <T> void copy(final Collection<T> c2, final Collection<? extends T> c3) {
		// The target is cleared before the null check, so a null source leaves it empty. Passing
		// the same collection as both arguments also ends with it empty.
		c2.clear();
		if (null != c3) c2.addAll(c3);
	}

	/**
	 * Assigns an <code>ArrayList</code> the contents of a <code>java.util.Enumeration</code>.
	 * If the enumeration reference is <code>null</code>, then the <code>List</code>
	 * will be empty.
	 * 
	 * @param <T>	The type of elements the array list will contain
	 * @param e		The <code>java.util.Enumeration</code> reference
	 * @return		The <code>List</code> reference
	 */
	public static <T> Collection<T> assignNoNull(final Enumeration<? extends T> e) {
		final List<T> c = new ArrayList<T>();
		if (null != e) {
			while (e.hasMoreElements()) {
				c.add(e.nextElement());
			}
		}
		return c;
	}

	/**
	 * Assigns an <code>ArrayList</code> the contents of an <code>Collection</code>.
	 * If <code>c</code> is <code>null</code>, then the <code>ArrayList</code>
	 * will be empty. Otherwise, all elements contained in <code>c</code> will be added
	 * to the new <code>ArrayList</code> in the order in which they are iterated.
	 * 
	 * @param <T>	The type of elements the <code>ArrayList</code> will contain
	 * @param c		The <code>java.util.Collection</code> reference
	 * @return		The <code>ArrayList</code> reference
	 */
	public static <T> List<T> assignArrayListNoNull(final Collection<? extends T> c) {
		final List<T> list = new ArrayList<T>();
		if (null != c) list.addAll(c);
		return list;
	}

	/**
	 * Assigns a <code>LinkedList</code> the contents of an <code>Collection</code>.
	 * If <code>c</code> is <code>null</code>, then the <code>LinkedList</code>
	 * will be empty. Otherwise, all elements contained in <code>c</code> will be added
	 * to the new <code>LinkedList</code> in the order in which they are iterated.
	 * 
	 * @param <T>	The type of elements the <code>LinkedList</code> will contain
	 * @param c		The <code>java.util.Collection</code> reference
	 * @return		The <code>LinkedList</code> reference
	 */
	public static <T> List<T> assignLinkedListNoNull(final Collection<? extends T> c) {
		final List<T> list = new LinkedList<T>();
		if (null != c) list.addAll(c);
		return list;
	}

	/**
	 * Convenience method to check if two collection references are equal,
	 * iterating through each object in the collection and checking identity of
	 * each corresponding object in the other collection reference.
	 *
	 * @param c1		The first collection reference.
	 * @param c2		The second collection reference.
	 * @return		<code>True</code> if (and only if) the collection references
	 *				are identical or their respective collections do not differ
	 *				except in ordering.
	 */
	public static boolean equalsIgnoreOrder(
		final Collection<?> c1, final Collection<?> c2
	) {
		if (c1 == c2) {
			return true;
		} else if ((null != c1) && (null != c2)) {
			if (c1.size() != c2.size()) {
				return false;
			} else {
				// Each slot records whether the element at that position in c2's iteration order
				// is already matched, so each c2 element pairs with at most one c1 element. This
				// makes duplicates count: [a, a, b] does not equal [a, b, b]. The list is created
				// on the first match only.
				List<Boolean> foundMatches = null;
				for (Object ob1: c1) {
					int i = 0;
					for (Object ob2: c2) {
						if (
							ObjectUtil.areReferencesEqual(ob1, ob2)
							&& !(null != foundMatches && Boolean.TRUE.equals(foundMatches.get(i)))
						) {
							if (null == foundMatches) {
								foundMatches = new ArrayList<Boolean>();
								for (int j = 0; j < c2.size(); j++) {
									foundMatches.add(Boolean.valueOf(false));
								}
							}
							foundMatches.set(i, Boolean.TRUE);
							break;
						}
						i++;
					}
					// The inner loop ran to the end without a break, so no unmatched element of c2
					// equals ob1.
					if (i >= c2.size()) {
						return false;
					}
				}

				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Convenience method to check if two collection references are equal,
	 * iterating through each object in the collection and checking identity of
	 * each corresponding object in the other collection reference.
	 *
	 * @param c1		The first collection reference.
	 * @param c2		The second collection reference.
	 * @return		<code>True</code> if (and only if) the collection references
	 *				are identical or their respective collections to no differ.
	 */
	public static boolean equals(
		final Collection<?> c1, final Collection<?> c2
	) {
		if (c1 == c2) {
			return true;
		} else if ((null != c1) && (null != c2)) {
			if (c1.size() != c2.size()) {
				return false;
			} else {
				final Iterator<?> iteratorOne = c1.iterator();
				final Iterator<?> iteratorTwo = c2.iterator();

				while (iteratorOne.hasNext()) {
					// Sizes are equal here, so the second iterator cannot run out first. Elements
					// are compared pairwise in iteration order.
					if (!ObjectUtil.areReferencesEqual(iteratorOne.next(), iteratorTwo.next())) {
						return false;
					}
				}

				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Convenience method to check if two map references are equal, iterating
	 * through each entry in the collection and checking identity of each
	 * corresponding object in the other map reference.
	 *
	 * @param m1		The first map reference.
	 * @param m2		The second map reference.
	 * @return		<code>True</code> if (and only if) the map references
	 *				are identical or their respective collections do not differ.
	 */
	public static boolean equals(final Map<?, ?> m1, final Map<?, ?> m2) {
		if (m1 == m2) {
			return true;
		} else if ((null != m1) && (null != m2)) {
			// Delegates to Map.equals, which already ignores entry order.
			return m1.equals(m2);
		} else {
			return false;
		}
	}

	/**
	 * Convenience method to check if two map references are equal, iterating
	 * through each entry in the collection and checking identity of each
	 * corresponding object in the other map reference.
	 *
	 * @param m1		The first map reference.
	 * @param m2		The second map reference.
	 * @return		<code>True</code> if (and only if) the map references
	 *				are identical or their respective collections do not differ.
	 */
	public static boolean equalsIgnoreOrder(final Map<?, ?> m1, final Map<?, ?> m2) {
		if (m1 == m2) {
			return true;
		} else if ((null != m1) && (null != m2)) {
			if (m1.size() != m2.size()) {
				return false;
			} else {
				for (final Entry<?, ?> entry: m1.entrySet()) {
					// Looks each key up in m2 and compares the values, so the maps' own ordering
					// does not matter.
					if (!ObjectUtil.areReferencesEqual(entry.getValue(), m2.get(entry.getKey()))) {
						return false;
					}
				}
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Partition <code>list</code> of objects into an ordered <code>List</code> of <code>List</code>s of
	 * objects containing no single <code>List</code> with more than <code>partitionSize</code>
	 * number of objects.
	 * 
	 * <p><b>NOTE:</b> The original order is perserved.</p>
	 * 
	 * @param <T>					The type of object
	 * @param list					The list of objects to be partitioned; If <code>null</code> or
	 * 								{@linkplain List#isEmpty() empty}, an empty <code>List</code> is
	 * 								returned.
	 * @param partitionSize			The maximum size of each partitioned <code>List</code>; If
	 * 								<code>partitionSize</code> &lt; <i>0</i>, <b>NO</b> partitioning
	 * 								occurs and an empty list is returned.
	 * @return 						The ordered <code>List</code> of partitioned <code>List</code>s
	 * 								of objects.
	 */
	public static <T> List<List<T>> partition(final List<T> list, final int partitionSize){
		if (null == list || 0 == list.size() || 0 > partitionSize) return new ArrayList<List<T>>();

		int size = list.size();
		final List<List<T>> sublistCollection = new ArrayList<List<T>>();
		// When the whole list fits, the caller's own list is returned as the single partition, not
		// a copy. Changes to either are seen through both.
		if (size <= partitionSize) {
			sublistCollection.add(list);
		} else {
			// Number of partitions is the ceiling of size / partitionSize. For example, 7 elements
			// with size 3 gives 2 + 1 = 3 partitions of 3, 3 and 1. A partitionSize of 0 with a
			// non-empty list reaches this division and throws ArithmeticException.
			int numOfSublists = size / partitionSize;
			if (0 != size % partitionSize) numOfSublists++;

			for (int i = 0, k = 0; i < numOfSublists; i++){
				List<T> sublist = new ArrayList<T>(partitionSize);
				sublistCollection.add(sublist);

				// k carries over between partitions, so the elements keep their original order.
				for (int j = 0; j < partitionSize && k < size; j++, k++){
					sublist.add(list.get(k));
				}
			}
		}
		return sublistCollection;
	}

	/**
	 * <p>Compares two <code>Comparable</code> objects, either of which may be <code>null</code>.</p>
	 *
	 * <p><b>NOTE:</b> Ensuring that if both objects are of type <code>TYPE</code>.
	 * the methods cast to <code>Comparable &lt; TYPE &gt;</code> rather than
	 * <code>Comparable &lt; ? super TYPE &gt;</code> aids in preventing compile errors due to
	 * compiler method inference ambiguity.</p>
	 *
	 * @param < T >					The object type.
	 * @param o1					The first object.
	 * @param o2					The second object.
	 * @return						<code>0</code> if both are the same reference (or both
	 * 								<code>null</code>), <code>1</code> if only one of them is
	 * 								<code>null</code>. Otherwise, the result of
	 * 								<code>o1.compareTo(o2)</code>.
	 */
	public static <T extends Comparable<? super T>> int compareTo(final T o1, final T o2){
		if (o1 == o2)							  return 0;
		// A null on either side returns 1, so the result is not antisymmetric when exactly one
		// side is null.
		if (o1 == null)							  return (o2 == null) ? 0 : 1;
		if ( o2 == null)								  return 1;

		return o1.compareTo(o2);
	}

	/**
	 * Compares one or both collections of {@link Comparable} objects.
	 *
	 * <p><b>NOTE:</b> Ensuring that if both objects are of type
	 * <code>TYPE</code> the 
	 * methods cast to {@code Comparable<TYPE>} rather than
	 * <code>Comparable&lt;? super TYPE&gt;</code> aids in preventing compile
	 * errors due to compiler method inference ambiguity.</p>
	 *
	 * @param <T>			The type of object.
	 * @param c1			The first collection; Must contain at least one
	 *						object, all of which must implement
	 *						<code>Comparable&lt;T&gt;</code>.
	 * @param c2			The second collection; Must contain at least one
	 *						object, all of which must implement
	 *						<code>Comparable&lt;T&gt;</code>.
	 * @return				<code>-1</code> if c1 &lt; c2; <code>1</code> if
	 *						c1 &gt; c2; Otherwise, <code>0</code> (effectively
	 *						if c1 = c2).
	 */
	public static <T extends Comparable<? super T>> int compareTo(
		final Collection<? extends T> c1,
		final Collection<? extends T> c2
	) {
		if (c1 == c2) {
			return 0;
		} else if (null == c1) {
			return (null == c2) ? 0 : 1;
		} else if (null == c2) {
			return 1;
		} else {
			// Pairs are compared in iteration order until one differs or either side runs out.
			// When all compared pairs are equal, the collection with elements left over ranks
			// lower. For example, [1, 2, 3] against [1, 2] gives -1.
			int i = 0;
			final Iterator<? extends T> it1 = c1.iterator();
			final Iterator<? extends T> it2 = c2.iterator();
			for (
				; (i == 0) && it1.hasNext() && it2.hasNext();
				i = compareTo(it1.next(), it2.next())
			);
			if (i == 0) {
				if (it1.hasNext()) {
					i = -1;
				} else if (it2.hasNext()) {
					i = 1;
				}
			}
			return i;
		}
	}

	/**
	 * Creates an entry object for a (key, value) pair.
	 *
	 * @param <K>		The type of objects to be used as keys in the map.
	 * @param <V>		The type of objects to be contained as values in the map.
	 * @param key		The key for the entry; May be <code>null</code>.
	 * @param value		The value for the entry; May be <code>null</code>.
	 * @return				An immutable entry.
	 */
	public static <K, V> Entry<K, V> newEntry(final K key, final V value){
		return new EntryImpl<K, V>(key, value);
	}

	/**
	 * Wrapper to provide iterators as iterables.
	 *
	 * @param <T>				The type of object.
	 * @param it				The iterator.
	 * @return				The iterable.
	 */
	public static <T> Iterable<? extends T> iterable(final Iterator<T> it){
		final Iterable<T> iterable = new Iterable<T>(){
			public Iterator<T> iterator(){
				// Every call hands back the same iterator, so the returned Iterable can be
				// traversed only once.
				return it;
			}
		};
		return iterable;
	}

	/**
	 * <p><b>Description:</b> Gets the number of instances of
	 * <i>o</i> occurring &quot;within&quot; a collection by using
	 * <code>equals()</code> to determine if an object instance in the collection is
	 * the same as <i>o</i>.</p>
	 *
	 * @param <T>
	 * 			The generic object type.
	 *
	 * @param o
	 *			The object being searched for.
	 * @param col
	 *			The collection to search.
	 *
	 * @return
	 *			<code>0</code> if either argument is <code>null</code>.
	 			Otherwise, the number of times <i>o</i> occurs in <i>col</i>
	 			regardless of type or hierarchy.
	 */
	public static <T> int countInstancesOfIn(final T o, final Collection<? extends T> col)
	{
		int count = 0;
		// A null search object yields 0, so null elements are never counted.
		if (null != o && null != col)
		{
			for (T thisO: col)
			{
				if (o.equals(thisO))
				{
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * When specified object is the same as an object in a collection, as determined by
	 * <code>collection.contains(object)</code>.
	 *
	 * @param < T >					<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The class type of the object and vector.
	 *
	 * @param object				<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The object to look for in the collection.
	 *
	 * @param collection			<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The collection to search for an object.
	 *
	 * @return						<br /><b>TYPE:</b>
	 *								Primitive
	 *
	 *								<br /><br /><b>VALUE:</b>
	 *								<code>False</code> if the collection is <code>null</code>.
	 *								Otherwise, the result of evaluating
	 *								<code>collection.contains(object)</code>.
	 */
	public static <T> boolean isObjectIn(final T object, final Collection<? extends T> collection)
	{
		return collection != null && collection.contains(object);
	}

	/**
	 * When specified object is uniquely the same of an object in a collection, as determined by
	 * <code>==</code> or <code>comparator.compare(T, T)</code>.
	 *
	 * @param < T >					<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The class type of the object and vector.
	 *
	 * @param object				<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The object to look for in the collection.
	 *
	 * @param collection			<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The collection to search for an object.
	 *
	 * @param comparator			<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								A comparator used to determine if two objects are the same.
	 *
	 * @return						<br /><b>TYPE:</b>
	 *								Primitive
	 *
	 *								<br /><br /><b>VALUE:</b>
	 *								<code>False</code> if the collection or comparator is <code>null</code>.
	 *								Otherwise, whether any object in the collection is identical to
	 *								or compares equal to <code>object</code>.
	 */
	public static <T> boolean isObjectIn(final T object, final Collection<? extends T> collection, final Comparator<? super T> comparator)
	{
		if (collection != null && comparator != null)
		{
			for(T t: collection)
			{
				// Identity is checked first, so an element is found even when the comparator might
				// not accept it.
				if (object == t || comparator.compare(object, t) == 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * When any object of one collection is contained in another collection, as determined by
	 * <code>contains</code>.
	 *
	 * @param < T >					<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The class type of the objects in collections.
	 *
	 * @param one					<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								One collection of objects.
	 *
	 * @param two					<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								Another collection of objects.
	 *
	 * @return						<br /><b>TYPE:</b>
	 *								Primitive
	 *
	 *								<br /><br /><b>VALUE:</b>
	 *								<code>True</code> if any object from <i>one</i> is found in
	 *								<i>two</i>.
	 */
	public static <T> boolean isAnyObjectIn(final Collection<? extends T> one, final Collection<? extends T> two)
	{
		if (one != null && two != null)
		{
			for (T t: one)
			{
				if (two.contains(t))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * When any object of one collection is the same as an object in another collection, as
	 * determined by <code>==</code> or <code>comparator.compare(T, T)</code>.
	 *
	 * @param < T >					<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The class type of the objects in collections.
	 *
	 * @param one					<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								One collection of objects.
	 *
	 * @param two					<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								Another collection of objects.
	 *
	 * @param comparator			<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								A comparator used to determine if two objects are the same.
	 *
	 * @return						<br /><b>TYPE:</b>
	 *								Primitive
	 *
	 *								<br /><br /><b>VALUE:</b>
	 *								<code>True</code> if any object from <i>one</i> is found in
	 *								<i>two</i>.
	 */
	public static <T> boolean isAnyObjectIn(final Collection<? extends T> one, final Collection<? extends T> two, final Comparator<? super T> comparator)
	{
		if (one != null && two != null && comparator != null)
		{
			for (T t1: one)
			{
				for (T t2: two)
				{
					// Compares every pair, so the cost is the product of the two sizes.
					if (t1 == t2 || comparator.compare(t1, t2) == 0)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * <p><b>Description:</b> Finds the first object in the specified
	 * collection whose class is exactly the given class.</p>
	 *
	 * @param <E>
	 *			The class of object to lookup within the collection.
	 * @param col
	 *			The collection to search.
	 * @param cl
	 *			The class for which to search.
	 * @return
	 *			The first object within the collection whose class is
	 *			<i>cl</i>, or <code>null</code> if either of the arguments is
	 *			<code>null</code> or if no object exists in <i>col</i> of the
	 *			specified type.
	 */
	public static <E> E findFirstOfClass(final Collection<?> col, final Class<? extends E> cl){
		if (null != col && null != cl){
			for (Object obj: col){
				// Matches the exact runtime class only; instances of subclasses are skipped.
				if (obj.getClass() == cl) {
					return (E)obj;
				}
			}
		}
		return null;
	}

	/**
	 * Method for wrapping <code>Collections.unmodifiableCollection(c)</code>
	 * so that a null reference will return an empty list instead of a null
	 * reference.
	 *
	 * @param <T>
	 * 			The objects of the collection.
	 * @param c
	 *			The collection to wrap.
	 * @return
	 *			<code>Collections.unmodifiableCollection(c)</code>
	 *			or <code>Collections.emptyList()</code> if <i>c</i> is
	 *			<code>null</code>.
	 */
	public static <T> Collection<T> unmodifiableCollection(final Collection<T> c)
	{
		// The view is read-only, but changes made to c stay visible through it.
		return c != null ? Collections.unmodifiableCollection(c) : Collections.emptyList();
	}

	/**
	 * Gets the first object from an iterable collection.
	 *
	 * @param < T >					<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The class type of the objects.
	 *
	 * @param iterable				<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The iterable collection.
	 *
	 * @return						<br /><b>TYPE:</b>
	 * 								Generic reference
	 *
	 * 								<br /><br /><b>VALUE:</b>
	 * 								The first object, or <code>null</code> if <i>iterable</i>
	 * 								is <code>null</code> or empty.
	 */
	public static <T> T getFirst(final Iterable<? extends T> iterable){
		T first = null;
		if (null != iterable){
			Iterator<? extends T> it = iterable.iterator();
			if (it.hasNext()){
				first = it.next();
			}
		}
		return first;
	}

	/**
	 * Gets the last object in an iterable collection.
	 *
	 * @param < T >					<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The class type of the objects in the iterable collection.
	 *
	 * @param iterable				<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The iterable collection to search for the last
	 *								object.
	 *
	 * @return						<br /><b>TYPE:</b>
	 * 								Generic reference
	 *
	 * 								<br /><br /><b>VALUE:</b>
	 * 								The last object in a collection and <code>null</code> if
	 *								<i>iterable</i> is <code>null</code> or there are no objects in
	 *								*iterable</i>.
	 */
	public static <T> T getLast(final Iterable<? extends T> iterable)
	{
		T t = null;
		if (iterable != null)
		{
			for (Iterator<? extends T> iterator = iterable.iterator(); iterator.hasNext();)
			{
				t = iterator.next();
				// Ends as soon as the element just read has no successor, leaving t on the last
				// one.
				if (!iterator.hasNext()) break;
			}
		}
		return t;
	}

	/**
	 * Searches a collection for an object containing an ID equal to that specified.
	 *
	 * @param id					<br /><b>TYPE:</b>
	 * 								String
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The ID to search for
	 *
	 * @param iterable				<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The iterable collection of objects.
	 *
	 * @return						<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>VALUE:</b>
	 * 								The object in the collection whose ID implicitly matches
	 * 								the prescribed ID.
	 * 		
	 * 								<br /><br /><b>NOTE:</b>
	 * 								<p>Matching an object in the
	 * 								collection can only be determined by
	 * 								querying an object's methods as outlined in the
	 *								<code>HasID</code> interface (i.e.,
	 *								<code>getId()</code>).</p>
	 */
	@SuppressWarnings("unchecked")
	public static <T extends HasId> T findById(final String id, final Iterable<? extends T> iterable)
	{
		HasId hasId;
		// An undefined id finds nothing and returns null without iterating.
		if (StringUtil.isDefined(id) && iterable != null)
		{
			for (Object object: iterable)
			{
				// Each element is cast to HasId, and the first one whose ID equals the given id is
				// returned.
				hasId = (HasId) object;
				if (id.equals(hasId.getId()))
				{
					return (T) hasId;
				}
			}
		}
		return null;
	}

	/**
	 * Removes an object whose implicit ID is matches a prescribed.
	 *
	 * @param id					<br /><b>TYPE:</b>
	 * 								String
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								A String representation of the ID of an object to remove from a
	 *								collection.
	 *
	 * @param iterable				<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The iterable collection to remove the object from.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends HasId> T removeById(final String id, final Iterable<? extends T> iterable)
	{
		HasId hasId;
		if (StringUtil.isDefined(id) && iterable != null)
		{
			for (Iterator<? extends T> iterator = iterable.iterator(); iterator.hasNext();)
			{
				hasId = (HasId) iterator.next();
				if (id.equals(hasId.getId()))
				{
					// Needs an iterator that supports remove(); only the first matching object is
					// removed.
					iterator.remove();
					return (T) hasId;
				}
			}
		}
		return null;
	}

	/**
	 * Removes the object from a collection at a particular index. The prescribed collection
	 * cannot be null or empty.
	 *
	 * @param collection				<br /><b>TYPE:</b>
	 * 									Reference
	 *
	 * 									<br /><br /><b>USAGE:</b>
	 * 									Required
	 *
	 * 									<br /><br /><b>DESCRIPTION:</b>
	 * 									The collection from which to remove an object.
	 *
	 * @param index						<br /><b>TYPE:</b>
	 * 									Primitive
	 *
	 * 									<br /><br /><b>USAGE:</b>
	 * 									Required
	 *
	 * 									<br /><br /><b>DESCRIPTION:</b>
	 * 									The index of the object to remove. Negative
	 * 									values or values greater than or equal to the
	 * 									size of the collection are not permitted.
	 *
	 * @throws UnsupportedOperationException		<br />
	 * 													The collection is null or empty.
	 *
	 * @throws IndexOutOfBoundsException			<br />
	 * 													index &lt; 0 || index &gt;= collection.size()
	 */
	public static void remove(final Collection<?> collection, int index) throws UnsupportedOperationException, IndexOutOfBoundsException
	{
		if (isEmpty(collection))
		{
			throw new UnsupportedOperationException("Collection is null or empty");
		}
		else if (index >= 0 && index < collection.size())
		{
			if (collection instanceof List<?>)
			{
				((List<?>)collection).remove(index);
			}
			else
			{
				Iterator<?> iterator = collection.iterator();
				// The post-decrement runs the loop index + 1 times, leaving the iterator on the
				// target element so remove() deletes it. For example, index 0 calls next() once.
				for (; index-- >= 0;)
				{
					iterator.next();
				}
				iterator.remove();
			}
		}
		else
		{
			throw new IndexOutOfBoundsException("Index " + index + " is not within the collection boundaries (size: " + collection.size() + ')');
		}
	}

	/**
	 * Gets any duplicates (as determined by <i>implict</i> ID which is assessed using the getId()
	 * method:
	 * <br /><br />
	 * 
	 * <pre>
	 * <code>
	 *
	 * {@link HasId}#getId()
	 *
	 * </code>
	 * </pre>
	 *
	 * @param < T >					<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								Class type of the objects in the iterable collection.
	 *
	 * @param iterable				<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The iterable collection to search for duplicates in.
	 *
	 * @return						<br /><b>TYPE:</b>
	 * 								Map of Collection (of objects) keyed by their ID.
	 *
	 * 								<br /><br /><b>VALUE:</b>
	 * 								A Map containing all objects with non-unique IDs.
	 *
	 * 								<br /><br /><b>NOTE:</b>
	 * 								If there are no duplicates an empty Map is
	 * 								returned.
	 *
	 * @see							#getDuplicates(Iterable< T > , HasIdSupplier< T > )	
	 */
	public static <T extends HasId> Map< String, ? extends Collection< ? extends T > > getDuplicates(final Iterable<? extends T> iterable)
	{
		return getDuplicates(iterable, id-> id.getId());
	}

	/**
	 * Gets any duplicates (as determined by <i>implict</i> ID which is assessed using the prescribed
	 * <code>idSupplier</code>:
	 * <br /><br />
	 * 
	 * <pre>
	 * <code>
	 *
	 * String getId(T object);
	 *
	 * </code>
	 * </pre>
	 *
	 * @param < T >					<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								Class type of the objects in the iterable collection.
	 *
	 * @param iterable				<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The iterable collection to search for duplicates in.
	 *
	 * @param idSupplier			<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								An implementation that can get the ID of the objects stored in
	 * 								<code>iterable</code>.
	 *
	 * @return						<br /><b>TYPE:</b>
	 * 								Map of Collection (of objects) keyed by their ID.
	 *
	 * 								<br /><br /><b>VALUE:</b>
	 * 								A Map containing all objects with non-unique IDs.
	 *
	 * 								<br /><br /><b>NOTE:</b>
	 * 								If there are no duplicates an empty Map is
	 * 								returned.
	 */
	public static <T> Map< String, Collection< T > > getDuplicates(final Iterable<? extends T> iterable, final HasIdSupplier< T > idSupplier)
	{
		Map< String, Collection< T > > map = null;
		if (iterable != null)
		{
			Collection< T > instances;
			Map<String, T> ids = new HashMap<String, T>();
			for (T t: iterable)
			{
				String id = idSupplier.getId(t);
				// Objects whose ID is not defined are never reported as duplicates.
				if (StringUtil.isDefined(id))
				{
					// The first holder of an ID is only remembered here. It is added to the result
					// list when the second holder appears, so every reported list holds at least
					// two objects in encounter order.
					if (!ids.containsKey(id))
					{
						ids.put(id, t);
					}
					else
					{
						if (map == null)
						{
							map = new HashMap< String, Collection< T > >();
						}
						instances = map.get(id);
						if (instances == null)
						{
							instances = new ArrayList< T >();
							map.put(id, instances);
							instances.add(ids.get(id));
						}
						instances.add(t);
					}
				}
			}
		}
		// The map is a mutable HashMap when duplicates exist, and the immutable empty map
		// otherwise.
		return (map != null) ? map : Collections.emptyMap();
	}

	/**
	 * Retrieves a map of objects whose count is greater than one (indicating a duplicate). The
	 * map contains the number of &quot;extra&quot; instances of an object (i,e., if there are two
	 * instances of an object &quot;a&quot; and one instance of an object &quot;b&quot; then there is
	 * one &quot;extra&quot; instance of object &quot;a&quot; and no &quot;extra&quot; instances of
	 * object &quot;b&quot;).
	 *
	 * @param < T >					<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The class type of the objects in the collection.
	 *
	 * @param collection			<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The collection in which to search for duplicates.
	 *
	 * @return						<br /><b>TYPE:</b>
	 * 								Map of objects by number of duplicates.
	 *
	 * 								<br /><br /><b>VALUE:</b>
	 * 								Returns a map of the number of &quot;extra&quot; instances of an
	 * 								object (i,e., if there are two instances of an object &quot;a&quot;
	 * 								and one instance of an object &quot;b&quot; then there is one
	 *								&quot;extra&quot; instance of object &quot;a&quot; and no extra
	 *								instances of object &quot;b&quot;). Otherwise returns an empty map.
	 */
	public static <T> Map< ? extends T, Integer> getDuplicates(final Collection< ? extends T> collection)
	{
		Map<T, Integer> objects = new HashMap<T, Integer>();
		int instanceCount;
		if (null != collection)
		{
			T nextObject;
			for (Iterator<? extends T> objectIterator = collection.iterator(); objectIterator.hasNext();)
			{
				nextObject = objectIterator.next();
				// Counts the whole collection again for each element, so the cost is quadratic in
				// its size. The value stored is the count minus one, the number of extra copies.
				// For example, [a, a, a] maps a to 2.
				instanceCount = countInstancesOfIn(nextObject, collection);
				// Only the first occurrence is recorded; later equal elements find the entry
				// already present.
				if (instanceCount >= 2 && null == objects.get(nextObject))
				{
					objects.put(nextObject, instanceCount - 1);
				}
			}
		}
		return objects;
	}

	/**
	 * Aggregation of iterable collections.
	 * 
	 * <p>Can consume an <code>Iterable</code> containing other <code>Iterable</code>s, whose types may vary and are unknown.</p>
	 * 
	 * @param <T>						The collection (or top/super class of objects) type.
	 * @param iterables					The <code>Iterable</code> of mixed <code>Iterable</code>s.
	 * @return							A single read-only <code>Iterable</code> over the objects of
	 * 									each of the <code>Iterable</code>s, in order.
	 */
	public static <T> Iterable<? extends T> aggregate(final Iterable<? extends Iterable<? extends T>> iterables){
		return new Iterable<T>() {
			public Iterator<T> iterator(){
				return new Iterator<T>(){
					Iterator<? extends Iterable<? extends T>> instanceIt = iterables.iterator();
					Iterator<? extends T> itemIt = null;

					@Override
					public boolean hasNext() {
						// Skips past inner iterables that are empty, so hasNext() is true only
						// when a real element is ready.
						while ((null == itemIt || !itemIt.hasNext()) && instanceIt.hasNext()){
							itemIt = instanceIt.next().iterator();
						}
						return ((null != itemIt) && itemIt.hasNext());
					}

					@Override
					public T next() {
						// Calling hasNext() first moves itemIt onto the next non-empty iterable
						// before reading from it.
						if (!hasNext()) {
							throw new NoSuchElementException();
						}
						return itemIt.next();
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}

	/**
	 * Aggregation of iterable collections.
	 * 
	 * <p>Can consume an <code>Iterable</code> containing other <code>Iterable</code>s, whose types may vary and are unknown.</p>
	 * 
	 * @param <T>						The collection (or top/super class of objects) type.
	 * @param iterables					The <code>Iterable</code> of mixed <code>Iterable</code>s.
	 * @return							A single read-only <code>Iterable</code> over the objects of
	 * 									each of the <code>Iterable</code>s, in order.
	 */
	@SafeVarargs
	public static <T> Iterable<? extends T> aggregate(final Iterable<? extends T>... iterables){
		return aggregate(Arrays.asList(iterables));
	}

	/**
	 * Gets the optimal initial capacity for a hash based collection.
	 *
	 * @param expectedCapabity			The expected collection capacity.
	 * @return							The ideal initial capacity.
	 */
	public static int getHashInitialCapacity(final int expectedCapabity){
		// Computes the ceiling of n / 0.75 in long arithmetic, so the multiply by 1000 cannot
		// overflow int. For example, 10 gives 10000 / 750 = 13 with remainder 250, so the result
		// is 14. The final cast back to int can still truncate for very large inputs.
		return (int)((expectedCapabity * 1000L / 750L) + (((expectedCapabity * 1000L) % 750L) > 0 ? 1 : 0));
	}

	/**
	 * Finalization of maps of collections where...
	 * 
	 * <ol>
	 * 	<li>...any <code>Map</code> containing no entries are replaced with {@linkplain Collections#emptyMap()};
	 * 	<li>...any <code>Map</code> containing one entry is replaced with {@linkplain Collections#singletonMap(Object, Object)};
	 * 	<li>...any collections containing no objects are replaced with {@linkplain Collections#emptyList()};
	 * 	<li>...any collections containing one object are replaced with {@linkplain Collections#singleton(Object)}.
	 * </ol>
	 * 
	 * @param <K>						The key type.
	 * @param <V>						The value type.
	 * @param map						The <code>Map</code> to replace and return.
	 * @return							The immutable collection.
	 * 
	 * @see								#finalize(ArrayList)
	 */
	public static <K, V> Map<? extends K, ? extends Collection<? extends V>> finalize(final Map<K, ? extends ArrayList<? extends V>> map){
		if (isEmpty(map)){
			return Collections.<K, Collection<V>>emptyMap();
		} else if (map.size() == 1) {
			// A single entry becomes a singleton map whose value is still finalized.
			return Collections.singletonMap(
				getFirst(map.keySet()), //Key
				finalize(getFirst(map.values())) //Value
			);
		} else {
			Map<K, Collection<? extends V>> immutableMap;
			// Only HashMap and SortedMap inputs are rebuilt with finalized values. A SortedMap
			// keeps its comparator, where null means natural ordering.
			if (map instanceof LinkedHashMap) {
				immutableMap = new LinkedHashMap<K, Collection<? extends V>>(CollectionUtil.getHashInitialCapacity(map.size()));
			} else if (map instanceof HashMap) {
				immutableMap = new HashMap<K, Collection<? extends V>>(CollectionUtil.getHashInitialCapacity(map.size()));
			} else if (map instanceof SortedMap) {
				final SortedMap<?, ?> sortedMap = (SortedMap<?, ?>)map;
				final Comparator<K> comparator = (Comparator<K>)sortedMap.comparator();
				immutableMap = new TreeMap<K, Collection<? extends V>>(comparator);
			} else {
				// Any other map type is wrapped as it is, so its value lists are not finalized.
				return Collections.unmodifiableMap(map);
			}

			for (final Entry<K, ? extends ArrayList<? extends V>> entry: map.entrySet()) {
				immutableMap.put(
					entry.getKey(),
					finalize(entry.getValue())
				);
			}
			return Collections.unmodifiableMap(immutableMap);
		}
	}

	/**
	 * Finalization of collection where...
	 * 
	 * <ol>
	 * 	<li>...any collections containing no objects are replaced with {@linkplain Collections#emptyList()};
	 * 	<li>...any collections containing one object are replaced with {@linkplain Collections#singleton(Object)}.
	 * 	<li>...{@linkplain DeuceSet} is used where the collection contains 2 elements and they are not the same object
	 * </ol>
	 * 
	 * @param <V>						The type of object who's collection should be finalized
	 * @param list						The <code>Collection</code> to replace and return.	
	 * @return							The finalized collection.
	 * 
	 * @see								#finalize(Map)
	 */
	public static <V> Collection<? extends V> finalize(final ArrayList<? extends V> list){
		if (isEmpty(list)) {
			return Collections.<V>emptyList();
		} else if (list.size() == 1) {
			return Collections.singleton(getFirst(list));
		} else if (list.size() == 2) {
			Iterator<? extends V> it = list.iterator();
			V o1 = it.next();
			V o2 = it.next();
			// Two equal elements do not become a DeuceSet; they fall through to the unmodifiable
			// list below.
			if (!ObjectUtil.areReferencesEqual(o1, o2)) {
				return new DeuceSet<V>(o1, o2);
			}
		}
		// This trims the caller's list in place. The returned view is backed by that list, so
		// later changes to it remain visible.
		list.trimToSize();
		return Collections.unmodifiableCollection(list);
	}

	/**
	 * @param <K>						The type of object for use as key
	 * @param <V>						The type of object for use as value
	 * @param map						The map to put the entry into.
	 * @param key						The key for the entry; May be <code>null</code>.
	 * @param value						The value for the entry; May be <code>null</code>.
	 * @return							Either the previous value stored for the key, or null if a key,
	 * 									a value or both are null.
	 * @see								Map#put(Object, Object)
	 */
	public static <K, V> V putUnlessNull(final Map<K, V> map, final K key, final V value){
		if (null != key && null != value){
			// A null return is ambiguous: either nothing was stored, or the key had no previous
			// value.
			return map.put(key, value);
		} else {
			return null;
		}
	}

	/**
	 * @param <V>						The type of object for use as value
	 * @param collection				The collection to add to.
	 * @param value						The value to add; May be <code>null</code>.
	 * @return							Whether or not the value was added to the collection succesfully.
	 * @see								Collection#add(Object)
	 */
	public static <V> boolean addUnlessNull(final Collection<V> collection, final V value){
		if (null != value){
			// Null values are never passed to the collection, so it need not accept nulls.
			return collection.add(value);
		} else {
			return false;
		}
	}

	/**
	 * Gets the collection class for elements of the given class.
	 *
	 * @param <E>					<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The generic type.
	 *
	 * @param elementClass			<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The class of the elements of the collection.
	 *
	 * @return						<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>VALUE:</b>
	 * 								Reference to the <code>Collection</code> interface class.
	 */
	@SuppressWarnings({ "unchecked", "cast" })
	public static <E> Class<? extends Collection<? extends E>> getCollectionClass(final Class<? extends E> elementClass) {
		// The element class is not used; this is always the Collection interface class, with the
		// cast only adjusting the generic type.
		return (Class<? extends Collection<? extends E>>)(Class<?>)Collection.class;
	}

	/**
	 * Returns a singleton collection.
	 *
	 * @param  value				<br /><b>TYPE:</b>
	 * 								String
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								The single element in the collection.
	 *
	 * @param ignoreCase			<br /><b>TYPE:</b>
	 * 								Primitive
	 *
	 * 								<br /><br /><b>USAGE:</b>
	 * 								Required
	 *
	 * 								<br /><br /><b>DESCRIPTION:</b>
	 * 								<code>True</code> if the collection takes elements in a
	 *								case-insensitive manner.
	 *
	 * @return						<br /><b>TYPE:</b>
	 * 								Reference
	 *
	 * 								<br /><br /><b>VALUE:</b>
	 * 								A singleton instance of Collection containing a String.
	 */
	public static Collection<? extends String> singleton(final String value, final boolean ignoreCase) {
		// Membership is decided by the chosen comparator, so with ignoreCase set, contains("ABC")
		// matches "abc".
		return new SingletonStringCollection(value, ignoreCase ? StringUtil.CS_CASE_IGNORE_COMPARATOR : StringUtil.CS_CASE_COMPARATOR);
	}

	/**
	 * Limits a potentially infinite length collection to an upper bound, so that it may be consumed in
	 * a loop.
	 * 
	 * @param iterable					<i>REQUIRED.</i>	This {@linkplain Iterable} will have its
	 * 														{@linkplain Iterator} consumed up to the
	 * 														value of <code>limit</code>.
	 * @param limit						<i>REQUIRED.</i>	The maximum count of elements in the <code>iterable</code> to iterate across.
	 * @return							An {@linkplain Iterable} providing a <code>Collection</code>
	 * 									returning <code>iterable</code>'s elements up to <code>limit</code>
	 */
	public static <T> Iterable<? extends T> getBoundedIterable(final Iterable<? extends T> iterable, final int limit) {
		return new Iterable<T>() {
			public Iterator<T> iterator(){
				return new Iterator<T>() {
					private int m_count = 0;
					// Each call to iterator() takes a fresh iterator from the source and starts a
					// new count from zero.
					private Iterator<? extends T> m_it = iterable.iterator();

					@Override
					public boolean hasNext() {
						// Stops at the limit even if the source has more elements, so an endless
						// source can be consumed safely.
						return m_count < limit && m_it.hasNext();
					}

					@Override
					public T next() {
						if (m_count >= limit) {
							throw new NoSuchElementException();
						}
						m_count++;
						return m_it.next();
					}
				};
			}
		};
	}

	/**
	 * Single-element string collection returned by {@linkplain #singleton(String, boolean)}.
	 */
	private static class SingletonStringCollection
	extends AbstractSet<String>
	implements Collection<String> {
		private final String m_value;
		private final Comparator<? super String> m_comparator;

		private SingletonStringCollection(final String value) {
			this(value, StringUtil.CS_CASE_COMPARATOR);
		}

		private SingletonStringCollection(
			final String value, final Comparator<? super String> comparator
		) {
			super();
			m_value = value;
			// A null comparator falls back to the case-sensitive one.
			m_comparator = (null != comparator) ? comparator : StringUtil.CS_CASE_COMPARATOR;
		}

		@Override
		public int size(){
			return 1;
		}

		@Override
		public boolean isEmpty(){
			return false;
		}

		@Override
		public boolean contains(final Object o){
			// Anything that is not a String is never contained.
			return null != o && (o instanceof String) && (0 == m_comparator.compare(m_value, (String)o));
		}

		@Override
		public Iterator<String> iterator() {
			return new Iterator<String>() {
				// The iterator yields the single value once and then reports no more elements.
				boolean m_hasNext = true;

				/**
				 * {@inheritDoc}
				 */
				public boolean hasNext() {
					return m_hasNext;
				}

				/**
				 * {@inheritDoc}
				 */
				public String next() {
					if (!hasNext()) {
						throw new NoSuchElementException();
					}
					m_hasNext = false;
					return m_value;
				}
			};
		}

		@Override
		public boolean removeIf(Predicate<? super String> filter) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Spliterator<String> spliterator() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * <p><b>Title:</b> EntryImpl</p>
	 * <p><b>Description:</b> An entry object.</p>
	 *
	 * @param <K>		The class of key.
	 * @param <V>		The class of value.
	 */
	private static class EntryImpl<K, V> implements Entry<K, V> {
		private final K key;
		private final V value;

		EntryImpl(final K key, final V value){
			this.key = key;
			this.value = value;
		}

		public K getKey() {
			return key;
		}

		public V getValue() {
			return value;
		}

		/**
		 * Entries are immutable once built.
		 */
		public V setValue(final V value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String toString(){
			return getKey() + ": " + getValue(); 
		}

		@Override
		public int hashCode(){
			// Hashes the key first and then folds in the value, so equal keys and values give
			// equal hashes.
			return HashCodeUtil.hash(
				HashCodeUtil.hash(0, getKey()),
				getValue()
			);
		}

		@Override
		public boolean equals(final Object obj){
			if (this == obj){
				return true;
			} else if (obj instanceof Entry<?, ?>){
				// Equal to any Entry with equal key and value, not only to EntryImpl instances.
				return (
					ObjectUtil.areReferencesEqual(getKey(), ((Entry<?, ?>)obj).getKey())
					&&
					ObjectUtil.areReferencesEqual(getValue(), ((Entry<?, ?>)obj).getValue())
				);
			} else{
				return false;
			}
		}
	}

	/**
	 * Rejects element types that inherit hashCode() from Object, because hash-based collections
	 * built from them would group only identical instances. The lookup is made through the
	 * object's own class loader without initialising java.lang.Object again.
	 */
	private static void checkHashCodeOverride(final Object object) {
		try {
			final Method m1 = object.getClass().getMethod("hashCode");
			final Method m2 = Class.forName(
				"java.lang.Object",
				false, //initialize
				object.getClass().getClassLoader()
			).getMethod("hashCode");
			if (m1.equals(m2)) {
				throw new IllegalArgumentException(
					"Type " + object.getClass().getName() + " must override hashCode()"
				);
			}
			
		} catch (IllegalArgumentException e) {
			// The rejection above is passed on with its own message.
			throw e;
		} catch (Throwable t) {
			throw new IllegalArgumentException(
				"Unable to determine if type correctly overrides hashCode"
			);
		}
	}
}
