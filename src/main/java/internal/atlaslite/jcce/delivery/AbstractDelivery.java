package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.exception.CoreCommunicationException;

import java.io.IOException;
import java.net.SocketException;

/**
 * Abstract implementation of a delivery.
 */
abstract class AbstractDelivery<E> extends AbstractStatusReporter<E> implements HasDelivery<E> {
  
  /** Count of attempted sends */
  private long m_attemptedSends;
  
  /** Count of successful sends */
  private long m_successfulSends;
  
  /** Count of failed sends */
  private long m_failedSends;
  
  /** Count of failed connection attempts */
  private long m_failedConnects;
  
  
  
  // *****************************************************************************************************************
  
  
  /** 
   * Sends the data with the given sender, updates the send statistics and reports the outcome.
   * Returns true if the send succeeded, false otherwise. 
   */
  protected boolean send(Sender<E> p_sender, E p_data) throws DeliveryClosedException {
    // Sending on a closed delivery is refused before any counter moves, so attempted sends count
    // only sends that actually reached the sender.
    if (!isOpen())
      throw new DeliveryClosedException("Delivery instance is closed");
    
    // The attempted count is raised before the send, so at any moment it equals successes plus
    // failures plus any send still in progress.
    m_attemptedSends++;
    try {
      p_sender.send(p_data);
      m_successfulSends++;
      reportStatus(p_data, null);        // status call for data sends
      return true;
    }
    catch (CoreCommunicationException | IOException ex) {
      // Only failures whose direct cause is a SocketException count as failed connects, and they
      // are also counted as failed sends.
      if (ex.getCause() instanceof SocketException)
        m_failedConnects++;
      m_failedSends++;
      // Failures go through the overridable reportFailure hook, so subclasses can change failure
      // telemetry without touching success reporting.
      reportFailure(p_data, ex);         // status call for data sends
      return false;
    }
  }
  
  
  /** 
   * Called by send() when it fails. Subclasses of AbstractDelivery can override this method
   * to explicitly control how telemetry is handled. Default implementation calls reportStatus().
   * 
   * @param p_data transmitted data
   * @param p_error exception instance thrown by sender / cause of the send failure.
   */
  protected void reportFailure(E p_data, Throwable p_error) {
    reportStatus(p_data, p_error);        // status call for data sends
  }
  
  
  /** {@inheritDoc} */
  @Override
  public long getAttemptedSendsCount() {
    return m_attemptedSends; 
  }
    
  
  /** {@inheritDoc} */
  @Override
  public long getSuccessfulSendsCount() {
    return m_successfulSends; 
  }
  
  
  /** {@inheritDoc} */
  @Override
  public long getFailedSendsCount() {
    return m_failedSends;
  }
  
  
  /** {@inheritDoc} */
  @Override
  public long getFailedConnectsCount() {
    return m_failedConnects;
  }
  
  
  /** {@inheritDoc} */
  @Override
  public void resetSendStatistics() {
    // The counters are plain longs without a lock, so a reset racing a send can leave the totals
    // briefly inconsistent.
    m_attemptedSends = 0;
    m_successfulSends = 0;
    m_failedSends = 0;
    m_failedConnects = 0;
  }
  

}
