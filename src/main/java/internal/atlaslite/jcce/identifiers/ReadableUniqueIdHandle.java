/*
 * Maps an identifier made of one to a capped number of numeric components onto a single long, so
 * that one DynamicRange can record which identifiers have been added and answer whether one is
 * present. The constructor clamps the component limit and the per-component word count W. Both add
 * and inRange go through toRangeValue, which returns -1 for arrays it rejects. Identifiers of each
 * length occupy their own block of values. Each block starts just past the blocks of all shorter
 * lengths.
 */
package internal.atlaslite.jcce.identifiers;

import internal.atlaslite.jcce.collections.DynamicRange;

public class ReadableUniqueIdHandle
{
  //============================================================================
  // Class Properties
  //============================================================================
  protected static final int MAX_COMPONENT_COUNT = 5;
  /**
   * Upper bound for W, the word count used as the radix of every component. Neither cap raises a
   * value below zero.
   */
  protected static final int MAX_SINGLE_WORD_COUNT = 2000;

  //============================================================================
  // Instance Properties
  //============================================================================
  private long m_lMaximumComponentCount;
  private long m_lTotalSingleWordCount;
  /**
   * Holds the encoded values of every identifier passed to add. It is the only state that add and
   * inRange share.
   */
  private DynamicRange m_range = new DynamicRange();

  //============================================================================
  // Constructor
  //============================================================================
  ReadableUniqueIdHandle(long lMaximumComponentCount, 
                         long lTotalSingleWordCount)
  {
    m_lMaximumComponentCount = lMaximumComponentCount;
    // Only the upper bound is enforced. A request for 8 components becomes 5, so toRangeValue then
    // rejects arrays of length 6 to 8.
    if ( m_lMaximumComponentCount > MAX_COMPONENT_COUNT )
    {
      m_lMaximumComponentCount = MAX_COMPONENT_COUNT;
    }

    m_lTotalSingleWordCount= lTotalSingleWordCount;
    if ( m_lTotalSingleWordCount > MAX_SINGLE_WORD_COUNT )
    {
      m_lTotalSingleWordCount = MAX_SINGLE_WORD_COUNT;
    }
  }

  //============================================================================
  // Getter/Setter Methods
  //============================================================================
  long getMaximumComponentCount()
  {
    return m_lMaximumComponentCount;
  }
    
  //============================================================================
  // Method: inRange
  //============================================================================
  boolean inRange( long[] lComponent )
  {
    // A rejected array (null, empty or too long) is reported as absent rather than passed to the
    // range.
    long lValue = toRangeValue( lComponent );
    if ( -1 != lValue )
    {
      return( m_range.inRange(lValue) );
    }
    return false;
  }

  //============================================================================
  // Method: add
  //============================================================================
  void add( long[] lComponent )
  {
    // Rejected arrays are dropped without error. A one-element array holding -1 encodes to -1 and
    // is dropped the same way.
    long lValue = toRangeValue( lComponent );
    if ( -1 != lValue )
    {
      m_range.add(lValue);
    }
  }

  //============================================================================
  // Method: toRangeValue
  //============================================================================
  long toRangeValue( long[] lComponent )
  {
    // The length check uses the clamped limit, so it never admits more than 5 components.
    if ( null == lComponent || 
         0 == lComponent.length ||
         lComponent.length > m_lMaximumComponentCount )
    {
      return -1;
    }

    // A single component is its own value, occupying [0, W) when the component is below W.
    if ( 1 == lComponent.length )
    {
      return lComponent[0];
    }
    else if ( 2 == lComponent.length )
    {
      // With W = 10, [3, 4] gives 3*10 + 4 + 10 = 44. The two-component block is [W, W + W^2), or
      // 10 to 109, as long as each component is between 0 and W-1. No such check is made here.
      return( ( lComponent[0] * m_lTotalSingleWordCount ) +
                lComponent[1] + 
                m_lTotalSingleWordCount );
    }
    else if ( 3 == lComponent.length )
    {
      // With W = 10, [1, 2, 3] gives 10 + 100 + 1*100 + 2*10 + 3 = 233. Math.pow yields doubles,
      // so these terms are cast back to long before the integer parts are added.
      return( (long)( (long)( m_lTotalSingleWordCount +
                              Math.pow( m_lTotalSingleWordCount, 2 ) ) +
                      ( lComponent[0] * Math.pow( m_lTotalSingleWordCount, 2 ) ) ) +
              ( lComponent[1] * m_lTotalSingleWordCount ) +
                lComponent[2] );
    }
    else if ( 4 == lComponent.length )
    {
      // The offset W + W^2 + W^3 skips the shorter blocks, and five components add W^4 as well.
      return( (long)( (long)( (long)( m_lTotalSingleWordCount +
                                      Math.pow( m_lTotalSingleWordCount, 2 ) +
                                      Math.pow( m_lTotalSingleWordCount, 3 ) ) +
                              ( lComponent[0] * Math.pow( m_lTotalSingleWordCount, 3 ) ) ) +
                      ( lComponent[1] * Math.pow( m_lTotalSingleWordCount, 2 ) ) ) +
              ( lComponent[2] * m_lTotalSingleWordCount ) +
                lComponent[3] );
    }
    else if ( 5 == lComponent.length )
    {
      // The offset W + W^2 + W^3 + W^4 places five-component values after every shorter block.
      return( (long)( (long)( (long)( (long)( m_lTotalSingleWordCount +
                                              Math.pow( m_lTotalSingleWordCount, 2 ) +
                                              Math.pow( m_lTotalSingleWordCount, 3 ) +
                                              Math.pow( m_lTotalSingleWordCount, 4 ) ) +
                                      ( lComponent[0] * Math.pow( m_lTotalSingleWordCount, 4 ) ) ) +
                              ( lComponent[1] * Math.pow( m_lTotalSingleWordCount, 3 ) ) ) +
                      ( lComponent[2] * Math.pow( m_lTotalSingleWordCount, 2 ) ) ) +
              ( lComponent[3] * m_lTotalSingleWordCount ) +
                lComponent[4] );
    }
    else
    {
      // Only reached if the component limit were above 5, because the length check has already
      // filtered other lengths.
      return -1;
    }
  }
}
