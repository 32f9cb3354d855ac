package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.io.MemoryInputStream;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A utility class for working with arrays.
 */
@SuppressWarnings("ConstantConditions")
public class ArrayUtil {

  /**
   * This is a single shared instance returned for every zero-length decode.
   */
  private static final char[] EMPTY_CHAR_ARRAY = new char[0];

  /**
   * Does this array contain the indicated {@code boolean} value.
   *
   * @param values The array.
   * @param value  The value to search for.
   *
   * @return {@code true} if this {@code values} array is not null and contains {@code value}, {@code false} if
   * otherwise.
   */
  public static boolean contains (boolean[] values, boolean value) {
    // A zero-length array reaches the ranged overload with offset 0, which is rejected there, so
    // the result is false.
    return values != null && contains(values, 0, values.length, value);
  }

  /**
   * Does this array contain the indicated {@code boolean} value.
   *
   * @param values The array.
   * @param offset The offset within {@code values} to start the search. Must be a valid index within {@code values}.
   * @param length The maximum number of values to include in the search. If {@code offset + length} exceeds the array's
   *               length, then the length is adjusted to be appropriate for the array. Must not be a negative value.
   * @param value  The value to search for.
   *
   * @return {@code true} if this {@code values} array is not null and contains {@code value} within the indicated
   * {@code offset + length} range, {@code false} if otherwise.
   */
  public static boolean contains (boolean[] values, int offset, int length, boolean value) {
    // An invalid offset or a negative length returns false instead of throwing, so callers cannot
    // tell bad arguments from "not found".
    if (values == null || offset < 0 || offset >= values.length || length < 0) {
      return false;
    }
    // The length is clamped to the end of the array, for example offset 2, length 100 on a
    // 4-element array searches indexes 2 and 3.
    if (offset + length > values.length) {
      length = values.length - offset;
    }
    for (int i = offset; i < offset + length; i++) {
      if (values[i] == value) {
        return true;
      }
    }
    return false;
  }

  /**
   * Does this array contain the indicated {@code byte} value.
   *
   * @param values The array.
   * @param value  The value to search for.
   *
   * @return {@code true} if this {@code values} array is not null and contains {@code value}, {@code false} if
   * otherwise.
   */
  public static boolean contains (byte[] values, byte value) {
    return values != null && contains(values, 0, values.length, value);
  }

  /**
   * Does this array contain the indicated {@code byte} value.
   *
   * @param values The array.
   * @param offset The offset within {@code values} to start the search. Must be a valid index within {@code values}.
   * @param length The maximum number of values to include in the search. If {@code offset + length} exceeds the array's
   *               length, then the length is adjusted to be appropriate for the array. Must not be a negative value.
   * @param value  The value to search for.
   *
   * @return {@code true} if this {@code values} array is not null and contains {@code value} within the indicated
   * {@code offset + length} range, {@code false} if otherwise.
   */
  public static boolean contains (byte[] values, int offset, int length, byte value) {
    if (values == null || offset < 0 || offset >= values.length || length < 0) {
      return false;
    }
    if (offset + length > values.length) {
      length = values.length - offset;
    }
    for (int i = offset; i < offset + length; i++) {
      if (values[i] == value) {
        return true;
      }
    }
    return false;
  }

  /**
   * Does this array contain the indicated {@code short} value.
   *
   * @param values The array.
   * @param value  The value to search for.
   *
   * @return {@code true} if this {@code values} array is not null and contains {@code value}, {@code false} if
   * otherwise.
   */
  public static boolean contains (short[] values, short value) {
    return values != null && contains(values, 0, values.length, value);
  }

  /**
   * Does this array contain the indicated {@code short} value.
   *
   * @param values The array.
   * @param offset The offset within {@code values} to start the search. Must be a valid index within {@code values}.
   * @param length The maximum number of values to include in the search. If {@code offset + length} exceeds the array's
   *               length, then the length is adjusted to be appropriate for the array. Must not be a negative value.
   * @param value  The value to search for.
   *
   * @return {@code true} if this {@code values} array is not null and contains {@code value} within the indicated
   * {@code offset + length} range, {@code false} if otherwise.
   */
  public static boolean contains (short[] values, int offset, int length, short value) {
    if (values == null || offset < 0 || offset >= values.length || length < 0) {
      return false;
    }
    if (offset + length > values.length) {
      length = values.length - offset;
    }
    for (int i = offset; i < offset + length; i++) {
      if (values[i] == value) {
        return true;
      }
    }
    return false;
  }

  /**
   * Does this array contain the indicated {@code char} value.
   *
   * @param values The array.
   * @param value  The value to search for.
   *
   * @return {@code true} if this {@code values} array is not null and contains {@code value}, {@code false} if
   * otherwise.
   */
  public static boolean contains (char[] values, char value) {
    return values != null && contains(values, 0, values.length, value);
  }

  /**
   * Does this array contain the indicated {@code char} value.
   *
   * @param values The array.
   * @param offset The offset within {@code values} to start the search. Must be a valid index within {@code values}.
   * @param length The maximum number of values to include in the search. If {@code offset + length} exceeds the array's
   *               length, then the length is adjusted to be appropriate for the array. Must not be a negative value.
   * @param value  The value to search for.
   *
   * @return {@code true} if this {@code values} array is not null and contains {@code value} within the indicated
   * {@code offset + length} range, {@code false} if otherwise.
   */
  public static boolean contains (char[] values, int offset, int length, char value) {
    if (values == null || offset < 0 || offset >= values.length || length < 0) {
      return false;
    }
    if (offset + length > values.length) {
      length = values.length - offset;
    }
    for (int i = offset; i < offset + length; i++) {
      if (values[i] == value) {
        return true;
      }
    }
    return false;
  }

  /**
   * Does this array contain the indicated {@code int} value.
   *
   * @param values The array.
   * @param value  The value to search for.
   *
   * @return {@code true} if this {@code values} array is not null and contains {@code value}, {@code false} if
   * otherwise.
   */
  public static boolean contains (int[] values, int value) {
    return values != null && contains(values, 0, values.length, value);
  }

  /**
   * Does this array contain the indicated {@code int} value.
   *
   * @param values The array.
   * @param offset The offset within {@code values} to start the search. Must be a valid index within {@code values}.
   * @param length The maximum number of values to include in the search. If {@code offset + length} exceeds the array's
   *               length, then the length is adjusted to be appropriate for the array. Must not be a negative value.
   * @param value  The value to search for.
   *
   * @return {@code true} if this {@code values} array is not null and contains {@code value} within the indicated
   * {@code offset + length} range, {@code false} if otherwise.
   */
  public static boolean contains (int[] values, int offset, int length, int value) {
    if (values == null || offset < 0 || offset >= values.length || length < 0) {
      return false;
    }
    if (offset + length > values.length) {
      length = values.length - offset;
    }
    for (int i = offset; i < offset + length; i++) {
      if (values[i] == value) {
        return true;
      }
    }
    return false;
  }

  /**
   * Does this array contain the indicated {@code long} value.
   *
   * @param values The array.
   * @param value  The value to search for.
   *
   * @return {@code true} if this {@code values} array is not null and contains {@code value}, {@code false} if
   * otherwise.
   */
  public static boolean contains (long[] values, long value) {
    return values != null && contains(values, 0, values.length, value);
  }

  /**
   * Does this array contain the indicated {@code long} value.
   *
   * @param values The array.
   * @param offset The offset within {@code values} to start the search. Must be a valid index within {@code values}.
   * @param length The maximum number of values to include in the search. If {@code offset + length} exceeds the array's
   *               length, then the length is adjusted to be appropriate for the array. Must not be a negative value.
   * @param value  The value to search for.
   *
   * @return {@code true} if this {@code values} array is not null and contains {@code value} within the indicated
   * {@code offset + length} range, {@code false} if otherwise.
   */
  public static boolean contains (long[] values, int offset, int length, long value) {
    if (values == null || offset < 0 || offset >= values.length || length < 0) {
      return false;
    }
    if (offset + length > values.length) {
      length = values.length - offset;
    }
    for (int i = offset; i < offset + length; i++) {
      if (values[i] == value) {
        return true;
      }
    }
    return false;
  }

  /**
   * Does this array contain the indicated {@code value}.
   *
   * @param values The array.
   * @param value  The value to search for.
   * @param <T>    The type of the values in the array. The equality of the {@code value}s does not use the {@code ==}
   *               operators, but instead determines the equality based on the {@code equals(Object)} values.
   *
   * @return {@code true} if this {@code values} array is not null and contains {@code value}, {@code false} if
   * otherwise.
   */
  public static <T> boolean contains (T[] values, T value) {
    return values != null && contains(values, 0, values.length, value);
  }

  /**
   * Does this array contain the indicated {@code value}.
   *
   * @param values The array.
   * @param offset The offset within {@code values} to start the search. Must be a valid index within {@code values}.
   * @param length The maximum number of values to include in the search. If {@code offset + length} exceeds the array's
   *               length, then the length is adjusted to be appropriate for the array. Must not be a negative value.
   * @param value  The value to search for.
   * @param <T>    The type of the values in the array. The equality of the {@code value}s does not use the {@code ==}
   *               operators, but instead determines the equality based on the {@code equals(Object)} values.
   *
   * @return {@code true} if this {@code values} array is not null and contains {@code value} within the indicated
   * {@code offset + length} range, {@code false} if otherwise.
   */
  public static <T> boolean contains (T[] values, int offset, int length, T value) {
    if (values == null || offset < 0 || offset >= values.length || length < 0) {
      return false;
    }
    if (offset + length > values.length) {
      length = values.length - offset;
    }
    for (int i = offset; i < offset + length; i++) {
      T valueFromArray = values[i];
      // Null entries match a null value; otherwise equals is called on the array element, not on
      // the argument, so a null argument never matches a non-null element.
      if ((valueFromArray == null && value == null) || (valueFromArray != null && valueFromArray.equals(value))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Does this array contain the indicated {@code value}.
   *
   * @param values The array.
   * @param value  The value to search for.
   * @param <T>    The type of the values in the array. The equality of the {@code value}s uses the {@code ==} operators.
   *
   * @return {@code true} if this {@code values} array is not null and contains {@code value}, {@code false} if
   * otherwise.
   */
  public static <T> boolean containsReference (T[] values, T value) {
    return values != null && containsReference(values, 0, values.length, value);
  }

  /**
   * Does this array contain the indicated {@code value}.
   *
   * @param values The array.
   * @param offset The offset within {@code values} to start the search. Must be a valid index within {@code values}.
   * @param length The maximum number of values to include in the search. If {@code offset + length} exceeds the array's
   *               length, then the length is adjusted to be appropriate for the array. Must not be a negative value.
   * @param value  The value to search for.
   * @param <T>    The type of the values in the array. The equality of the {@code value}s uses the {@code ==} operators.
   *
   * @return {@code true} if this {@code values} array is not null and contains {@code value} within the indicated
   * {@code offset + length} range, {@code false} if otherwise.
   */
  public static <T> boolean containsReference (T[] values, int offset, int length, T value) {
    if (values == null || offset < 0 || offset >= values.length || length < 0) {
      return false;
    }
    if (offset + length > values.length) {
      length = values.length - offset;
    }
    for (int i = offset; i < offset + length; i++) {
      T valueFromArray = values[i];
      // Identity comparison: an equal but distinct object is not found.
      if (valueFromArray == value) {
        return true;
      }
    }
    return false;
  }

  /**
   * Clears the values in the array.
   *
   * @param values The array. This array will be cleared of any values upon successful return of this method.
   */
  public static void clear (boolean[] values) {
    if (values != null) {
      clear(values, 0, values.length);
    }
  }

  /**
   * Clears the values in the array.
   *
   * @param values The array.
   * @param offset The starting offset in the source array to clear. Must be a valid index within the source array.
   * @param length The maximum number of values to clear in {@code values}. If {@code offset + length} exceeds the
   *               array's length, then the length is adjusted to be appropriate for the array. Must not be a negative
   *               value.
   */
  public static void clear (boolean[] values, int offset, int length) {
    // A bad offset or a negative length makes the call a no-op; nothing is thrown.
    if (values != null && offset >= 0 && offset < values.length && length >= 0) {
      // The end is clamped so Arrays.fill never goes past the array, for example offset 1, length
      // 9 on length 4 clears indexes 1 to 3.
      if (offset + length > values.length) {
        length = values.length - offset;
      }
      Arrays.fill(values, offset, offset + length, false);
    }
  }

  /**
   * Clears the values in the array.
   *
   * @param value The array. This array will be cleared of any values upon successful return of this method.
   */
  public static void clear (byte[] value) {
    if (value != null) {
      clear(value, 0, value.length);
    }
  }

  /**
   * Clears the values in the array.
   *
   * @param value  The array. This array will be cleared of any values upon successful return of this method.
   * @param offset The starting offset in the source array to clear. Must be a valid index within the source array.
   * @param length The maximum number of values to clear in {@code value}. If {@code offset + length} exceeds the
   *               array's length, then the length is adjusted to be appropriate for the array. Must not be a negative
   *               value.
   */
  public static void clear (byte[] value, int offset, int length) {
    // A bad offset or a negative length makes the call a no-op, and a zero-length array is never
    // touched.
    if (value != null && offset >= 0 && offset < value.length && length >= 0) {
      if (offset + length > value.length) {
        length = value.length - offset;
      }
      Arrays.fill(value, offset, offset + length, (byte) 0);
    }
  }

  /**
   * Clears the values in the array.
   *
   * @param value The array. This array will be cleared of any values upon successful return of this method.
   */
  public static void clear (char[] value) {
    if (value != null) {
      clear(value, 0, value.length);
    }
  }

  /**
   * Clears the values in the array.
   *
   * @param value  The array. This array will be cleared of any values upon successful return of this method.
   * @param offset The starting offset in the source array to clear. Must be a valid index within the source array.
   * @param length The maximum number of values to clear in {@code value}. If {@code offset + length} exceeds the
   *               array's length, then the length is adjusted to be appropriate for the array. Must not be a negative
   *               value.
   */
  public static void clear (char[] value, int offset, int length) {
    if (value != null && offset >= 0 && offset < value.length && length >= 0) {
      if (offset + length > value.length) {
        length = value.length - offset;
      }
      Arrays.fill(value, offset, offset + length, (char) 0);
    }
  }

  /**
   * Clears the values in the array.
   *
   * @param value The array. This array will be cleared of any values upon successful return of this method.
   */
  public static void clear (short[] value) {
    if (value != null) {
      clear(value, 0, value.length);
    }
  }

  /**
   * Clears the values in the array.
   *
   * @param value  The array. This array will be cleared of any values upon successful return of this method.
   * @param offset The starting offset in the source array to clear. Must be a valid index within the source array.
   * @param length The maximum number of values to clear in {@code value}. If {@code offset + length} exceeds the
   *               array's length, then the length is adjusted to be appropriate for the array. Must not be a negative
   *               value.
   */
  public static void clear (short[] value, int offset, int length) {
    if (value != null && offset >= 0 && offset < value.length && length >= 0) {
      if (offset + length > value.length) {
        length = value.length - offset;
      }
      Arrays.fill(value, offset, offset + length, (short) 0);
    }
  }

  /**
   * Clears the values in the array.
   *
   * @param value The array. This array will be cleared of any values upon successful return of this method.
   */
  public static void clear (int[] value) {
    if (value != null) {
      clear(value, 0, value.length);
    }
  }

  /**
   * Clears the values in the array.
   *
   * @param value  The array. This array will be cleared of any values upon successful return of this method.
   * @param offset The starting offset in the source array to clear. Must be a valid index within the source array.
   * @param length The maximum number of values to clear in {@code value}. If {@code offset + length} exceeds the
   *               array's length, then the length is adjusted to be appropriate for the array. Must not be a negative
   *               value.
   */
  public static void clear (int[] value, int offset, int length) {
    if (value != null && offset >= 0 && offset < value.length && length >= 0) {
      if (offset + length > value.length) {
        length = value.length - offset;
      }
      Arrays.fill(value, offset, offset + length, 0);
    }
  }

  /**
   * Clears the values in the array.
   *
   * @param value The array. This array will be cleared of any values upon successful return of this method.
   */
  public static void clear (long[] value) {
    if (value != null) {
      clear(value, 0, value.length);
    }
  }

  /**
   * Clears the values in the array.
   *
   * @param value  The array. This array will be cleared of any values upon successful return of this method.
   * @param offset The starting offset in the source array to clear. Must be a valid index within the source array.
   * @param length The maximum number of values to clear in {@code value}. If {@code offset + length} exceeds the
   *               array's length, then the length is adjusted to be appropriate for the array. Must not be a negative
   *               value.
   */
  public static void clear (long[] value, int offset, int length) {
    if (value != null && offset >= 0 && offset < value.length && length >= 0) {
      if (offset + length > value.length) {
        length = value.length - offset;
      }
      Arrays.fill(value, offset, offset + length, 0L);
    }
  }

  /**
   * Coverts the indicate array to a collection.
   *
   * @param array The source array.
   * @param <T>   The type of values in the array.
   *
   * @return The collection containing the values in the source array.
   */
  public static <T> Collection<T> toCollection (T[] array) {
    // A new list is always returned, empty for a null array; null entries are kept.
    Collection<T> collection = new ArrayList<T>();
    if (array != null) {
      for (T value : array) {
        collection.add(value);
      }
    }
    return collection;
  }

  /**
   * Coverts the indicate array to an iterable instance.
   *
   * @param array The source array.
   * @param <T>   The type of values in the array.
   *
   * @return An iterable containing the values in the source array, or an empty iterable if the array is
   * {@code null} or holds only {@code null} values.
   */
  public static <T> Iterable<? extends T> iterable (T[] array) {
    // Because isEmpty treats an all-null array as empty, {null, null} yields an empty iterable
    // rather than two null elements.
    if (isEmpty(array)) {
      return Collections.emptyList();
    }
    // The list is a fixed-size view backed by the array itself, so later writes to the array show
    // through the returned iterable.
    return Arrays.asList(array);
  }

  /**
   * Concatenates two arrays.
   *
   * @param value1 The first value to concatenate.
   * @param value2 The second value to concatenate.
   * @param <T>    The type of the objects contained in the arrays.
   *
   * @return The array containing the two arrays.
   */
  public static <T> T[] concat (T[] value1, T[] value2) {
    if (null == value1) {
      // When only one argument is non-null, that same array instance is returned rather than a
      // copy, so the caller shares it with whoever passed it in. Both null gives null.
      return null != value2 ? value2 : null;
    }
    if (null == value2) {
      return value1;
    }
    // The copy is sized to the total length, for example 3 + 2 = 5, and the second array fills
    // positions 3 and 4. The runtime component type comes from value1.
    T[] combined = Arrays.copyOf(value1, value1.length + value2.length);
    System.arraycopy(value2, 0, combined, value1.length, value2.length);
    return combined;
  }

  /**
   * Concatenates two arrays.
   *
   * @param value1 The first value to concatenate.
   * @param value2 The second value to concatenate.
   *
   * @return The array containing the two arrays.
   */
  public static boolean[] concat (boolean[] value1, boolean[] value2) {
    if (null == value1) {
      return null != value2 ? value2 : null;
    }
    if (null == value2) {
      return value1;
    }
    // The result holds value1's entries followed by value2's, for example lengths 2 and 3 give a
    // new array of length 5.
    boolean[] combined = Arrays.copyOf(value1, value1.length + value2.length);
    System.arraycopy(value2, 0, combined, value1.length, value2.length);
    return combined;
  }

  /**
   * Concatenates two arrays.
   *
   * @param value1 The first value to concatenate.
   * @param value2 The second value to concatenate.
   *
   * @return The array containing the two arrays.
   */
  public static byte[] concat (byte[] value1, byte[] value2) {
    if (null == value1) {
      return null != value2 ? value2 : null;
    }
    if (null == value2) {
      return value1;
    }
    byte[] combined = Arrays.copyOf(value1, value1.length + value2.length);
    System.arraycopy(value2, 0, combined, value1.length, value2.length);
    return combined;
  }

  /**
   * Concatenates two arrays.
   *
   * @param value1 The first value to concatenate.
   * @param value2 The second value to concatenate.
   *
   * @return The array containing the two arrays.
   */
  public static char[] concat (char[] value1, char[] value2) {
    if (null == value1) {
      return null != value2 ? value2 : null;
    }
    if (null == value2) {
      return value1;
    }
    char[] combined = Arrays.copyOf(value1, value1.length + value2.length);
    System.arraycopy(value2, 0, combined, value1.length, value2.length);
    return combined;
  }

  /**
   * Concatenates two arrays.
   *
   * @param value1 The first value to concatenate.
   * @param value2 The second value to concatenate.
   *
   * @return The array containing the two arrays.
   */
  public static short[] concat (short[] value1, short[] value2) {
    if (null == value1) {
      return null != value2 ? value2 : null;
    }
    if (null == value2) {
      return value1;
    }
    short[] combined = Arrays.copyOf(value1, value1.length + value2.length);
    System.arraycopy(value2, 0, combined, value1.length, value2.length);
    return combined;
  }

  /**
   * Concatenates two arrays.
   *
   * @param value1 The first value to concatenate.
   * @param value2 The second value to concatenate.
   *
   * @return The array containing the two arrays.
   */
  public static int[] concat (int[] value1, int[] value2) {
    if (null == value1) {
      return null != value2 ? value2 : null;
    }
    if (null == value2) {
      return value1;
    }
    int[] combined = Arrays.copyOf(value1, value1.length + value2.length);
    System.arraycopy(value2, 0, combined, value1.length, value2.length);
    return combined;
  }

  /**
   * Concatenates two arrays.
   *
   * @param value1 The first value to concatenate.
   * @param value2 The second value to concatenate.
   *
   * @return The array containing the two arrays.
   */
  public static long[] concat (long[] value1, long[] value2) {
    if (null == value1) {
      return null != value2 ? value2 : null;
    }
    if (null == value2) {
      return value1;
    }
    long[] combined = Arrays.copyOf(value1, value1.length + value2.length);
    System.arraycopy(value2, 0, combined, value1.length, value2.length);
    return combined;
  }

  /**
   * Confirms if the indicated {@code array} is an empty array or not. An array holding only {@code null} values
   * counts as empty.
   *
   * @param value The value to test.
   *
   * @return {@code true} if {@code value} is {@code null}, has no entries or has only {@code null} entries,
   * {@code false} if otherwise.
   */
  public static boolean isEmpty (Object[] value) {
    // An array holding only null entries counts as empty here, unlike the primitive overloads
    // below, which test the length alone. This also affects iterable and getReferenceIndex.
    if (null != value && value.length > 0) {
      for (Object obj : value) {
        if (obj != null) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Confirms if the indicated {@code value} is an empty array or not.
   *
   * @param value The value to test.
   *
   * @return {@code true} if {@code value} is an empty array, {@code false} if otherwise.
   */
  public static boolean isEmpty (boolean[] value) {
    return value == null || value.length == 0;
  }

  /**
   * Confirms if the indicated {@code value} is an empty array or not.
   *
   * @param value The value to test.
   *
   * @return {@code true} if {@code value} is an empty array, {@code false} if otherwise.
   */
  public static boolean isEmpty (char[] value) {
    return value == null || value.length == 0;
  }

  /**
   * Confirms if the indicated {@code value} is an empty array or not.
   *
   * @param value The value to test.
   *
   * @return {@code true} if {@code value} is an empty array, {@code false} if otherwise.
   */
  public static boolean isEmpty (byte[] value) {
    return value == null || value.length == 0;
  }

  /**
   * Confirms if the indicated {@code value} is an empty array or not.
   *
   * @param value The value to test.
   *
   * @return {@code true} if {@code value} is an empty array, {@code false} if otherwise.
   */
  public static boolean isEmpty (short[] value) {
    return value == null || value.length == 0;
  }

  /**
   * Confirms if the indicated {@code value} is an empty array or not.
   *
   * @param value The value to test.
   *
   * @return {@code true} if {@code value} is an empty array, {@code false} if otherwise.
   */
  public static boolean isEmpty (int[] value) {
    return value == null || value.length == 0;
  }

  /**
   * Confirms if the indicated {@code value} is an empty array or not.
   *
   * @param value The value to test.
   *
   * @return {@code true} if {@code value} is an empty array, {@code false} if otherwise.
   */
  public static boolean isEmpty (long[] value) {
    return value == null || value.length == 0;
  }

  /**
   * Moves the indicated {@code valueToMove} (found by reference equality) within {@code values} to the {@code moveTo}
   * index, shifting the other entries accordingly. Nothing happens if the array is empty, {@code moveTo} is out of
   * range or the value is not in the array.
   *
   * @param values      The array to move the values within.
   * @param valueToMove The value to move.
   * @param moveTo      The target index in the {@code values} array.
   */
  static public void moveReferenceToIndex (Object[] values, Object valueToMove, int moveTo) {
    // Determine if the values are in a compatible state for the operation.
    if (null == values || 0 == values.length || moveTo >= values.length || 0 > moveTo) {
      return;
    }
    // Get the current index of the value being moved.
    int currentIndex = -1;
    // The entry is found by identity, and only the first match sets currentIndex.
    for (int i = 0; i < values.length; i++) {
      if (values[i] == valueToMove) {
        currentIndex = i;
        break;
      }
    }
    // If the value is not in the array, stop the operation.
    if (-1 == currentIndex) {
      return;
    }
    // The value is already at the target index.
    if (moveTo == currentIndex) {
      return;
    }
    // Build the updated array in a temporary list.
    List<Object> temp = new ArrayList<Object>();
    // Only the entry at currentIndex is left out of the list, and it is then put back at moveTo.
    for (int i = 0; i < values.length; i++) {
      if (i != currentIndex) {
        temp.add(values[i]);
      }
    }
    // Insert the value to move into the array.
    temp.add(moveTo, valueToMove);
    // Move the values back into the source array.
    for (int i = 0; i < temp.size(); i++) {
      // The source array is rewritten in place, so callers holding the array see the new order; no
      // new array is returned.
      values[i] = temp.get(i);
    }
  }

  /**
   * Gets the index within the collection for the indicated value that is expected to use reference equality.
   *
   * @param collection The collection.
   * @param value      The value to search for.
   *
   * @return The index of the value, or -1 if the value can not be found in the collection.
   */
  static public int getReferenceIndex (Object[] collection, Object value) {
    int result = -1;
    // An array of only nulls counts as empty here, so looking up null in it returns -1.
    if (!isEmpty(collection)) {
      for (int i = 0; i < collection.length; i++) {
        if (value == collection[i]) {
          result = i;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Compares the {@code first} array of values to the {@code second} array of values and returns an integer indicating
   * their relative order. This method is null safe.
   *
   * @param first  The first array of values.
   * @param second The second array of values.
   *
   * @return A negative value if {@code first} is smaller than {@code second}, a positive value if {@code second} is
   * smaller than {@code first}, 0 if both arrays contain values that are the same.
   */
  static public int compare (boolean[] first, boolean[] second) {
    if (first == null) {
      // A null array sorts after any non-null array, and two nulls compare equal.
      return second == null ? 0 : 1;
    }
    if (second == null) {
      return -1;
    }
    // Arrays of different lengths are ordered by length alone, so a shorter array sorts first
    // whatever its contents; elements are compared only when the lengths match. For example,
    // {true} versus {false, false} gives 1 - 2 = -1.
    int order = first.length - second.length;
    if (order == 0) {
      // The loop stops at the first differing position, so the result is the sign given by that
      // element's compare and later elements are not read.
      for (int i = 0; i < first.length && order == 0; i++) {
        order = Boolean.compare(first[i], second[i]);
      }
    }
    return order;
  }

  /**
   * Compares the {@code first} array of values to the {@code second} array of values and returns an integer indicating
   * their relative order. This method is null safe.
   *
   * @param first  The first array of values.
   * @param second The second array of values.
   *
   * @return A negative value if {@code first} is smaller than {@code second}, a positive value if {@code second} is
   * smaller than {@code first}, 0 if both arrays contain values that are the same.
   */
  static public int compare (byte[] first, byte[] second) {
    if (first == null) {
      // A null array sorts after any non-null array, and two nulls compare equal.
      return second == null ? 0 : 1;
    }
    if (second == null) {
      return -1;
    }
    // Ordering is by length first, then by the first differing byte compared as a signed value, so
    // (byte) 0x80 sorts before 0x01.
    int order = first.length - second.length;
    if (order == 0) {
      for (int i = 0; i < first.length && order == 0; i++) {
        order = Byte.compare(first[i], second[i]);
      }
    }
    return order;
  }

  /**
   * Compares the {@code first} array of values to the {@code second} array of values and returns an integer indicating
   * their relative order. This method is null safe.
   *
   * @param first  The first array of values.
   * @param second The second array of values.
   *
   * @return A negative value if {@code first} is smaller than {@code second}, a positive value if {@code second} is
   * smaller than {@code first}, 0 if both arrays contain values that are the same.
   */
  static public int compare (char[] first, char[] second) {
    if (first == null) {
      return second == null ? 0 : 1;
    }
    if (second == null) {
      return -1;
    }
    // Ordering is by length first, then by the first differing char compared as an unsigned 16-bit
    // value.
    int order = first.length - second.length;
    if (order == 0) {
      for (int i = 0; i < first.length && order == 0; i++) {
        order = Character.compare(first[i], second[i]);
      }
    }
    return order;
  }

  /**
   * Compares the {@code first} array of values to the {@code second} array of values and returns an integer indicating
   * their relative order. This method is null safe.
   *
   * @param first  The first array of values.
   * @param second The second array of values.
   *
   * @return A negative value if {@code first} is smaller than {@code second}, a positive value if {@code second} is
   * smaller than {@code first}, 0 if both arrays contain values that are the same.
   */
  static public int compare (short[] first, short[] second) {
    if (first == null) {
      return second == null ? 0 : 1;
    }
    if (second == null) {
      return -1;
    }
    // Ordering is by length first, then by the first differing element compared as a signed short.
    int order = first.length - second.length;
    if (order == 0) {
      for (int i = 0; i < first.length && order == 0; i++) {
        order = Short.compare(first[i], second[i]);
      }
    }
    return order;
  }

  /**
   * Compares the {@code first} array of values to the {@code second} array of values and returns an integer indicating
   * their relative order. This method is null safe.
   *
   * @param first  The first array of values.
   * @param second The second array of values.
   *
   * @return A negative value if {@code first} is smaller than {@code second}, a positive value if {@code second} is
   * smaller than {@code first}, 0 if both arrays contain values that are the same.
   */
  static public int compare (int[] first, int[] second) {
    if (first == null) {
      return second == null ? 0 : 1;
    }
    if (second == null) {
      return -1;
    }
    // Ordering is by length first, then by the first differing element; Integer.compare is used
    // rather than subtraction, so values such as Integer.MIN_VALUE and 1 still order correctly.
    int order = first.length - second.length;
    if (order == 0) {
      for (int i = 0; i < first.length && order == 0; i++) {
        order = Integer.compare(first[i], second[i]);
      }
    }
    return order;
  }

  /**
   * Compares the {@code first} array of values to the {@code second} array of values and returns an integer indicating
   * their relative order. This method is null safe.
   *
   * @param first  The first array of values.
   * @param second The second array of values.
   *
   * @return A negative value if {@code first} is smaller than {@code second}, a positive value if {@code second} is
   * smaller than {@code first}, 0 if both arrays contain values that are the same.
   */
  static public int compare (long[] first, long[] second) {
    if (first == null) {
      return second == null ? 0 : 1;
    }
    if (second == null) {
      return -1;
    }
    // Ordering is by length first, then by the first differing element; Long.compare keeps the int
    // result within range where a subtraction of longs would not fit.
    int order = first.length - second.length;
    if (order == 0) {
      for (int i = 0; i < first.length && order == 0; i++) {
        order = Long.compare(first[i], second[i]);
      }
    }
    return order;
  }

  /**
   * Confirms that all the reference values in the array are equal.
   *
   * @param left  The left hand value to compare.
   * @param right The right hand value to compare.
   * @param <T>   The type of the array.
   *
   * @return {@code true} if all the reference values in the arrays are equal, {@code false} if otherwise.
   */
  static public <T> boolean areReferencesEqual (T[] left, T[] right) {
    // Same instance, including both null, is equal without inspecting elements.
    boolean result = left == right;
    if (!result) {
      if (left == null) {
        result = right == null;
      }
      else {
        // Arrays must have the same length and every position must match per
        // ObjectUtil.areReferencesEqual; the first mismatch ends the loop.
        result = right != null && left.length == right.length;
        if (result) {
          for (int i = 0; i < left.length; i++) {
            if (!ObjectUtil.areReferencesEqual(left[i], right[i])) {
              result = false;
              break;
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Gets the string used for display for an array of characters.
   *
   * @param value The source value.
   *
   * @return The display string, or {@code null} if the source array is empty.
   */
  static public String toDisplayString (char[] value) {
    String result = null;
    // A null or zero-length array gives null, not an empty string.
    if (!isEmpty(value)) {
      if (value.length == 1) {
        // A single character is returned bare, without quotes.
        result = new String(value);
      }
      else {
        // Each character takes at least 3 chars of output (quote, char, quote); the separators
        // make the builder grow beyond this start size. For example, {a, b} gives 'a', 'b'.
        StringBuilder builder = new StringBuilder(value.length * 3);
        boolean makeComma = false;
        for (char c : value) {
          if (makeComma) {
            builder.append(", ");
          }
          builder.append('\'').append(c).append('\'');
          makeComma = true;
        }
        result = builder.toString();
      }
    }
    return result;
  }

  /**
   * Confirms that all values in {@code values} are the indicated value.
   *
   * @param values The array.
   * @param value  The value to look for in the array.
   *
   * @return {@code true} if {@code values} is not empty and all the values in {@code values} are {@code value},
   * {@code false} if otherwise.
   */
  public static boolean allValuesAre (boolean[] values, boolean value) {
    // An empty or null array gives false, not true as an all-match over nothing would.
    return !isEmpty(values) && allValuesAre(values, 0, values.length, value);
  }

  /**
   * Confirms that all values in {@code values} are the value indicated by {@code lookFor}.
   *
   * @param values  The array.
   * @param offset  The offset within {@code values} to start the search. Must be a valid index within {@code values}.
   * @param length  The maximum number of values to include in the search. If {@code offset + length} exceeds the
   *                array's length, then the length is adjusted to be appropriate for the array. Must not be a negative
   *                value.
   * @param lookFor The value to look for in the buffer.
   *
   * @return {@code true} if {@code values} is not empty and contains no value other than {@code lookFor} in the
   * range, {@code false} if otherwise.
   */
  public static boolean allValuesAre (boolean[] values, int offset, int length, boolean lookFor) {
    // The check searches for the opposite value in the range: "all are true" means "no false is
    // present". A null or zero-length array gives false before the search runs.
    return !isEmpty(values) && !contains(values, offset, length, !lookFor);
  }

  /**
   * Confirms that all values in {@code values} is the indicated value.
   *
   * @param values The array.
   * @param value  The value to look for in the buffer.
   *
   * @return {@code true} if all values in {@code values} are set to {@code value}, {@code false} if otherwise.
   */
  public static boolean allValuesAre (byte[] values, byte value) {
    // A zero-length array gives false because the ranged overload rejects offset 0 when it is not
    // below the length.
    return values != null && allValuesAre(values, 0, values.length, value);
  }

  /**
   * Confirms that all values in {@code values} are the value indicated by {@code lookFor}.
   *
   * @param values  The array.
   * @param offset  The offset within {@code values} to start the search. Must be a valid index within {@code values}.
   * @param length  The maximum number of values to include in the search. If {@code offset + length} exceeds the
   *                array's length, then the length is adjusted to be appropriate for the array. Must not be a negative
   *                value.
   * @param lookFor The value to look for in the buffer.
   *
   * @return {@code true} if all values in {@code values} are set to {@code lookFor}, {@code false} if otherwise.
   */
  public static boolean allValuesAre (byte[] values, int offset, int length, byte lookFor) {
    // An offset that is not inside the array, or a negative length, makes the answer false rather
    // than throwing an exception.
    if (values == null || offset < 0 || offset >= values.length || length < 0) {
      return false;
    }
    // The length is clamped to what remains after the offset, for example offset 3, length 10 on a
    // 5-element array checks only indexes 3 and 4.
    if (offset + length > values.length) {
      length = values.length - offset;
    }
    for (int i = offset; i < offset + length; i++) {
      if (values[i] != lookFor) {
        return false;
      }
    }
    return true;
  }

  /**
   * Confirms that all values in {@code values} is the indicated value.
   *
   * @param values The array.
   * @param value  The value to look for in the buffer.
   *
   * @return {@code true} if all values in {@code values} are set to {@code value}, {@code false} if otherwise.
   */
  public static boolean allValuesAre (char[] values, char value) {
    return values != null && allValuesAre(values, 0, values.length, value);
  }

  /**
   * Confirms that all values in {@code values} are the value indicated by {@code lookFor}.
   *
   * @param values  The array.
   * @param offset  The offset within {@code values} to start the search. Must be a valid index within {@code values}.
   * @param length  The maximum number of values to include in the search. If {@code offset + length} exceeds the
   *                array's length, then the length is adjusted to be appropriate for the array. Must not be a negative
   *                value.
   * @param lookFor The value to look for in the buffer.
   *
   * @return {@code true} if all values in {@code values} are set to {@code lookFor}, {@code false} if otherwise.
   */
  public static boolean allValuesAre (char[] values, int offset, int length, char lookFor) {
 if (values == null || offset < 0 || offset >= values.length || length < 0) {
      return false;
    }
    if (offset + length > values.length) {
      length = values.length - offset;
    }
    for (int i = offset; i < offset + length; i++) {
      if (values[i] != lookFor) {
        return false;
      }
    }
    return true;
  }

  /**
   * Confirms that all values in {@code values} is the indicated value.
   *
   * @param values The array.
   * @param value  The value to look for in the buffer.
   *
   * @return {@code true} if all values in {@code values} are set to {@code value}, {@code false} if otherwise.
   */
  public static boolean allValuesAre (short[] values, short value) {
    return values != null && allValuesAre(values, 0, values.length, value);
  }

  /**
   * Confirms that all values in {@code values} are the value indicated by {@code lookFor}.
   *
   * @param values  The array.
   * @param offset  The offset within {@code values} to start the search. Must be a valid index within {@code values}.
   * @param length  The maximum number of values to include in the search. If {@code offset + length} exceeds the
   *                array's length, then the length is adjusted to be appropriate for the array. Must not be a negative
   *                value.
   * @param lookFor The value to look for in the buffer.
   *
   * @return {@code true} if all values in {@code values} are set to {@code lookFor}, {@code false} if otherwise.
   */
  public static boolean allValuesAre (short[] values, int offset, int length, short lookFor) {
 if (values == null || offset < 0 || offset >= values.length || length < 0) {
      return false;
    }
    if (offset + length > values.length) {
      length = values.length - offset;
    }
    for (int i = offset; i < offset + length; i++) {
      if (values[i] != lookFor) {
        return false;
      }
    }
    return true;
  }

  /**
   * Confirms that all values in {@code values} is the indicated value.
   *
   * @param values The array.
   * @param value  The value to look for in the buffer.
   *
   * @return {@code true} if all values in {@code values} are set to {@code value}, {@code false} if otherwise.
   */
  public static boolean allValuesAre (int[] values, int value) {
    return values != null && allValuesAre(values, 0, values.length, value);
  }

  /**
   * Confirms that all int values in {@code values} are the value indicated by {@code lookFor}.
   *
   * @param values  The array.
   * @param offset  The offset within {@code values} to start the search. Must be a valid index within {@code values}.
   * @param length  The maximum number of values to include in the search. If {@code offset + length} exceeds the
   *                array's length, then the length is adjusted to be appropriate for the array. Must not be a negative
   *                value.
   * @param lookFor The value to look for in the buffer.
   *
   * @return {@code true} if all values in {@code values} are set to {@code lookFor}, {@code false} if otherwise.
   */
  public static boolean allValuesAre (int[] values, int offset, int length, int lookFor) {
    if (values == null || offset < 0 || offset >= values.length || length < 0) {
      return false;
    }
    if (offset + length > values.length) {
      length = values.length - offset;
    }
    for (int i = offset; i < offset + length; i++) {
      if (values[i] != lookFor) {
        return false;
      }
    }
    return true;
  }

  /**
   * Confirms that all values in {@code values} is the indicated value.
   *
   * @param values The array.
   * @param value  The value to look for in the buffer.
   *
   * @return {@code true} if all values in {@code values} are set to {@code value}, {@code false} if otherwise.
   */
  public static boolean allValuesAre (long[] values, long value) {
    return values != null && allValuesAre(values, 0, values.length, value);
  }

  /**
   * Confirms that all values in {@code values} are the value indicated by {@code lookFor}.
   *
   * @param values  The array.
   * @param offset  The offset within {@code values} to start the search. Must be a valid index within {@code values}.
   * @param length  The maximum number of values to include in the search. If {@code offset + length} exceeds the
   *                array's length, then the length is adjusted to be appropriate for the array. Must not be a negative
   *                value.
   * @param lookFor The value to look for in the buffer.
   *
   * @return {@code true} if all values in {@code values} are set to {@code lookFor}, {@code false} if otherwise.
   */
  public static boolean allValuesAre (long[] values, int offset, int length, long lookFor) {
    if (values == null || offset < 0 || offset >= values.length || length < 0) {
      return false;
    }
    if (offset + length > values.length) {
      length = values.length - offset;
    }
    for (int i = offset; i < offset + length; i++) {
      if (values[i] != lookFor) {
        return false;
      }
    }
    return true;
  }

  /**
   * Compares the values of two arrays for exact equality.
   *
   * @param buffer1 The first buffer to compare.
   * @param offset1 The offset within {@code buffer1} to start the search. Must be a valid index within {@code buffer1}.
   * @param buffer2 The second buffer to compare.
   * @param offset2 The offset within {@code buffer2} to start the search. Must be a valid index within {@code buffer2}.
   * @param length  The maximum number of values to include in the search.
   *
   * @return {@code true} if the values are equal for the give offsets and lengths, or both buffers are {@code null},
   * {@code false} if otherwise, including when either {@code offset+length} exceeds the bounds of its buffer.
   */
  public static boolean equals (boolean[] buffer1, int offset1, boolean[] buffer2, int offset2, int length) {
    if (buffer1 == null) {
      // Two null buffers are equal whatever the offsets and length; one null buffer is never equal
      // to a non-null one.
      return buffer2 == null;
    }
    if (buffer2 == null) {
      return false;
    }
    // A range that runs past either buffer gives false rather than an exception; a length of 0
    // with in-range offsets gives true.
    if (offset1 + length > buffer1.length || offset2 + length > buffer2.length) {
      return false;
    }
    // Elements are compared pairwise at the same distance from each offset, for example offsets 2
    // and 0 compare buffer1[2] with buffer2[0].
    for (int i = 0; i < length; i++) {
      if (buffer1[offset1 + i] != buffer2[offset2 + i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Compares the values of two arrays for exact equality.
   *
   * @param buffer1 The first buffer to compare.
   * @param offset1 The offset within {@code buffer1} to start the search. Must be a valid index within {@code buffer1}.
   * @param buffer2 The second buffer to compare.
   * @param offset2 The offset within {@code buffer2} to start the search. Must be a valid index within {@code buffer2}.
   * @param length  The maximum number of values to include in the search.
   *
   * @return {@code true} if the values are equal for the give offsets and lengths, or both buffers are {@code null},
   * {@code false} if otherwise, including when either {@code offset+length} exceeds the bounds of its buffer.
   */
  public static boolean equals (byte[] buffer1, int offset1, byte[] buffer2, int offset2, int length) {
    if (buffer1 == null) {
      return buffer2 == null;
    }
    if (buffer2 == null) {
      return false;
    }
    if (offset1 + length > buffer1.length || offset2 + length > buffer2.length) {
      return false;
    }
    for (int i = 0; i < length; i++) {
      if (buffer1[offset1 + i] != buffer2[offset2 + i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Compares the values of two arrays for exact equality.
   *
   * @param buffer1 The first buffer to compare.
   * @param offset1 The offset within {@code buffer1} to start the search. Must be a valid index within {@code buffer1}.
   * @param buffer2 The second buffer to compare.
   * @param offset2 The offset within {@code buffer2} to start the search. Must be a valid index within {@code buffer2}.
   * @param length  The maximum number of values to include in the search.
   *
   * @return {@code true} if the values are equal for the given offsets and lengths, or both buffers are {@code null},
   * {@code false} if otherwise, including when either {@code offset+length} exceeds the bounds of its buffer.
   */
  public static boolean equals (char[] buffer1, int offset1, char[] buffer2, int offset2, int length) {
    if (buffer1 == null) {
      return buffer2 == null;
    }
    if (buffer2 == null) {
      return false;
    }
    if (offset1 + length > buffer1.length || offset2 + length > buffer2.length) {
      return false;
    }
    for (int i = 0; i < length; i++) {
      if (buffer1[offset1 + i] != buffer2[offset2 + i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Compares the values of two arrays for exact equality.
   *
   * @param buffer1 The first buffer to compare.
   * @param offset1 The offset within {@code buffer1} to start the search. Must be a valid index within {@code buffer1}.
   * @param buffer2 The second buffer to compare.
   * @param offset2 The offset within {@code buffer2} to start the search. Must be a valid index within {@code buffer2}.
   * @param length  The maximum number of values to include in the search.
   *
   * @return {@code true} if the values are equal for the give offsets and lengths, or both buffers are {@code null},
   * {@code false} if otherwise, including when either {@code offset+length} exceeds the bounds of its buffer.
   */
  public static boolean equals (short[] buffer1, int offset1, short[] buffer2, int offset2, int length) {
    if (buffer1 == null) {
      return buffer2 == null;
    }
    if (buffer2 == null) {
      return false;
    }
    if (offset1 + length > buffer1.length || offset2 + length > buffer2.length) {
      return false;
    }
    for (int i = 0; i < length; i++) {
      if (buffer1[offset1 + i] != buffer2[offset2 + i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Compares the values of two arrays for exact equality.
   *
   * @param buffer1 The first buffer to compare.
   * @param offset1 The offset within {@code buffer1} to start the search. Must be a valid index within {@code buffer1}.
   * @param buffer2 The second buffer to compare.
   * @param offset2 The offset within {@code buffer2} to start the search. Must be a valid index within {@code buffer2}.
   * @param length  The maximum number of values to include in the search.
   *
   * @return {@code true} if the values are equal for the give offsets and lengths, or both buffers are {@code null},
   * {@code false} if otherwise, including when either {@code offset+length} exceeds the bounds of its buffer.
   */
  public static boolean equals (int[] buffer1, int offset1, int[] buffer2, int offset2, int length) {
    if (buffer1 == null) {
      return buffer2 == null;
    }
    if (buffer2 == null) {
      return false;
    }
    if (offset1 + length > buffer1.length || offset2 + length > buffer2.length) {
      return false;
    }
    for (int i = 0; i < length; i++) {
      if (buffer1[offset1 + i] != buffer2[offset2 + i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Compares the values of two arrays for exact equality.
   *
   * @param buffer1 The first buffer to compare.
   * @param offset1 The offset within {@code buffer1} to start the search. Must be a valid index within {@code buffer1}.
   * @param buffer2 The second buffer to compare.
   * @param offset2 The offset within {@code buffer2} to start the search. Must be a valid index within {@code buffer2}.
   * @param length  The maximum number of values to include in the search.
   *
   * @return {@code true} if the values are equal for the give offsets and lengths, or both buffers are {@code null},
   * {@code false} if otherwise, including when either {@code offset+length} exceeds the bounds of its buffer.
   */
  public static boolean equals (long[] buffer1, int offset1, long[] buffer2, int offset2, int length) {
    if (buffer1 == null) {
      return buffer2 == null;
    }
    if (buffer2 == null) {
      return false;
    }
    if (offset1 + length > buffer1.length || offset2 + length > buffer2.length) {
      return false;
    }
    for (int i = 0; i < length; i++) {
      if (buffer1[offset1 + i] != buffer2[offset2 + i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Decodes the source bytes as UTF-8 and returns an array of the char values.
   *
   * @param value The source value.
   *
   * @return The decoded characters.
   *
   * @see #toCharArray(byte[], Charset)
   */
  public static char[] toCharArray (byte[] value) {
    return toCharArray(value, StringUtil.UTF_8);
  }

  /**
   * Decodes the source bytes with the indicated charset and returns an array of the char values.
   *
   * @param value   The source value.
   * @param charset The charset of the characters. If this parameter is {@code null}, the charset defaults to the
   *                standard charset {@link StringUtil#UTF_8}.
   *
   * @return The decoded characters, or {@code null} if {@code value} is {@code null}.
   */
  public static char[] toCharArray (byte[] value, Charset charset) {
    if (value == null) {
      return null;
    }
    // A zero-length input returns the shared empty array, so callers must not rely on getting a
    // fresh instance.
    if (value.length == 0) {
      return EMPTY_CHAR_ARRAY;
    }
    // A null charset falls back to UTF-8, matching the single-argument overload.
    if (charset == null) {
      charset = StringUtil.UTF_8;
    }
    Collection<Character> collection = new ArrayList<Character>();
    // The reader decodes the bytes in the charset, so the char count can be smaller than the byte
    // count; for example, a two-byte UTF-8 sequence yields one char.
    try (InputStreamReader reader = new InputStreamReader(new MemoryInputStream(value), charset)) {
      int nextChar;
      // read returns -1 at the end of the stream, which ends the loop; every other result fits in
      // a char.
      while ((nextChar = reader.read()) > -1) {
        collection.add((char) nextChar);
      }
    }
    catch (IOException e) {
      // The bytes come from memory, so an IOException is not expected here; it is rethrown
      // unchecked so callers need no throws clause.
      throw new IllegalStateException("Unexpected error converting byte array to char array", e);
    }
    // The result is sized from the number of decoded chars, not from the byte length.
    char[] results = new char[collection.size()];
    int i = 0;
    for (Character value1 : collection) {
      results[i++] = value1;
    }
    return results;
  }

  /**
   * Overwrites the values in the {@code buffer} with zeros, then with all bits set, then with random bytes.
   *
   * @param buffer The destination buffer to fill with random values.
   */
  public static void secureClear (byte[] buffer) {
    // A null or zero-length buffer is skipped without error.
    if (!isEmpty(buffer)) {
      // The three passes run in order, zeros, then all bits set, then random data, so the buffer
      // ends up holding random bytes rather than zeros.
      Arrays.fill(buffer, (byte) 0);
      Arrays.fill(buffer, (byte) 0xFF);
      RandomUtil.fillWithRandom(buffer, false);
    }
  }


  /**
   * Overwrites the values in the {@code buffer} with zeros, then with all bits set, then with random chars.
   *
   * @param buffer The destination buffer to fill with random values.
   */
  public static void secureClear (char[] buffer) {
    if (!isEmpty(buffer)) {
      // The same three passes as the byte version run in order, and the buffer is left holding
      // random chars.
      Arrays.fill(buffer, (char) 0);
      Arrays.fill(buffer, (char) 0xFFFF); // NOSONAR
      RandomUtil.fillWithRandom(buffer, false);
    }
  }

  /**
   * Determines if the {@code searchIn} starts with all values in {@code searchFor}.
   *
   * @param searchIn  The array to search in.
   * @param searchFor The array to search for.
   *
   * @return {@code true} if {@code searchIn} starts with all  values in {@code searchFor}, {@code false} if otherwise.
   */
  static public boolean startsWith (char[] searchIn, char[] searchFor) {
    // The same instance, including two nulls, always starts with itself.
    if (searchIn == searchFor) {
      return true;
    }
    if (searchIn == null) {
      return searchFor == null;
    }
    // A null prefix counts as matching any non-null array.
    if (searchFor == null) {
      return true;
    }
    int i = 0;
    for (; i < searchFor.length && i < searchIn.length; i++) {
      if (searchIn[i] != searchFor[i]) {
        return false;
      }
    }
    // The loop also stops when searchIn runs out, so a prefix longer than searchIn fails here; for
    // example, "ab" does not start with "abc".
    return i >= searchFor.length;
  }

  /**
   * Determines if the {@code searchIn} starts with all values in {@code searchFor}.
   *
   * @param searchIn  The array to search in.
   * @param searchFor The array to search for.
   *
   * @return {@code true} if {@code searchIn} starts with all  values in {@code searchFor}, {@code false} if otherwise.
   */
  static public boolean startsWith (char[] searchIn, CharSequence searchFor) {
    if (searchIn == null) {
      return searchFor == null;
    }
    // A null or empty prefix matches any non-null array; a null array matches only a null prefix.
    if (searchFor == null || searchFor.length() == 0) {
      return true;
    }
    int i = 0;
    for (; i < searchFor.length() && i < searchIn.length; i++) {
      if (searchIn[i] != searchFor.charAt(i)) {
        return false;
      }
    }
    // The result is true only when every char of searchFor was matched within searchIn's length.
    return i >= searchFor.length();
  }

  /**
   * Inverts all values in {@code array}.
   *
   * @param array The array.
   *
   * @return {@code array} after inverting all values.
   */
  static public boolean[] invert (boolean[] array) {
    if (array != null) {
      for (int i = 0; i < array.length; i++) {
        // The array is changed in place and the same instance is returned; a null array is
        // returned as null.
        array[i] = !array[i];
      }
    }
    return array;
  }

}
