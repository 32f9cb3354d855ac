package internal.atlaslite.jcce.convenience;

import internal.atlaslite.jcce.util.HashCodeUtil;

/**
 * A simple utility class that allows to associate four different type of objects
 * together.
 *
 * @param <F> type of first object
 * @param <S> type of second object
 * @param <T> type of third object
 * @param <H> type of fourth object
 */
public class Quartet<F, S, T, H>
   extends Trio<F,S,T>
{
   public final H fourth;


   /**
    * Constructor.
    *
    * @param first First object
    * @param second Second object
    * @param third Third object
    * @param fourth Fourth object
    */
   public Quartet(final F first, final S second, final T third, final H fourth)
   {
      super(first, second, third);
      this.fourth = fourth;
   }


   /** {@inheritDoc}*/
   @Override
   @SuppressWarnings("unchecked")
   public boolean equals(final Object other)
   {
      if ( !( other instanceof Quartet ) )
      {
         return false;
      }

      // The Trio check covers the first three elements before the fourth is compared.
      if ( !super.equals(other) )
      {
         return false;
      }

      Quartet<F, S, T, H> otherPair = ( Quartet<F, S, T, H> )other;

      if ( this.fourth != otherPair.fourth )
      {
         if ( ( null == this.fourth ) || ( null == otherPair.fourth ) )
         {
            return false;
         }
         else if ( !this.fourth.equals(otherPair.fourth) )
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
      // The fourth element does not affect this hash. The result of the hash call below is
      // discarded, so a Quartet hashes the same as a Trio with the same first three elements. This
      // still agrees with equals.
      int hashCode = super.hashCode();

      HashCodeUtil.hash(hashCode, this.fourth);

      return hashCode;
   }


}
