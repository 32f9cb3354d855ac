package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.exception.CoreReflectionException;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

/**
 * General utility functions for objects and references.
 */
public class ObjectUtil {
  /**
   * Compares the references of two objects such that:
   * <ul>
   *   <li>both null => true</li>
   *   <li>one null => false</li>
   *   <li>equals() method used for object comparison</li>
   *   <li>specialized methods such as Arrays.equals() used for array comparison</li>
   * </ul>
   * @param obj1 object 1 to compare
   * @param obj2 object 2 to compare
   * @return true if both values are null or have the same value reference
   */
  public static boolean areReferencesEqual(Object obj1, Object obj2) {
    if (obj1 == obj2) {
      return (true);
    }

    if ((null == obj1) || (null == obj2)) {
      return (false);
    }

    // getComponentType() is non-null only for arrays, so both objects must be arrays to be
    // compared element by element.
    if ((null != obj1.getClass().getComponentType()) && (null != obj2.getClass().getComponentType())) {
      //
      // Arrays of the same component type are compared element by element
      if (obj1.getClass().getComponentType().equals(obj2.getClass().getComponentType())) {
        // obj1 and obj2 share a component type, so each cast of obj2 matches obj1's primitive
        // array type.
        if (obj1 instanceof boolean[]) {
          return (Arrays.equals(((boolean[])obj1), ((boolean[])obj2)));
        }
        else if (obj1 instanceof byte[]) {
          return (Arrays.equals(((byte[])obj1), ((byte[])obj2)));
        }
        else if (obj1 instanceof short[]) {
          return (Arrays.equals(((short[])obj1), ((short[])obj2)));
        }
        else if (obj1 instanceof char[]) {
          return (Arrays.equals(((char[])obj1), ((char[])obj2)));
        }
        else if (obj1 instanceof int[]) {
          return (Arrays.equals(((int[])obj1), ((int[])obj2)));
        }
        else if (obj1 instanceof long[]) {
          return (Arrays.equals(((long[])obj1), ((long[])obj2)));
        }
        else if (obj1 instanceof float[]) {
          return (Arrays.equals(((float[])obj1), ((float[])obj2)));
        }
        else if (obj1 instanceof double[]) {
          return (Arrays.equals(((double[])obj1), ((double[])obj2)));
        }
        else {
          //
          // Object[]
          return (ArrayUtil.areReferencesEqual((Object[])obj1, (Object[])obj2));
        }
      }
    }

    //
    // We don't have array types to compare
    return (obj1.equals(obj2));
  }

  /**
   * Nulls sort after every non-null value; two nulls compare as equal.
   */
  public static <T extends Comparable<? super T>> int compare(T obj1, T obj2) {
    if (null == obj1) {
      return ((null == obj2) ? 0 : 1);
    }
    else if (null == obj2) {
      return (-1);
    }

    return (obj1.compareTo(obj2));
  }

  /**
   * Returns a String equivalent to the reference null state of the
   * specified object.
   * @param obj object to check
   * @return "null" if null, "not-null" otherwise
   */
  public static String toNullOrNotNull(Object obj) {
    return ((null == obj) ? "null" : "not-null");
  }

  public static String toClassName(Object obj) {
    if (null == obj) {
      return ("null");
    }

    return (obj.getClass().getName());
  }

  public static String toSimpleClassName(Object obj) {
    if (null == obj) {
      return ("null");
    }

    return (obj.getClass().getSimpleName());
  }

  /**
   * Create a copy of the specified instance via reflection. This assumes a
   * constructor exists as:
   * <pre>
   *   public <T> T(T instanceToCopy) {
   *     ...
   *   }
   * </pre>
   * @param <T> class type of the object to copy
   * @param original instance to copy
   * @return identical "copy" of the original object
   * @throws CoreReflectionException if a reflection error occurs (e.g. missing
   * copy constructor, unable to access it, etc.)
   */
  @SuppressWarnings("unchecked")
  public static <T> T copyOf(T original)
  throws CoreReflectionException {
    if (null == original) {
      return (null);
    }

    final Class<?> clazz = original.getClass();

    try {
      // The constructor must be public and take exactly the runtime class. A constructor declared
      // with a superclass or interface parameter is not found and fails as NoSuchMethodException.
      return ((T)clazz.getConstructor(clazz).newInstance(original));
    }
    catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException exc) {
      throw (new CoreReflectionException("Unable to make copy of " + clazz.getName() + " instance.", exc));
    }
  }
}
