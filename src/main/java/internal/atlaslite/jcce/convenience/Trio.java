package internal.atlaslite.jcce.convenience;

import internal.atlaslite.jcce.util.HashCodeUtil;

/**
 * A simple utility class that allows to associate three different type of
 * objects together.
 *
 * @param <F> type of first object
 * @param <S> type of second object
 * @param <T> type of third object
 */
public class Trio<F, S, T>
   extends Duet<F,S>
{
   public final T third;


   /**
    * Constructor.
    *
    * @param first First object
    * @param second Second object
    * @param third Third object
    */
   public Trio(final F first, final S second, final T third)
   {
      super(first, second);
      this.third = third;
   }


   /** {@inheritDoc}*/
   @Override
   @SuppressWarnings("unchecked")
   public boolean equals(final Object other)
   {
      if ( !( other instanceof Trio ) )
      {
         return false;
      }

      // Duet.equals is called first, so all three elements are compared as a unit.
      if ( !super.equals(other) )
      {
         return false;
      }

      Trio<F, S, T> otherPair = ( Trio<F, S, T> )other;

      // The third element follows the same null rules as Duet: identical references are equal, and
      // a null on only one side is unequal.
      if ( this.third != otherPair.third )
      {
         if ( ( null == this.third ) || ( null == otherPair.third ) )
         {
            return false;
         }
         else if ( !this.third.equals(otherPair.third) )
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
      int hashCode = super.hashCode();

      // The third element's hash is combined with the Duet hash. Quartet inherits this hash
      // unchanged.
      return HashCodeUtil.hash(hashCode, this.third);
   }


}
