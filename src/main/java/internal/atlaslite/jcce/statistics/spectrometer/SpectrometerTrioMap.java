/*
 * Collects numeric points per name into three-level spectrometers built by
 * SpectrometerFactory.trio, with the top-level, subordinate and terminating settings fixed at
 * construction. add creates a name's spectrometer on its first point. Readers return copies,
 * immutable snapshots or statistics, and format walks every name through an
 * ISpectrometerMapFormatter and returns its result. Every public method locks on the instance, so
 * formatting and reading see a map that no add is changing.
 */
package internal.atlaslite.jcce.statistics.spectrometer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpectrometerTrioMap {
   private String m_strNameTopLevel;
   private int m_iMaxUnitRangeTopLevels;
   /**
    * Millisecond interval handed to the factory for the top level; the subordinate level has its
    * own interval in m_lMoveNumericEntryIntervalSubordinate.
    */
   private long m_lMoveNumericEntryIntervalTopLevel;
   private String m_strNameSubordinate;
   private int m_iMaxUnitRangesSubordinate;
   private long m_lMoveNumericEntryIntervalSubordinate;
   private String m_strNameTerminating;
   private int m_iMaxUnitRangesTerminating;
   /**
    * One spectrometer per name; empty() replaces the map, and HashMap iteration order decides the
    * chain numbering in format.
    */
   private Map<String, Spectrometer> m_hmSpectrometers;

   public static final int BASICSTATISTICS_AGGREGATE_INDEX = 0;
   public static final int BASICSTATISTICS_TOPLEVEL_SPECTROMETER_INDEX = 1;
   public static final int BASICSTATISTICS_TERMINATINGSPECTROMETER_INDEX = 2;

   public SpectrometerTrioMap(String nameTopLevel, int maxUnitRangeTopLevels,
                              long moveNumericEntryIntervalTopLevelInMilliSeconds, String nameSubordinate,
                              int maxUnitRangesSubordinate, long moveNumericEntryIntervalSubordinateInMilliSeconds,
                              String nameTerminating, int maxUnitRangesTerminating) {
      m_hmSpectrometers = new HashMap<String, Spectrometer>();

      m_strNameTopLevel = nameTopLevel;
      m_iMaxUnitRangeTopLevels = maxUnitRangeTopLevels;
      m_lMoveNumericEntryIntervalTopLevel = moveNumericEntryIntervalTopLevelInMilliSeconds;
      m_strNameSubordinate = nameSubordinate;
      m_iMaxUnitRangesSubordinate = maxUnitRangesSubordinate;
      m_lMoveNumericEntryIntervalSubordinate = moveNumericEntryIntervalSubordinateInMilliSeconds;
      m_strNameTerminating = nameTerminating;
      m_iMaxUnitRangesTerminating = maxUnitRangesTerminating;
   }

   public synchronized void add(String strSpectrometerName, long lPoint) {
      // The name serves only as the map key; every trio is built from the same stored settings.
      Spectrometer spectrometer = m_hmSpectrometers.get(strSpectrometerName);
      if (null == spectrometer) {
         spectrometer = SpectrometerFactory
            .trio(m_strNameTopLevel, m_iMaxUnitRangeTopLevels, m_lMoveNumericEntryIntervalTopLevel, m_strNameSubordinate,
                  m_iMaxUnitRangesSubordinate, m_lMoveNumericEntryIntervalSubordinate, m_strNameTerminating,
                  m_iMaxUnitRangesTerminating);
         m_hmSpectrometers.put(strSpectrometerName, spectrometer);
      }

      spectrometer.add(lPoint);
   }

   public synchronized void empty() {
      // Drops all names at once by replacing the map; this class offers no per-name reset.
      m_hmSpectrometers = new HashMap<String, Spectrometer>();
   }

   public synchronized boolean isEmpty() {
      // No names, or names whose spectrometers all report empty, both count as empty.
      if (0 == m_hmSpectrometers.size()) {
         return true;
      }

      for (Spectrometer spectrometer : m_hmSpectrometers.values()) {
         if (!spectrometer.isEmpty()) {
            return false;
         }
      }
      return true;
   }

   public synchronized Collection<String> keySet() {
      // A copied list, so later adds do not change what the caller iterates.
      return new ArrayList<String>(m_hmSpectrometers.keySet());
   }

   /**
    * Returns null for an unknown name; no spectrometer is created.
    */
   public synchronized ImmutableSpectrometer get(String strSpectrometerName) {
      Spectrometer spectrometer = m_hmSpectrometers.get(strSpectrometerName);

      if (null != spectrometer) {
         return spectrometer.getImmutableSpectrometer();
      }

      return null;
   }

   public synchronized Map<String, ImmutableSpectrometer> get() {
      Map<String, ImmutableSpectrometer> map = new HashMap<String, ImmutableSpectrometer>();

      for (String strSpectometer : m_hmSpectrometers.keySet()) {
         // This nested synchronized call on the same instance does not block, because Java
         // monitors are reentrant.
         ImmutableSpectrometer immutableSpectrometer = get(strSpectometer);
         if (null != immutableSpectrometer) {
            map.put(strSpectometer, immutableSpectrometer);
         }
      }
      return map;
   }

   public synchronized List<Spectrometer.BasicStatistics> statistics(String spectrometerName) {
      Spectrometer spectrometer = m_hmSpectrometers.get(spectrometerName);
      if (null != spectrometer) {
         return spectrometer.statistics(Spectrometer.SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN);
      }

      // An unknown name gives a new empty list rather than null.
      return new ArrayList<Spectrometer.BasicStatistics>();
   }

   public synchronized Map<String, List<Spectrometer.BasicStatistics>> statistics() {
      Map<String, List<Spectrometer.BasicStatistics>> map = new HashMap<String, List<Spectrometer.BasicStatistics>>();

      for (String strSpectometer : m_hmSpectrometers.keySet()) {
         map.put(strSpectometer, statistics(strSpectometer));
      }
      return map;
   }

   public synchronized long getTotalNumericEventCount() {
      long lCount = 0;
      for (String spectrometerName : m_hmSpectrometers.keySet()) {
         Spectrometer spectrometer = m_hmSpectrometers.get(spectrometerName);
         // Sums over each spectrometer's whole chain; the total is 0 when the map is empty.
         lCount += spectrometer.getTotalNumericEventCount(Spectrometer.SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN);
      }

      return lCount;
   }

   public synchronized String format(ISpectrometerMapFormatter numericEventSetFormatter) {
      // Formatter calls follow a fixed order: map start with the name count; then start, format
      // and end for each chain with a zero-based index; then map end and getResult. With two
      // names, for example, the indices are 0 and 1, assigned in the map's iteration order.
      numericEventSetFormatter.startSpectrometerMap(m_hmSpectrometers.size());

      int iNthSpectrometer = 0;
      for (String spectrometerDisplayName : m_hmSpectrometers.keySet()) {
         Spectrometer spectrometer = m_hmSpectrometers.get(spectrometerDisplayName);
         numericEventSetFormatter.startSpectrometerChain(iNthSpectrometer, spectrometerDisplayName);
         numericEventSetFormatter.formatSpectrometerChain(spectrometer);
         numericEventSetFormatter.endSpectrometerChain(iNthSpectrometer);
         ++iNthSpectrometer;
      }

      numericEventSetFormatter.endSpectrometerMap();

      return numericEventSetFormatter.getResult();
   }
}
