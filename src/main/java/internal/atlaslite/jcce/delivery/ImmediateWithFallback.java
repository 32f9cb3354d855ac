/*
 * Pairs a direct delivery with a runnable fallback delivery. Each element goes to the immediate
 * one first, and goes to the fallback only when that attempt fails. Send statistics are summed
 * across both, and recorders are registered with both. Scheduling through run and
 * setScheduledFuture, and clear, go only to the fallback. close shuts down the immediate delivery
 * first and then the fallback, and reports the immediate delivery's error ahead of the fallback's.
 */
package internal.atlaslite.jcce.delivery;

import java.util.concurrent.ScheduledFuture;

class ImmediateWithFallback<E> implements RunnableHasDelivery<E>, HasStatusReporting<E> {
    private final HasDelivery<E> m_immediate;
    private final RunnableHasDelivery<E> m_fallback;

    ImmediateWithFallback(HasDelivery<E> immediate, RunnableHasDelivery<E> fallback) {
        m_immediate = immediate;
        m_fallback = fallback;
    }

    protected HasDelivery<E> getImmediate() {
        return m_immediate;
    }

    protected RunnableHasDelivery<E> getFallback() {
        return m_fallback;
    }

    /**
     * Each counter is the sum of both sides: 3 attempts on the immediate delivery plus 2 on the
     * fallback report 5.
     */
    @Override
    public long getAttemptedSendsCount() {
        return getImmediate().getAttemptedSendsCount() +
                getFallback().getAttemptedSendsCount();
    }

    @Override
    public long getSuccessfulSendsCount() {
        return getImmediate().getSuccessfulSendsCount() +
                getFallback().getSuccessfulSendsCount();
    }

    @Override
    public long getFailedSendsCount() {
        return getImmediate().getFailedSendsCount() +
                getFallback().getFailedSendsCount();
    }

    @Override
    public long getFailedConnectsCount() {
        return getImmediate().getFailedConnectsCount() +
                getFallback().getFailedConnectsCount();
    }

    @Override
    public void resetSendStatistics() {

        getImmediate().resetSendStatistics();
        getFallback().resetSendStatistics();
    }

    @Override
    public boolean offer(E element) throws DeliveryException {

        // A false from the immediate offer hands the element to the fallback. An exception from
        // the immediate offer propagates, and the fallback is not tried.
        boolean delivered = getImmediate().offer(element);
        if (!delivered) {
            delivered = getFallback().offer(element);
        }

        return delivered;
    }

    @Override
    public void accept(E element) throws DeliveryException {
        // Only a DeliveryException from the immediate accept triggers the fallback; other
        // exceptions propagate. If the fallback accept also fails, its exception is the one the
        // caller sees.
        try {

            getImmediate().accept(element);

        } catch (DeliveryException ex) { getFallback().accept(element); }
    }

    @Override
    public void clear() throws DeliveryException {
        getFallback().clear();
    }

    @Override
    public boolean isOpen() {
        // Counts as open only while both parts are open.
        return getImmediate().isOpen() && getFallback().isOpen();
    }

    @Override
    public boolean close(long timeout) throws DeliveryException {
        DeliveryException fallbackExcep = null;
        DeliveryException immediateExcep = null;
        boolean immediateClosed = false;
        boolean fallbackClosed = false;

        try {
            // The immediate delivery's result is kept for the return value. Any Throwable is
            // captured so the fallback still gets closed.
            immediateClosed = getImmediate().close(timeout);
        } catch (Throwable th) {

            if (th instanceof DeliveryException) {
                immediateExcep = (DeliveryException)th;
            } else {
                immediateExcep = new DeliveryException("Unexpected error attempting to close immediate delivery instance", th);
            }
        }

        // The fallback is closed even when the immediate close threw. If both throw, the immediate
        // error is thrown and the fallback's error is dropped.
        try {
            fallbackClosed = getFallback().close(timeout);
        } catch (Throwable th) {

            if (immediateExcep != null) {
                throw immediateExcep;
            }

            if (th instanceof DeliveryException) {
                fallbackExcep = (DeliveryException)th;
            } else {
                fallbackExcep = new DeliveryException("Unexpected error attempting to close fallback delivery instance", th);
            }

            throw fallbackExcep;
        }

        // The immediate error is held back until the fallback has closed without throwing.
        if (immediateExcep != null) {
            throw immediateExcep;
        }

        // Returns true only when both closes completed in time.
        return immediateClosed && fallbackClosed;
    }

    @Override
    public HasStatusReporting.RecorderRegistration registerRecorder(HasStatusReporting.HasStatusRecording<E> recorder) {
        // The same recorder is registered with both deliveries, so it gets reports from whichever
        // one handled an element. The single registration returned removes it from both.
        return new RecorderRegistrationImpl(
            getImmediate().registerRecorder(recorder),
            getFallback().registerRecorder(recorder)
        );
    }

    @Override
    public void run() {
        // Only the fallback has scheduled work to run.
        getFallback().run();
    }

    @Override
    public void setScheduledFuture(ScheduledFuture<?> scheduledFuture) {
        getFallback().setScheduledFuture(scheduledFuture);
    }

    /**
     * Calls deregister on the immediate registration, then on the fallback one.
     */
    private static class RecorderRegistrationImpl implements HasStatusReporting.RecorderRegistration {
        private HasStatusReporting.RecorderRegistration m_immediateReg;
        private HasStatusReporting.RecorderRegistration m_fallbackReg;

        RecorderRegistrationImpl(HasStatusReporting.RecorderRegistration immediate,
                                            HasStatusReporting.RecorderRegistration fallback) {

            m_immediateReg = immediate;
            m_fallbackReg = fallback;
        }

        @Override
        public void deregister() {
            m_immediateReg.deregister();
            m_fallbackReg.deregister();
        }
    }
}
