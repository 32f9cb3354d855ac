package internal.atlaslite.jcce.convenience;

import internal.atlaslite.jcce.util.HashCodeUtil;

/**
 * A simple utility class that allows to associate two different type of objects
 * together.
 *
 * @param <F> type of first object
 * @param <S> type of second object
 */
public class Duet<F, S>
{
   /**
    * The fields are public and final, so a Duet cannot be changed after construction, although the
    * objects it refers to can.
    */
   public final F first;
   public final S second;


   /**
    * Constructor.
    *
    * @param first First object
    * @param second Second object
    */
   public Duet(final F first, final S second)
   {
      this.first = first;
      this.second = second;
   }


   /** {@inheritDoc}*/
   @Override
   public boolean equals(final Object other)
   {
      if ( !( other instanceof Duet ) )
      {
         return false;
      }

      Duet<?, ?> otherPair = (Duet<?, ?>)other;

      // Identical references, including two nulls, count as equal. Otherwise a null on only one
      // side makes the pair unequal.
      if ( this.first != otherPair.first )
      {
         if ( ( null == this.first ) || ( null == otherPair.first ) )
         {
            return false;
         }
         else if ( !this.first.equals(otherPair.first) )
         {
            return false;
         }
      }

      if ( this.second != otherPair.second )
      {
         if ( ( null == this.second ) || ( null == otherPair.second ) )
         {
            return false;
         }
         else if ( !this.second.equals(otherPair.second) )
         {
            return false;
         }
      }

      return true;
   }


   /** {@inheritDoc}*/
   @Override
   public int hashCode()
   {
      // Seeded with 0x25 and mixed with both elements in order, so swapping first and second
      // usually changes the hash.
      return HashCodeUtil.hash(HashCodeUtil.hash(0x25, this.first), this.second);
   }
}
