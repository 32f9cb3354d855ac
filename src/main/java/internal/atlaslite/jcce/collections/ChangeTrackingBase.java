package internal.atlaslite.jcce.collections;

/**
 * A base class for tracking changes in collection objects, allowing
 * client code to quickly determine if they have changed.
 *
 * @param <D> The delegate Java object type that will be tracked.
 */
abstract class ChangeTrackingBase<D>
{
  /**
   * The delegate Java collection that implements the functionality we
   * are adding change-tracking to.
   */
  private final D m_delegate;
  /**
   * An optional change consumer that we should inform whenever our
   * change-number is changed.
   */
  private final HasChangeConsumer m_changeConsumer;
  /**
   * A count of the number of change this object has undergone.
   */
  private int m_changeNumber = Integer.MIN_VALUE;

  /**
   * Returns a <code>ChangeTrackingBase</code> object for the given 
   * delegate Java object.
   *
   * @param delegate The delegate Java object this class uses to 
   * implement the work of the tracked object.
   */
  protected ChangeTrackingBase(final D delegate)
  {
    this(delegate, null);
  }

  /**
   * Returns a <code>ChangeTrackingBase</code> object for the given 
   * delegate Java object.
   *
   * @param delegate The delegate Java object this class uses to 
   * implement the work of the tracked object.
   * @param consumer An optional consumer of change number updates.
   */
  protected ChangeTrackingBase(
    final D delegate, final HasChangeConsumer consumer )
  {
    m_delegate = delegate;
    m_changeConsumer = consumer;
  }

  /**
   * Returns the delegate Java collection that implements the 
   * functionality we are adding change-tracking to.
   *
   * @return The delegate Java collection.
   */
  protected D getDelegate()
  {
    return m_delegate;
  }

  /**
   * Call to report that a change has occurred.
   */
  protected void recordChange()
  {
    // Starts at Integer.MIN_VALUE, giving the full int range before wraparound; compare numbers
    // for equality, not ordering.
    m_changeNumber++;
    if (m_changeConsumer != null)
    { 
      // The consumer gets the number after the increment.
      m_changeConsumer.reportChange( getChangeNumber() );
    }
  }

  /**
   * Returns the change number of the delegate collection tracked by
   * this object.
   * 
   * @return An integer that starts at <code>Integer.MIN_VALUE</code>
   * and is incremented on each change.
   */
  public int getChangeNumber()
  {
    return m_changeNumber;
  }
  
  /**
   * Increments the change number by one (e.g., to record externally
   * monitored changes), and reports it to any consumer of the number. 
   */
  public void incrementChangeNumber()
  {
    recordChange();
  }

  /**
   * Returns the base Java collection <code>hashCode()</code> method.
   */
  @Override
  public int hashCode()
  {
    // Hash and equality follow only the delegate; two wrappers with different change numbers are
    // equal.
    return getDelegate().hashCode();
  }
  
  /**
   * Checks for equality of the underlying base Java collection.
   */
  @Override
  public boolean equals(final Object other)
  {
    if (this==other) return true;
    if (other instanceof ChangeTrackingBase)
    {
      return getDelegate().equals(((ChangeTrackingBase)other).getDelegate());
    }
    return false;
  }

  @Override
  public String toString()
  {
    // change number followed by the delegate's own toString()
    StringBuilder builder = new StringBuilder();
    builder.append( getChangeNumber() ).append(';');
    builder.append( getDelegate().toString() );
    return builder.toString();
  }

}
