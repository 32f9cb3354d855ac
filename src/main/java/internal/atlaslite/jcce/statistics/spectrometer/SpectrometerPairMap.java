/*
 * Collects numeric points per name into pair spectrometers and exposes snapshots, statistics and
 * formatted output for all of them. add looks up or creates the spectrometer for a name, using the
 * top-level and subordinate settings fixed at construction, and then feeds it the point. Readers
 * walk the same map under the instance lock, and format drives an ISpectrometerMapFormatter
 * through its start, per-chain and end calls before returning its result.
 */
package internal.atlaslite.jcce.statistics.spectrometer;

import internal.atlaslite.jcce.convenience.BindStringTo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one pair-chained spectrometer per name, created on the first add for that name; all
 * methods lock on this instance.
 */
public class SpectrometerPairMap {
   private String m_strNameTopLevel;
   private int m_iMaxUnitRangeTopLevels;
   private long m_lMoveNumericEntryIntervalTopLevel;
   private String m_strNameSubordinate;
   private int m_iMaxUnitRangesSubordinate;
   /**
    * Spectrometer per name; as a HashMap, its iteration order, and with it the chain numbering in
    * format, follows hashing rather than insertion order.
    */
   private Map<String, Spectrometer> m_hmSpectrometers;

   public static final String OVER_LAST_MINUTE_INTERVAL_NAME = "Over Last Minute";
   public static final String OVER_LAST_MILLISECONDS_INTERVAL_NAME_FORMAT_STRING = "Over Last {0} Milliseconds";
   public static final String HISTORICAL_NAME = "Historical";

   public static final int BASICSTATISTICS_AGGREGATE_INDEX = 0;
   public static final int BASICSTATISTICS_TOPLEVEL_SPECTROMETER_INDEX = 1;
   public static final int BASICSTATISTICS_TERMINATINGSPECTROMETER_INDEX = 2;

   public SpectrometerPairMap(String nameTopLevel, int maxUnitRangeTopLevels,
                              long moveNumericEntryIntervalTopLevelInMilliSeconds, String nameSubordinate,
                              int maxUnitRangesSubordinate) {
      m_hmSpectrometers = new HashMap<String, Spectrometer>();

      m_strNameTopLevel = nameTopLevel;
      m_iMaxUnitRangeTopLevels = maxUnitRangeTopLevels;
      m_lMoveNumericEntryIntervalTopLevel = moveNumericEntryIntervalTopLevelInMilliSeconds;
      m_strNameSubordinate = nameSubordinate;
      m_iMaxUnitRangesSubordinate = maxUnitRangesSubordinate;
   }

   /**
    * Defaults: the top level is named Over Last Minute with a 60000 ms (one minute) interval, and
    * the subordinate level is named Historical.
    */
   public SpectrometerPairMap(int maxUnitRangeTopLevels, int maxUnitRangesSubordinate) {
      m_hmSpectrometers = new HashMap<String, Spectrometer>();

      m_strNameTopLevel = SpectrometerPairMap.OVER_LAST_MINUTE_INTERVAL_NAME;
      m_iMaxUnitRangeTopLevels = maxUnitRangeTopLevels;
      m_lMoveNumericEntryIntervalTopLevel = 60000L;
      m_strNameSubordinate = SpectrometerPairMap.HISTORICAL_NAME;
      m_iMaxUnitRangesSubordinate = maxUnitRangesSubordinate;
   }

   public synchronized void add(String strSpectrometerName, long lPoint) {
      Spectrometer spectrometer = m_hmSpectrometers.get(strSpectrometerName);
      if (null == spectrometer) {
         // The spectrometer name is passed alongside the level settings, which every name shares.
         spectrometer = SpectrometerFactory.pair(m_strNameTopLevel, strSpectrometerName, m_iMaxUnitRangeTopLevels,
                                                 m_lMoveNumericEntryIntervalTopLevel, m_strNameSubordinate, null,
                                                 m_iMaxUnitRangesSubordinate);
         m_hmSpectrometers.put(strSpectrometerName, spectrometer);
      }

      spectrometer.add(lPoint);
   }

   public synchronized void empty() {
      // Swaps in a new map, dropping every name; empty(String) instead clears one spectrometer in
      // place and keeps its key, so the name still appears in keySet and format.
      m_hmSpectrometers = new HashMap<String, Spectrometer>();
   }

   public synchronized void empty(String strSpectrometerName) {
      Spectrometer spectrometer = m_hmSpectrometers.get(strSpectrometerName);
      if (null != spectrometer) {
         spectrometer.empty();
      }
   }

   public synchronized boolean isEmpty() {
      // True when there are no names, and also when every spectrometer exists but reports empty,
      // for example after empty(String) on each one.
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
      // Returns a copy, so later adds do not change what the caller iterates.
      return new ArrayList<String>(m_hmSpectrometers.keySet());
   }

   /**
    * Returns null for an unknown name rather than creating a spectrometer.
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

      // Calls the synchronized get(String) on the same lock; Java monitors are reentrant, so this
      // does not block.
      for (String strSpectometer : m_hmSpectrometers.keySet()) {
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

      // An unknown name yields a new empty list, not null.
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
         // Sums each spectrometer's count over its entire chain; the total is 0 when no names
         // exist.
         lCount += spectrometer.getTotalNumericEventCount(Spectrometer.SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN);
      }

      return lCount;
   }

   /**
    * Synchronized, like the other readers.
    */
   public synchronized Collection<BindStringTo<Long>> getUnitSpaceMoveInterval() {
      Collection<BindStringTo<Long>> result = new ArrayList<BindStringTo<Long>>();

      for (String spectrometerName : m_hmSpectrometers.keySet()) {
         Spectrometer spectrometer = m_hmSpectrometers.get(spectrometerName);
         result.add(new BindStringTo<Long>(spectrometerName, spectrometer.getUnitSpaceMoveInterval()));
      }

      return result;
   }

   public synchronized String format(ISpectrometerMapFormatter numericEventSetFormatter) {
      // The whole pass runs under the lock, so adds wait until formatting finishes and the count
      // passed here matches the chains that follow. Chain indices start at 0 and follow the map's
      // iteration order.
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
