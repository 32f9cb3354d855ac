/*
 * Renders a map of spectrometer chains as flat monitoring lines of the form tag=value, one per
 * data point, by filling placeholders in caller-supplied format strings. The map walker calls
 * startSpectrometerMap first, which resets the buffer and writes the chain count. Then, for each
 * chain, startSpectrometerChain writes its display name, formatSpectrometerChain hands the chain's
 * own lines to a SpectrometerFormatterMonitoring, and endSpectrometerChain advances the shared
 * chain counter. That counter, not the nth argument, fills the chain-index placeholder in every
 * line, so start and end calls must pair up in order; getResult returns the accumulated text.
 */
package internal.atlaslite.jcce.statistics.spectrometer;

import internal.atlaslite.jcce.collections.DeuceSet;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.statistics.spectrometer.unitspaces.IUnitSpaceFormatter;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SpectrometerMapFormatterMonitoring implements ISpectrometerMapFormatter {
   private StringBuilder m_sb;
   private IUnitSpaceFormatter m_unitSpaceFormatter;
   private String m_strPairMapFormatString;
   private String m_strFormatString;
   private String m_strFormatStringSpectrometer;
   private String m_strFormatStringUnitSpaces;
   private MediaType m_outputType;

   /**
    * Line terminator substituted for the line-end tag: a newline by default, or an HTML break when
    * the output type is TEXT_HTML.
    */
   private String m_strLineEnd;
   /**
    * Zero-based index of the chain being written; reset by startSpectrometerMap and incremented
    * once per endSpectrometerChain.
    */
   private int m_iNthSpectrometerChain;

   private static final String DATAPOINT_NUMERICEVENTSET_COUNT = "Count";
   private static final String DATAPOINT_NUMERICEVENTSET_DISPLAYNAME = "DisplayName";

   public static final String HELP_NUMERICEVENTSET_COUNT = "The number of Numeric Event Sets (each of " +
      "which may contain multiple Numeric Event Intervals).";
   public static final String HELP_NUMERICEVENTSET_DISPLAYNAME = "The name of the Numeric Event Set.";

   /**
    * Placeholder replaced by the current chain index; for the third chain (counter 2),
    * FORMAT_STRING_BASIC becomes ${DataPointTag}.Pair.2=${DataPointValueTag}${LineEndTag}.
    */
   public static final String FORMAT_TAG_SPECTROMETER_CHAIN_IDX = "${SpectrometerChainIdxTag}";

   public static final String PAIRMAP_FORMAT_STRING_BASIC = "${DataPointTag}.Pair=${DataPointValueTag}${LineEndTag}";

   public static final String FORMAT_STRING_BASIC =
      "${DataPointTag}.Pair.${SpectrometerChainIdxTag}=${DataPointValueTag}${LineEndTag}";

   public static final String SPECTROMETER_FORMAT_STRING_BASIC =
      "${DataPointTag}.Pair.${SpectrometerChainIdxTag}.Chain.${SpectrometerNthTag}=${DataPointValueTag}${LineEndTag}";

   public static final String UNITSPACES_FORMAT_STRING_BASIC =
      "${DataPointTag}.Pair.${SpectrometerChainIdxTag}.Chain.${SpectrometerNthTag}.${UnitSpaceNthTag}=${DataPointValueTag}${LineEndTag}";

   public SpectrometerMapFormatterMonitoring(String a_strPairMapFormatString,
                                             String a_strFormatString, String a_strFormatStringSpectrometer,
                                             String a_strFormatStringUnitSpaces, MediaType a_outputType,
                                             IUnitSpaceFormatter a_unitSpaceFormatter) {
      m_strPairMapFormatString = a_strPairMapFormatString;
      m_strFormatString = a_strFormatString;
      m_strFormatStringSpectrometer = a_strFormatStringSpectrometer;
      m_strFormatStringUnitSpaces = a_strFormatStringUnitSpaces;
      m_unitSpaceFormatter = a_unitSpaceFormatter;
      m_outputType = a_outputType;

      m_strLineEnd = "\n";
      if ((null != m_outputType) && (m_outputType == MediaType.TEXT_HTML)) {
         m_strLineEnd = "<br>";
      }
   }

   @Override
   public void startSpectrometerMap(int size) {
      // A fresh buffer per map lets one formatter instance be used for another pass; until this
      // runs m_sb is null, so every other method needs this call first.
      m_sb = new StringBuilder();
      m_iNthSpectrometerChain = 0;

      // PAIRMAP_FORMAT_STRING_BASIC has no chain-index placeholder, so the index substitution in
      // assembleMonitorLine leaves the count line unchanged.
      assembleMonitorLine(m_sb, m_strPairMapFormatString, DATAPOINT_NUMERICEVENTSET_COUNT, "" + size);
   }

   @Override
   public void startSpectrometerChain(int nth, String displayName) {
      // nth is ignored; the line is indexed by m_iNthSpectrometerChain, which matches nth only
      // while the caller counts from zero and ends each chain before starting the next.
      assembleMonitorLine(m_sb, m_strFormatString, DATAPOINT_NUMERICEVENTSET_DISPLAYNAME, displayName);
   }

   @Override
   public void formatSpectrometerChain(Spectrometer spectrometer) {
      // Only the chain index is fixed here; the remaining tags are left for the per-spectrometer
      // formatter to fill, so each chain gets format strings scoped to its own index.
      String strFormatString = StringUtil
         .replaceSubString(m_strFormatString, FORMAT_TAG_SPECTROMETER_CHAIN_IDX, "" + m_iNthSpectrometerChain);
      String strFormatStringSpectrometer = StringUtil
         .replaceSubString(m_strFormatStringSpectrometer, FORMAT_TAG_SPECTROMETER_CHAIN_IDX,
                           "" + m_iNthSpectrometerChain);
      String strFormatStringUnitSpaces = StringUtil
         .replaceSubString(m_strFormatStringUnitSpaces, FORMAT_TAG_SPECTROMETER_CHAIN_IDX,
                           "" + m_iNthSpectrometerChain);
      SpectrometerFormatterMonitoring spectrometerFormatter = new SpectrometerFormatterMonitoring(
         strFormatString, strFormatStringSpectrometer,
         strFormatStringUnitSpaces, m_outputType, m_unitSpaceFormatter);

      m_sb.append(spectrometer.format(spectrometerFormatter));
   }

   @Override
   public void endSpectrometerChain(int nth) {
      // Advancing only after the chain's lines are written keeps the display-name line and that
      // chain's data lines on the same index.
      ++m_iNthSpectrometerChain;
   }

   @Override
   public void endSpectrometerMap() {
   }

   @Override
   public String getResult() {
      return m_sb.toString();
   }

   /**
    * Lists name/help pairs for the map-level data points, Count then DisplayName, followed by
    * those SpectrometerFormatterMonitoring reports for each chain.
    */
   public static List<DeuceSet<String>> getDataPointDescriptors() {
      List<DeuceSet<String>> listNumericEventSetDataPointDescriptions = new ArrayList<DeuceSet<String>>();

      listNumericEventSetDataPointDescriptions
         .add(new DeuceSet<String>(DATAPOINT_NUMERICEVENTSET_COUNT, HELP_NUMERICEVENTSET_COUNT));
      listNumericEventSetDataPointDescriptions
         .add(new DeuceSet<String>(DATAPOINT_NUMERICEVENTSET_DISPLAYNAME, HELP_NUMERICEVENTSET_DISPLAYNAME));
      listNumericEventSetDataPointDescriptions.addAll(SpectrometerFormatterMonitoring.getDataPointDescriptors());

      return listNumericEventSetDataPointDescriptions;
   }

   /**
    * Fills one format string and appends it, replacing the data-point tag first, then the value,
    * then the chain index, then the line end; with counter 0, FORMAT_STRING_BASIC yields the
    * data-point name followed by .Pair.0=, the value and the line terminator.
    */
   private void assembleMonitorLine(StringBuilder sb, String a_strFormatString, String a_strDataPointTag,
                                    String a_strDataPointValue) {
      String strSubstitution = StringUtil.replaceSubString(a_strFormatString, SpectrometerFormatterMonitoring.FORMAT_TAG_DATAPOINT_TAG, a_strDataPointTag);
      strSubstitution = StringUtil.replaceSubString(strSubstitution, SpectrometerFormatterMonitoring.FORMAT_TAG_DATAPOINT_VALUE, a_strDataPointValue);
      strSubstitution = StringUtil
         .replaceSubString(strSubstitution, FORMAT_TAG_SPECTROMETER_CHAIN_IDX, "" + m_iNthSpectrometerChain);
      strSubstitution = StringUtil.replaceSubString(strSubstitution, SpectrometerFormatterMonitoring.FORMAT_TAG_LINEEND, m_strLineEnd);

      sb.append(strSubstitution);
   }
}
