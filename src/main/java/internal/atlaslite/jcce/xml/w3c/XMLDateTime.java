package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.exception.XmlDateInvalidException;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * This class uses a <i>Calendar</i> internally to work around limitations
 * in java.util.Date regarding the loss of timezone info.
 *
 * <p>It is expected that most methods pass on the timezone encoded as:
 *
 * <pre>
 *  YYYY-MM-DDThh:mm:ssTZD
 * </pre>
 * where TZD is one of:
 *
 * <pre>
 * - 'Z'
 * - (+|-)hh:mm
 * </pre>
 *
 * Examples:
 * <ul>
 * <li>1997-07-16T19:20-01:00</li>
 * <li>1997-07-16T15:20:30-05:50</li>
 * <li>1997-07-16T15:20:30.360Z</li>
 * <li>1997-07-16T15:20:30.360+00:00</li>
 * </ul>
 */
public class XMLDateTime implements Serializable
{
    public static final long serialVersionUID = 11122008001L;

    private final static TimeZone utcZone =
                                    new SimpleTimeZone( 0, "UTC" );

    private final String m_strXmlEncodedTimeDate;
    private final Calendar m_calendar;

    /**
     * The state of this instance. 'True' if instance is valid.
     * This is false only if user passes in bad data to the constructor
     * which can't be detected at instance creation time.
     */
    private final boolean m_bIsValid;


    /**
     * Create an instance with the current datetime
     */
    public XMLDateTime()
    {
        // The cast picks the Date overload, since a bare null would be ambiguous among the String,
        // Date and Calendar constructors. A null Date leaves the new calendar at the current
        // instant.
        this( (Date) null );
    }

    /**
     * Create a Calendar instance from a XML encoded date/time
     *
     * @param  xmlEncodedTimeDate XML encoded date/time
     * @throws Exception if given input fails to parse
     */
    public XMLDateTime( String xmlEncodedTimeDate ) throws Exception
    {
        // A null or blank string gives an instance with no calendar and isValid() false rather
        // than an exception. A defined but malformed string throws from the decoder.
        if ( StringUtil.isDefined( xmlEncodedTimeDate ) )
        {
            m_strXmlEncodedTimeDate = xmlEncodedTimeDate;
            m_calendar = xmlDecodeTimeDateString(  m_strXmlEncodedTimeDate );
            m_bIsValid = true;
        }
        else
        {
            m_strXmlEncodedTimeDate = null;
            m_calendar = null;
            m_bIsValid = false;
        }
    }

    /**
     * Create an instance from millis
     *
     * @param millis
     */
    public XMLDateTime( final long millis )
    {
        this(  new Date( millis ) );
    }

    /**
     * Create an instance from a date
     *
     * If date is null then the current datetime will be used as the date
     *
     * @param date
     */
    public XMLDateTime( Date date )
    {
        // The calendar is always in UTC, so the encoder reads UTC fields. A Date holds only an
        // instant, so its origin zone does not matter.
        m_calendar = new GregorianCalendar( utcZone );
        if ( date != null )
            m_calendar.setTime( date );
        m_strXmlEncodedTimeDate = xmlEncodeTimeDateString( m_calendar );
        m_bIsValid = true;

    }
    /**
     * Constructor taking a calendar
     *
     * @param cal
     */
    public XMLDateTime( Calendar cal )
    {
        if ( null != cal )
        {
            // The caller's calendar is kept by reference, so later changes to it show in
            // getCalendar() and in comparisons but not in the encoded string fixed here. Encoding
            // goes through getTime(), so any zone is re-expressed as UTC.
            m_calendar = cal;
            m_strXmlEncodedTimeDate = xmlEncodeTimeDateString( m_calendar.getTime() );
            m_bIsValid = true;
        }
        else
        {
            m_calendar = null;
            m_strXmlEncodedTimeDate = null;
            m_bIsValid = false;
        }
    }

    /**
     * Return the xml version of the timedate
     *
     * @return xml version of the timedate
     */
    public String getXmlEncodedTimeDate()
    {
        return m_strXmlEncodedTimeDate;
    }

    /**
     * @return Calendar instance
     */
    public Calendar getCalendar()
    {
        return m_calendar;
    }

    /**
     * True if this instance's calendar date is before the
     * given instance
     *
     * @param xcal
     * @return <code>boolean</code>
     */
    public boolean before( XMLDateTime xcal )
    {
        // This instance must hold a calendar; an invalid one has null here and the call throws
        // NullPointerException. If only xcal is invalid, Calendar.before gets null and returns
        // false.
        return m_calendar.before(xcal.getCalendar());
    }
    /**
     * True if this instance's calendar date is after the
     * given instance
     *
     * @param xcal
     * @return <code>boolean</code>
     */
    public boolean after( XMLDateTime xcal)
    {
        return m_calendar.after(xcal.getCalendar());
    }

    /**
     * Return the state of this instance
     *
     * @return 'True' if instance is valid. This is false only if user passed
     *         in bad data to the constructor which can't be detected at
     *         instance creation time.
     */
    public boolean isValid()
    {
        return m_bIsValid;
    }

    /**
     * Return the current date and time in UTC
     *
     * @return Date
     */
    public static Date getUTCNow()
    {
        // A Date holds only an instant, so the zone given here does not change the result.
        return new GregorianCalendar( utcZone ).getTime();
    }

    /**
     * Return the current date and time in UTC in XML format
     *
     * @return String
     */
    public static String getCurXMLDateTime()
    {
        return xmlEncodeTimeDateString( new GregorianCalendar( utcZone ) );
    }

    /**
     * Return the a date and time string that is 'off' the
     * current time by the given number of seconds from todays
     * current time. Note that the timezone is set to UTC always.
     *
     * @param secOffset number of seconds from current time as
     *                  raw offset (no timezone translation is performed)
     *
     * @return XML encoded time/date
     */
    public static String getXmlTimeDateStringWithOffset( int secOffset )
    {
        Calendar cal =  new GregorianCalendar( utcZone );
        // The multiply is done in long, so large offsets do not overflow int. For example, 86400
        // adds 86,400,000 ms, one day ahead.
        cal.setTime( new Date( System.currentTimeMillis() + secOffset * 1000L ) );
        return xmlEncodeTimeDateString(  cal );
    }


    /**
     * Returns an xml formatted (ISO) date
     *
     * @param date  a long containing milliseconds since January 1, 1970,
     * @return XML formatted (ISO) date
     *
     * @see java.util.Date
     */
    public static final String xmlEncodeTimeDateString( long date )
    {
        return xmlEncodeTimeDateString( new Date( date ) );
    }

    /**
     * Returns an xml formatted (ISO) date
     *
     * @param date  a long containing milliseconds since January 1, 1970,
     * @param defaultIfNull the value for which no date is encoded
     * @return XML formatted (ISO) date, or null if date equals defaultIfNull
     *
     * @see java.util.Date
     */
    public static final String xmlEncodeTimeDateString(
        long date,
        long defaultIfNull  )
    {
        // defaultIfNull is a sentinel. For example, passing 0 makes the epoch instant itself
        // encode as null.
        if ( date != defaultIfNull )
            return xmlEncodeTimeDateString( date );
        else
            return null;
    }


    /**
     * Returns an xml formatted (ISO) date
     *
     * @param date the date to encode
     * @return XML formatted (ISO) date
     *
     * @see java.util.Date
     */
    public static final String xmlEncodeTimeDateString( Date date )
    {
        Calendar cal = new GregorianCalendar( utcZone );
        cal.setTime( date );
        return xmlEncodeTimeDateString( cal );
    }

    /**
     * Returns an xml formatted (ISO) date
     *
     * @param cal the calendar holding the date to encode
     * @return XML formatted (ISO) date
     *
     * @see java.util.Date
     */
    public static final String xmlEncodeTimeDateString( Calendar cal )
    {
        // Fields are read in cal's own zone and 'Z' is appended regardless, so the result is UTC
        // only when cal is in UTC, as every caller in this class arranges. Milliseconds are
        // dropped and the year is not padded. For example, 1997-07-16 19:20:05.360 UTC gives
        // "1997-07-16T19:20:05Z".
        StringBuffer sb = new StringBuffer();

        //year
        sb.append( Integer.toString( cal.get( Calendar.YEAR ) ) );

        //separator
        sb.append( "-" );

        //month
        int month = cal.get( Calendar.MONTH );
        // Calendar.MONTH is zero-based, so values 0-8 are months 1-9 and need a leading zero; July
        // is 6 and prints "07".
        if ( month < 9 ) //add leading zero to single digit months
            sb.append( "0" );
        sb.append( Integer.toString ( month + 1 ) );

        //separator
        sb.append( "-" );

        //date
        int day = cal.get( Calendar.DAY_OF_MONTH );
        if ( day < 10 ) //add leading zero to single digit days
            sb.append( "0" );
        sb.append( Integer.toString( day ) );

        //delimiter for Time
        sb.append( "T" );

        //hours
        int hrs = cal.get( Calendar.HOUR_OF_DAY );
        if ( hrs < 10 ) //add leading zero to single digit hours
            sb.append( "0" );
        sb.append( Integer.toString( hrs ) );

        //separator
        sb.append( ":" );

        //min
        int min = cal.get( Calendar.MINUTE );
        if ( min < 10 ) //add leading zero to single digit min
            sb.append( "0" );
        sb.append( Integer.toString( min ) );

        //separator
        sb.append( ":" );

        //sec
        int sec = cal.get( Calendar.SECOND );
        if ( sec < 10 ) //add leading zero to single digit sec
            sb.append( "0" );
        sb.append( Integer.toString( sec ) );

        //utcindicator
        sb.append( "Z" );

        return sb.toString();
    }

    /**
     * Parse the given xmlTimeDate String that is formatted according to xml
     * spec. See below regarding the formatting spec. The implementation
     * only handles strings that are formatted as:
     *
     * <pre>
     *  YYYY-MM-DDThh:mm:ssTZD
     * </pre>
     * where TZD is one of:
     *
     * <pre>
     * - 'Z'
     * - (+|-)hh:mm
     * </pre>
     *
     * Examples:
     * <ul>
     * <li>1997-07-16T19:20-01:00</li>
     * <li>1997-07-16T15:20:30-05:50</li>
     * <li>1997-07-16T15:20:30.360Z</li>
     * <li>1997-07-16T15:20:30.360+00:00</li>
     * </ul>
     *
     * Fractional seconds are ignored in the parse.  In all other cases the behavior
     * of this method is untested with 'non conforming' timedates.
     *
     * <p>The XML dateTime format is based on the ISO 8601 standard and is defined as follows:
     * <pre>
     * -?yyyy-mm-ddThh:mm:ss.sss(Z|((+|-)hh:mm
     * </pre>
     *
     * where:
     *
     * <pre>
     *
     *    The pattern is the form CCYY-MM-DDThh:mm:ss where CC represents
     *    the century, YY the year, MM the month and DD the day, T is the
     *    date/time separator, hh is the hour, mm is the minute and ss is
     *    the second. All components are required!
     *
     *    Additionally, an optional time zone indicator (either 'Z' or
     *    (+|-)hhmm), where '+' means the time-zone shown is that amount
     *    ahead of (i.e., later than) UTC (Coordinated Universal Time) and
     *    '-' means it is behind UTC. 'Z' is a special case of this usage
     *    designed to mean that the local time is the same as UTC (i.e.,
     *    Zulu as given in military time).
     *    </pre>
     *
     * @param xmlTimeDate
     *   See method description for the exact format
     *
     * @return Calendar instance
     *
     * @throws XmlDateInvalidException
     *    - if the given xmlTimeDate String length is < 19.
     *    - if the given xmlTimeDate String cannot be parsed.
     */
    public static final Calendar xmlDecodeTimeDateString( String xmlTimeDate )
        throws XmlDateInvalidException
    {
        try
        {
            //get yyyy-mm-ddThh:mm:ssTZD section as strings
            String year, month, day, hours, mins, secs, dateTime;

            Calendar cal1 = new GregorianCalendar( utcZone );

            dateTime = xmlTimeDate;

            // 19 is the length of "YYYY-MM-DDThh:mm:ss". Every field below is read at a fixed
            // offset, so a shorter string would fail inside substring.
            if ( dateTime.length() < 19 )
                throw new XmlDateInvalidException(
                    Level.WARNING,
                    "Invalid Length",
                    xmlTimeDate );

            //parse out date/time information and set the calendar time
            year  = dateTime.substring( 0, 4 );
            // The separator characters at positions 4, 7, 10, 13 and 16 are never checked; only
            // the digit fields are parsed.
            cal1.set( Calendar.YEAR, Integer.parseInt( year ) );

            month = dateTime.substring( 5, 7 );
            // Subtract 1 because Calendar.MONTH is zero-based.
            cal1.set( Calendar.MONTH, Integer.parseInt( month ) - 1 );

            day = dateTime.substring( 8, 10 );
            cal1.set( Calendar.DATE, Integer.parseInt( day) );

            hours = dateTime.substring( 11, 13 );
            cal1.set( Calendar.HOUR_OF_DAY, Integer.parseInt( hours ) );

            mins  = dateTime.substring( 14, 16 );
            cal1.set( Calendar.MINUTE, Integer.parseInt( mins ) );

            secs  = dateTime.substring( 17, 19 );
            cal1.set( Calendar.SECOND, Integer.parseInt( secs ) );

            // The calendar started at the current time, so milliseconds must be cleared.
            // Fractional seconds in the input are ignored.
            cal1.set( Calendar.MILLISECOND, 0 );

            // Compute the adjustment from the (+|-)hh:mm time zone offset, if present.
            long millisAdjust = 0;
            int pos = 0;
            boolean isNegativeTime = false;
            // The search starts at 19 so the '-' separators of the date are not read as an offset
            // sign. 'Z', or no offset at all, leaves the adjustment at 0. A '+' is looked for
            // before a '-'.
            if ( ( pos = dateTime.indexOf( '+', 19  ) ) != -1 ||
                 ( pos = dateTime.indexOf( '-', 19  ) ) != -1 )
            {
                if ( dateTime.charAt( pos ) == '-' )
                    isNegativeTime = true;

                // Hours sit at pos+1..pos+2 and minutes at pos+4..pos+5, skipping the colon. For
                // example, "-05:50" gives 5*3600000 + 50*60000 = 21,000,000 ms, negated to
                // -21,000,000. Subtracting that turns 15:20:30-05:50 into 21:10:30 UTC.
                millisAdjust +=
                    (1000 * 60 * 60 * Integer.parseInt( dateTime.substring( pos+1, pos + 3  ) ) );

                millisAdjust +=
                    (1000 * 60 * Integer.parseInt( dateTime.substring( pos + 4,  pos + 6 ) ) );

                if ( isNegativeTime )
                    millisAdjust *= -1;
            }

            //adjust the calendar time (we set utc so our calendars are still in utc)
            cal1.add(Calendar.SECOND, (int) (-millisAdjust / 1000) );

            return cal1;
        }
        catch ( NumberFormatException e)
        {
            // Only NumberFormatException is mapped here; the length check above keeps the
            // fixed-offset reads in range.
            throw new XmlDateInvalidException(
                Level.WARNING,
                "Format Error",
                xmlTimeDate );
        }
    }


    /**
     * Equality check for the XMLDateTime.
     *
     * @param xmlDate1 XMLDateTime
     * @param xmlDate2 XMLDateTime
     * @return true if both date times are null, the same instance, or have
     *         equal encoded date times.
     */
    public static boolean equals( XMLDateTime xmlDate1, XMLDateTime xmlDate2 )
    {
        // Instances are compared by encoded string, which is UTC with second precision, so
        // instants differing only in milliseconds are equal. Two invalid instances are equal,
        // since both strings are null.
        if ( null == xmlDate1 && null == xmlDate2 )
            return true;
        else
        if ( xmlDate1 == xmlDate2 )
            return true;
        else
        if ( null != xmlDate1 && null != xmlDate2 )
            return null == xmlDate1.getXmlEncodedTimeDate()
                ? null == xmlDate2.getXmlEncodedTimeDate()
                : xmlDate1.getXmlEncodedTimeDate().equals(
                    xmlDate2.getXmlEncodedTimeDate() );
        else
            return false;
    }

}
