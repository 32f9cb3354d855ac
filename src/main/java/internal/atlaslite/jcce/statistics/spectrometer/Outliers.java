package internal.atlaslite.jcce.statistics.spectrometer;

import internal.atlaslite.jcce.convenience.Duet;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.DateTimeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Used to track events that are outliers, perhaps too large, too small,
 * or otherwise needing review.
 */
public class Outliers {

    /**
     * The default maximum number of entries to collect on the front-end of
     * the range for this <code>Outliers</code> tracker.
     */
    private static final long MAXIMUM_FRONT_END_ENTRY_COUNT = 10;
    /**
     * The default maximum number of entries to collect on the back-end of
     * the range for this <code>Outliers</code> tracker.
     */
    private static final long MAXIMUM_BACK_END_ENTRY_COUNT = 10;

    /**
     * The number of entries seen thus far.
     */
    private long m_lCount;
    /**
     * The smallest value seen by this class.
     */
    private long m_lMinimum;
    /**
     * The largest value seen by this class.
     */
    private long m_lMaximum;
    
    /**
     * The maximum number of entries to accumulate in the front-end list,
     * defaults to <code>MAXIMUM_FRONT_END_ENTRY_COUNT</code>
     */
    private long m_lMaxFrontEndEntryCount;    
    /**
     * The maximum number of entries to accumulate in the back-end list,
     * defaults to <code>MAXIMUM_BACK_END_ENTRY_COUNT</code>
     */
    private long m_lMaxBackEndEntryCount;
    
    /**
     * The entries recorded at the front of this class.  This container
     * will grow until it hits the front-end maximum, after which entries
     * go to the back-end list.
     */
    private LinkedList<Duet<Long, Long>> m_lFrontEndEntries;
    /**
     * The entries recorded at the back of this class.  As entries are
     * added, they will be added to the list; when the maximum is hit, the
     * list will discard entries by dropping-the-top (purging the oldest).
     */
    private LinkedList<Duet<Long, Long>> m_lBackEndEntries;
    /**
     * The count of the number of entries dropped.
     */
    private long m_lMiddleEntriesDropped;
    
    /**
     * A value that indicate that the internal mean is not valid.  When any
     * of the start or end means are set to this value, it respresents that they are
     * unset and should be ignored.
     */
    private static final long INVALID_MEAN = -1;
    /**
     * The mean at the start of the observation, provided from the outside.
     * If this value is not set, it defaults to <code>INVALID_MEAN</code>
     */
    private long m_lStartMean;
    /**
     * The mean at the end of the observation, provided from the outside.
     * If this value is not set, it defaults to <code>INVALID_MEAN</code>
     */
    private long m_lEndMean;
    
    /**
     * JSON field names written by toJson; the oldest and newest names are used for the front-end
     * and back-end arrays.
     */
    public static final String TAG_COUNT = "count";
    public static final String TAG_MINIMUM = "minimum";
    public static final String TAG_MAXIMUM = "maximum";
    public static final String TAG_STARTTIME = "startTime";
    public static final String TAG_ENDTIME = "endTime";
    public static final String TAG_STARTMEAN = "startMean";
    public static final String TAG_ENDMEAN = "endMean";
    public static final String TAG_MIDDLE_ENTRIES_DROPPED_COUNT =
        "middleEntriesDroppedCount";
    public static final String TAG_TIME = "time";
    public static final String TAG_TIME_READABLE = "timeReadable";
    public static final String TAG_VALUE = "value";
    public static final String ARRAY_FRONTEND = "oldest";
    public static final String ARRAY_BACKEND = "newest";
    
    
    /**
     * Creates a new <code>Outliers</code> with the default maximum numbers
     * from <code>MAXIMUM_FRONT_END_ENTRY_COUNT</code> and
     * <code>MAXIMUM_BACK_END_ENTRY_COUNT</code>
     */
    public Outliers() {
        m_lCount = 0;
        // The extreme starting values let the first add set both the minimum and the maximum;
        // isEmpty tests for them.
        m_lMinimum = Long.MAX_VALUE;
        m_lMaximum = Long.MIN_VALUE;
        
        m_lMaxFrontEndEntryCount = MAXIMUM_FRONT_END_ENTRY_COUNT;
        m_lMaxBackEndEntryCount = MAXIMUM_BACK_END_ENTRY_COUNT;

        m_lFrontEndEntries = new LinkedList<Duet<Long, Long>>();
        m_lBackEndEntries = new LinkedList<Duet<Long, Long>>();
        
        m_lMiddleEntriesDropped = 0;
        
        m_lStartMean = INVALID_MEAN;
        m_lEndMean = INVALID_MEAN;
    }
    
    /**
     * Creates a new <code>Outliers</code> with maximum numbers set to
     * the values passed-in.
     */
    public Outliers(
        long lMaxFrontEntryCount,
        long lMaxBackEntryCount) {
        
        // Runs the defaults first, then overrides only the two limits.
        this();
        
        // A limit of zero or less means that list never takes any entries. A front limit of 0
        // sends every value to the back-end list.
        m_lMaxFrontEndEntryCount = lMaxFrontEntryCount;
        m_lMaxBackEndEntryCount = lMaxBackEntryCount;
    }
    
    /**
     * This establishes an input for the start of the observed means.
     */
    public void setStartMean(long lMean) {
        m_lStartMean = lMean;
    }

    /**
     * This establishes an input for the end of the observed means.
     */
    public void setEndMean(long lMean) {
        m_lEndMean = lMean;
    }
    
    /**
     * Returns the number of data points.
     * @return The counter of the number of items held in this class.
     */
    public long getCount() { return m_lCount; }
    /**
     * Returns the minimum value seen by this class, or <code>Long.MAX_VALUE
     * </code> if the initial value has not yet changed.
     */
    public long getMinimum() { return m_lMinimum; }
    /**
     * Returns the maximum value seen by this class, or <code>Long.MIN_VALUE
     * </code> if the initial value has not yet changed.
     */
    public long getMaximum() { return m_lMaximum; }
    /**
     * Returns the start time or the first item in the list as time-in-millis
     * (like <code>System.currentTimeMillis</code>).  If the list is empty,
     * this method returns zero.
     * @return Either zero or a <code>time_t</code> (time-in-millis/time-in-
     * millis-since-the-EPOCH).
     */
    public long getStartTime() {
        // The front-end list holds the first entries ever added and never drops any, so its head
        // is the earliest time.
        if (!m_lFrontEndEntries.isEmpty()) {
            Duet<Long, Long> startEntry = m_lFrontEndEntries.get(0);
            return startEntry.first;
        } else {
            return 0;
        }
    }

    /**
     * Returns the end time or the last item in the list as time-in-millis
     * (like <code>System.currentTimeMillis</code>).  If the list is empty,
     * this method returns zero.  Keep in mind, the last item in the list
     * might be in the front itself, not the back.  The back-end list is
     * only populated if there are more than <code>m_lMaxFrontEndEntryCount
     * </code> entries recorded.
     * @return Either zero or a <code>time_t</code> (time-in-millis/time-in-
     * millis-since-the-EPOCH).
     */
    public long getEndTime() {
        // Values reach the back-end only once the front-end is full, so when the back-end has
        // entries its tail is the newest.
        if (m_lBackEndEntries.isEmpty()) {
            if (!m_lFrontEndEntries.isEmpty()) {
                // note the last one might be the first one (if there's only
                // one)
                int iLast = m_lFrontEndEntries.size() - 1;
                Duet<Long, Long> endEntry = m_lFrontEndEntries.get(iLast);
                return endEntry.first;
            } else {
                return 0;
            }
        } else {
            int iLast = m_lBackEndEntries.size() - 1;
            Duet<Long, Long> endEntry = m_lBackEndEntries.get(iLast);
            return endEntry.first;
        }
    }
    
    /**
     * Returns true if the front-end and back-end are entries are empty,
     * the count is zero, and the maximum and minimum entries are default.
     */
    public boolean isEmpty(){
        // A value of Long.MAX_VALUE or Long.MIN_VALUE added alone still moves the count, so the
        // count check keeps such an object from reading as empty.
        return (
            m_lFrontEndEntries.isEmpty() &&
            m_lBackEndEntries.isEmpty() &&
            0 == m_lCount &&
            Long.MAX_VALUE == m_lMinimum &&
            Long.MIN_VALUE == m_lMaximum);
    }
    
    /**
     * Returns the number of items that were dropped.
     */
    public long getMiddleEntriesDroppedCount() {
        return m_lMiddleEntriesDropped;
    }
    
    public List<Duet<Long, Long>> getFrontEndEntries() {
        // Returns copies of the lists; the Duet entries themselves are shared.
        return new ArrayList<Duet<Long, Long>>(m_lFrontEndEntries);
    }
    
    public List<Duet<Long, Long>> getBackEndEntries() {
        return new ArrayList<Duet<Long, Long>>(m_lBackEndEntries);
    }
    
    /**
     * Adds a new value to the list of records.
     */
    public void add(long lValue) {
        // The count includes values later dropped from the back-end, so it can exceed the two list
        // sizes combined.
        m_lCount++;
        
        // first attempt to set the minimum or maximum if this beats
        // the current minimum...keep in mind this may be the first value
        // in which case both the minimum and maximum can be changed for
        // the first time.
        if (lValue < m_lMinimum) { m_lMinimum = lValue; }
        if (lValue > m_lMaximum) { m_lMaximum = lValue; }
        
        // if the front-end list is not full, add this to the list
        // together with the current time
        if (m_lFrontEndEntries.size() < m_lMaxFrontEndEntryCount) {
            // Each entry pairs the current time in milliseconds, as first, with the value, as
            // second.
            Duet<Long, Long> entry = new Duet<Long, Long>(
                System.currentTimeMillis(), lValue);            
            m_lFrontEndEntries.add(entry);
        } else {
            // front-end is full but back-end is not, add this to the
            // back-end
            if (m_lBackEndEntries.size() < m_lMaxBackEndEntryCount) {
                Duet<Long, Long> entry = new Duet<Long, Long>(
                    System.currentTimeMillis(), lValue);                                
                m_lBackEndEntries.add(entry);
            // the back-end is full as well
            } else {
                // Adding and then trimming from the head keeps the newest values. With a back
                // limit of 10, the 21st value, with 10 in front, drops the 11th and adds one to
                // the dropped count.
                Duet<Long, Long> entry = new Duet<Long, Long>(
                    System.currentTimeMillis(), lValue);                                
                m_lBackEndEntries.add(entry);
                // the back-end must not be larger than the maximum
                // back-end entry count, so the oldest entries are dropped
                // one-by-one until the size is correct
                while (!m_lBackEndEntries.isEmpty() &&
                       m_lBackEndEntries.size() > m_lMaxBackEndEntryCount) {
                    m_lBackEndEntries.removeFirst();
                    m_lMiddleEntriesDropped++;
                }
            }
        }
    }
    
    /**
     * Writes only the named fields of an object; the caller opens and closes the enclosing object.
     */
    public void toJson(JSONSerializer jsonserial)
        throws IOException {

        JSONUtils.value(jsonserial, TAG_COUNT, getCount());
        JSONUtils.value(jsonserial, TAG_MINIMUM, getMinimum());
        JSONUtils.value(jsonserial, TAG_MAXIMUM, getMaximum());
        JSONUtils.value(jsonserial, TAG_STARTTIME, getStartTime());
        JSONUtils.value(jsonserial, TAG_ENDTIME, getEndTime());
        
        // A mean actually set to -1 matches INVALID_MEAN and is left out as if unset.
        if (INVALID_MEAN != m_lStartMean) {
            JSONUtils.value(jsonserial, TAG_STARTMEAN, m_lStartMean);
        }
        
        if (INVALID_MEAN != m_lEndMean) {
            JSONUtils.value(jsonserial, TAG_ENDMEAN, m_lEndMean);
        }
        
        JSONUtils.value(
            jsonserial, TAG_MIDDLE_ENTRIES_DROPPED_COUNT, 
            getMiddleEntriesDroppedCount());
        
        // An empty list writes no array at all, not an empty one.
        if (!m_lFrontEndEntries.isEmpty()) {
            jsonserial.name(ARRAY_FRONTEND).startArray();
            
            for (int i=0; i<m_lFrontEndEntries.size(); i++) {
                jsonserial.startObject();

                Duet<Long, Long> item = m_lFrontEndEntries.get(i);
                JSONUtils.value(jsonserial, TAG_TIME, item.first);
                JSONUtils.value(
                    jsonserial, TAG_TIME_READABLE,
                    DateTimeUtil.getTime(DateTimeUtil.DF_MDHMS, item.first));
                JSONUtils.value(jsonserial, TAG_VALUE, item.second);
                
                jsonserial.endObject();
            }
            
            jsonserial.endArray();
        }
            
        if (!m_lBackEndEntries.isEmpty()) {
            jsonserial.name(ARRAY_BACKEND).startArray();
            
            for (int i=0; i<m_lBackEndEntries.size(); i++) {
                jsonserial.startObject();

                Duet<Long, Long> item = m_lBackEndEntries.get(i);
                JSONUtils.value(jsonserial, TAG_TIME, item.first);
                JSONUtils.value(
                    jsonserial, TAG_TIME_READABLE,
                    DateTimeUtil.getTime(DateTimeUtil.DF_MDHMS, item.first));
                JSONUtils.value(jsonserial, TAG_VALUE, item.second);
                
                jsonserial.endObject();
            }
            
            jsonserial.endArray();
        }
    }

    
    /**
     * Returns a detailed representation of the data inside of this class.
     * @param iSpaces The number of spaces to indent.
     * @return A string containing the items that are held by this class.
     */
    public String toString(int iSpaces) {
        // Each nesting level adds one space of indent: the header, then the fields, then each
        // entry, then its parts.
        StringBuilder sb = new StringBuilder();
       
        sb.append(StringUtil.getSpaces(iSpaces))
          .append(ObjectUtil.toSimpleClassName(this))
          .append("\n");

        sb.append(StringUtil.getSpaces(iSpaces + 1))
          .append("Count: ")
          .append(getCount())
          .append("\n");
                  
        sb.append(StringUtil.getSpaces(iSpaces + 1))
          .append("Minimum: ")
          .append(getMinimum())
          .append("\n");
        
        sb.append(StringUtil.getSpaces(iSpaces + 1))
          .append("Maximum: ")
          .append(getMaximum())
          .append("\n");
        
        if (INVALID_MEAN != m_lStartMean) {
            sb.append(StringUtil.getSpaces(iSpaces + 1))
              .append("Start Mean: ")
              .append(m_lStartMean)
              .append("\n");
        }

        if (INVALID_MEAN != m_lEndMean) {
            sb.append(StringUtil.getSpaces(iSpaces + 1))
              .append("End Mean: ")
              .append(m_lEndMean)
              .append("\n");
        }

        
        sb.append(StringUtil.getSpaces(iSpaces + 1))
          .append("Middle Entries Dropped Count: ")
          .append(getMiddleEntriesDroppedCount())
          .append("\n");
          
        if (!m_lFrontEndEntries.isEmpty()) {
            sb.append(StringUtil.getSpaces(iSpaces + 1))
              .append("Oldest Entries: Count: ")
              .append(m_lFrontEndEntries.size())
              .append("\n");
              
            for (int i=0; i<m_lFrontEndEntries.size(); i++) {
                sb.append(StringUtil.getSpaces(iSpaces + 2))
                  .append("Entry #: ")
                  .append(i)
                  .append("\n");
                
                Duet<Long, Long> item = m_lFrontEndEntries.get(i);
                
                sb.append(StringUtil.getSpaces(iSpaces + 3))
                  .append("Time (millis): ")
                  .append(item.first)
                  .append("\n");

                sb.append(StringUtil.getSpaces(iSpaces + 3))
                  .append("Time: ")
                  .append(DateTimeUtil.getTime(DateTimeUtil.DF_MDHMS, item.first))
                  .append("\n");

                sb.append(StringUtil.getSpaces(iSpaces + 3))
                  .append("Value: ")
                  .append(item.second)
                  .append("\n");
            }
        }
        
        if (!m_lBackEndEntries.isEmpty()) {
            sb.append(StringUtil.getSpaces(iSpaces + 1))
              .append("Newest Entries: Count: ")
              .append(m_lBackEndEntries.size())
              .append("\n");
              
            for (int i=0; i<m_lBackEndEntries.size(); i++) {
                sb.append(StringUtil.getSpaces(iSpaces + 2))
                  .append("Entry #: ")
                  .append(i)
                  .append("\n");
                
                Duet<Long, Long> item = m_lBackEndEntries.get(i);
                
                sb.append(StringUtil.getSpaces(iSpaces + 3))
                  .append("Time (millis): ")
                  .append(item.first)
                  .append("\n");

                sb.append(StringUtil.getSpaces(iSpaces + 3))
                  .append("Time: ")
                  .append(DateTimeUtil.getTime(DateTimeUtil.DF_MDHMS, item.first))
                  .append("\n");

                sb.append(StringUtil.getSpaces(iSpaces + 3))
                  .append("Value: ")
                  .append(item.second)
                  .append("\n");
            }
        }
        
        return sb.toString();
    }
}
