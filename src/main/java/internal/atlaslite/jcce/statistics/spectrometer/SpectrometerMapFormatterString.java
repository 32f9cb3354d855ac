/*
 * Renders a map of spectrometer chains as indented plain text: startSpectrometerMap resets the
 * buffer and writes the pair count at the initial indent, each chain writes its display name at
 * that indent, and a SpectrometerFormatterString writes the chain's body one level deeper.
 */
package internal.atlaslite.jcce.statistics.spectrometer;

import internal.atlaslite.jcce.statistics.spectrometer.unitspaces.IUnitSpaceFormatter;
import internal.atlaslite.jcce.util.StringUtil;

public class SpectrometerMapFormatterString implements ISpectrometerMapFormatter {
   private StringBuilder m_sb;
   private IUnitSpaceFormatter m_unitSpaceFormatter;
   private int m_iInitialIndent;
   private int m_iIndent;

   public SpectrometerMapFormatterString(int a_iInitialIndent, IUnitSpaceFormatter a_unitSpaceFormatter) {
      m_unitSpaceFormatter = a_unitSpaceFormatter;
      m_iInitialIndent = a_iInitialIndent;
   }

   @Override
   public void startSpectrometerMap(int size) {
      m_sb = new StringBuilder();

      // The indent restarts from the constructor value on every pass, so repeated formatting gives
      // the same layout; with an initial indent of 2, the count and names sit at level 2 and chain
      // bodies at level 3.
      m_iIndent = m_iInitialIndent;
      m_sb.append(StringUtil.getSpaces(m_iIndent)).append("Pair Count: ").append(size).append("\n");
   }

   @Override
   public void startSpectrometerChain(int nth, String displayName) {
      m_sb.append(StringUtil.getSpaces(m_iIndent)).append("Pair Display Name: ").append(displayName).append("\n");
   }

   @Override
   public void formatSpectrometerChain(Spectrometer spectrometer) {
      m_sb.append(spectrometer.format(new SpectrometerFormatterString(m_iIndent + 1, m_unitSpaceFormatter)));
   }

   @Override
   public void endSpectrometerChain(int nth) {
   }

   @Override
   public void endSpectrometerMap() {
   }

   @Override
   public String getResult() {
      return m_sb.toString();
   }
}
