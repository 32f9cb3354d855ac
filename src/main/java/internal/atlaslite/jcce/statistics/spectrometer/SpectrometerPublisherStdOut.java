/*
 * Publishes each message body as one line on standard output and always reports that it will
 * publish.
 */
package internal.atlaslite.jcce.statistics.spectrometer;

public class SpectrometerPublisherStdOut implements ISpectrometerPublisher {
   @Override
   public boolean willPublish() {
      return true;
   }

   @Override
   public void publish(String messageBody) {
      System.out.println(messageBody);
   }
}
