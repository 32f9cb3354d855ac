package internal.atlaslite.jcce.convenience;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * Associates a string with a value
 */
public class BindStringTo<T>
   implements Comparable<BindStringTo<T>>
{
   /** The string to bind to a value */
   private String   m_str;

   /** The bound value */
   private T        m_value;


   /**
    * Constructor.
    *
    * @param str The string
    * @param value The value for the string
    */
   public BindStringTo(final String str, final T value)
   {
      m_str = str;
      m_value = value;
   }


   /**
    * Gets the string being associated with the value
    *
    * @return The string
    */
   public String getString()
   {
      return m_str;
   }


   /**
    * Gets the value bound to the string
    *
    * @return The value for the string, but will be null if the string is not
    *         associated with a value
    */
   public T getValue()
   {
      return m_value;
   }


   /** {@inheritDoc}*/
   @Override
   public int hashCode()
   {
      // Both fields feed the hash, to match equals, even though compareTo orders by string only.
      return HashCodeUtil
         .hash(HashCodeUtil.hash(0, getString()), getValue());
   }


   /** {@inheritDoc}*/
   @Override
   public boolean equals(final Object other)
   {
      if ( this == other )
      {
         return true;
      }

      // Value equality is delegated to areReferencesEqual, so the value type's equals contract
      // applies only as far as that utility applies it.
      if ( other instanceof BindStringTo &&
           StringUtil.areReferencesEqual(getString(),
                                         ( (BindStringTo)other ).getString()) &&
           ObjectUtil.areReferencesEqual(getValue(),
                                         ( (BindStringTo)other ).getValue()) )
      {
         return true;
      }

      return false;
   }


   /** {@inheritDoc}*/
   @Override
   public int compareTo(final BindStringTo<T> other)
   {
      // Ordering uses the string alone, so objects with the same string and different values
      // compare as 0 while equals is false. A null string throws NullPointerException.
      return getString().compareTo(other.getString());
   }
}
