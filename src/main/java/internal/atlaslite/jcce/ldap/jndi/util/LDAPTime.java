package internal.atlaslite.jcce.ldap.jndi.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class LDAPTime {
	public static final TimeZone utcZone = new SimpleTimeZone(0, "UTC"); //$NON-NLS-1$

	/**
	 * Retrieve time as an LDAP time string.
	 *
	 * @param time
	 *           supplied time
	 * @return string in LDAP time format
	 * @see #getTime(Date)
	 */
	public static String getTime(long time) {
		return getTime(new Date(time));
	}

	/**
	 * Convert date to an LDAP time string.
	 *
	 * @param date
	 *           supplied date
	 * @return string in LDAP time format
	 * @see #getTime(Calendar)
	 */
	public static String getTime(Date date)
	{
		// The calendar is in UTC so the trailing "Z" written by getTime(Calendar) is accurate.
		final Calendar cld = Calendar.getInstance(utcZone);
		cld.setTime(date);
		return getTime(cld);
	}
	
	/**
	 * Parses generalized time (yyyyMMddHHmm[ss]) or two-digit-year forms (yyMMddHHmm[ss]),
	 * optional fractional seconds, then "Z" or a +/-hhmm offset; input with no zone marker is read
	 * in the default local zone.
	 */
	public static Calendar getTime(String lst) throws Exception
	{
		try
		{
			int secIdx;
			int gmtIdx;
			int encIdx;
			int zIdx;
			int endIdx;
			Calendar time;
			String data;
			
			/* look for fractional seconds */
			secIdx = lst.indexOf(".");
			/* look for positive offset */
			gmtIdx = lst.indexOf("+");
			/* look for negative offset */
			encIdx = lst.indexOf("-");
			/* look for implied gmt designator */
			zIdx = lst.indexOf("Z");
			
			/* if fractional seconds present data ends there
				*/
			endIdx = lst.length();
			// The fixed date part ends at the first of '.', '+', '-' or 'Z' checked in that order;
			// fractional seconds come before any zone marker.
			if (-1 != secIdx)
				endIdx = secIdx;
			/* otherwise, if date has a positive offset data ends
				* there
				*/
			else if (-1 != gmtIdx)
				endIdx = gmtIdx;
			/* or, if date has a negative offset data ends there
				*/
			else if (-1 != encIdx)
				endIdx = encIdx;
			
			/* else, get ldap 'Z' designator index
				*/
			else if (-1 != zIdx)
				endIdx = zIdx;

			/* create appropriate time container
				*/
			if (-1 == gmtIdx
				&& -1 == encIdx
				&& -1 == zIdx)
				time = new GregorianCalendar();
			else
				time = new GregorianCalendar(utcZone);

			/* process fixed portion of date
				*/
			data = lst.substring(0,endIdx);
			// Only lengths 14, 12 and 10 are accepted; any other length is rejected.
			endIdx = data.length();
			if (14 == endIdx)
			{
				time.set(Calendar.YEAR,
					Integer.parseInt(data.substring(0,4)));
				
				time.set(Calendar.MONTH,
					Integer.parseInt(data.substring(4,6))-1);

				time.set(Calendar.DAY_OF_MONTH,
						 Integer.parseInt(data.substring(6,8)));
				
				time.set(Calendar.HOUR_OF_DAY,
						 Integer.parseInt(data.substring(8,10)));
				
				time.set(Calendar.MINUTE,
						 Integer.parseInt(data.substring(10,12)));
				
				time.set(Calendar.SECOND,
						 Integer.parseInt(data.substring(12,14)));
			}
			else if (10 == endIdx
					|| 12 == endIdx)
			{
				// Two-digit years follow the UTCTime rule: 50-99 map to 19xx, 00-49 to 20xx.
				int yy = Integer.parseInt(data.substring(0,2));
				time.set(Calendar.YEAR,
					yy < 50 ? 2000 + yy : 1900 + yy);
				
				time.set(Calendar.MONTH,
					Integer.parseInt(data.substring(2,4))-1);

				time.set(Calendar.DAY_OF_MONTH,
						 Integer.parseInt(data.substring(4,6)));
				
				time.set(Calendar.HOUR_OF_DAY,
						 Integer.parseInt(data.substring(6,8)));
				
				time.set(Calendar.MINUTE,
						 Integer.parseInt(data.substring(8,10)));

				if (12 == endIdx)
					time.set(Calendar.SECOND,
						 Integer.parseInt(data.substring(10,12)));
			}
			else
				throw new Exception("Unrecognized LDAP date/time Format.");

			/* check to see if fractional seconds present
				*/
			data = null;
			if (-1 != secIdx
				&& -1 == gmtIdx
				&& -1 == encIdx
				&& -1 != zIdx)
				data = lst.substring(secIdx+1,zIdx);
			else if (-1 != secIdx
				&& -1 != gmtIdx
				&& -1 == encIdx)
				data = lst.substring(secIdx+1,gmtIdx);
			else if (-1 != secIdx
				&& -1 == gmtIdx
				&& -1 != encIdx)
				data = lst.substring(secIdx+1,encIdx);
			else if (-1 != secIdx
				&& -1 == gmtIdx
				&& -1 == encIdx
				&& -1 == zIdx)
			{
				data = lst.substring(secIdx+1).trim();
				if (0 == data.length())
					data = null;
			}
			if (null != data)
			{
				// Fraction digits are scaled to milliseconds by position: ".5" gives 500, ".25" gives
				// 250, ".123" stays 123, ".05" gives 50; digits beyond the third are dropped.
				endIdx = Integer.parseInt((data + "00").substring(0, 3));
				time.set(Calendar.MILLISECOND, endIdx);
			}
			else
				time.set(Calendar.MILLISECOND, 0);

			/* check for gmt offset
				*/
			if (-1 != gmtIdx
				|| -1 != encIdx)
			{
				if (-1 != encIdx)
					endIdx = encIdx;
				else
					endIdx = gmtIdx;
				// The offset must be exactly four digits after the sign, e.g. "+0130" yields 1
				// hour 30 minutes.
				data = lst.substring(endIdx+1);
				if (4 != data.length())
					throw new Exception("Invalid time zone offset in date time string.");
				int hr = Integer.parseInt(data.substring(0,2));
				int min = Integer.parseInt(data.substring(2,4));
				if (-1 == encIdx)
				{
					// Hours and minutes are subtracted from the UTC calendar, so for "-0500" the
					// stored instant moves five hours forward.
					hr *= -1;
					min *= -1;
				}
				time.add(Calendar.HOUR_OF_DAY, hr);
				time.add(Calendar.MINUTE, min);
			}

			return time;
		}
		catch (NumberFormatException nfx)
		{
			// Non-numeric fields surface as a generic Exception rather than NumberFormatException.
			throw new Exception("Invalid data format.");
		}
	}

	/**
	 * Convert date in Calendar object to an LDAP time string.
	 *
	 * @param cld
	 *           supplied date
	 * @return string in LDAP time format
	 */
	public static String getTime(Calendar cld) {
		// Formats as yyyyMMddHHmmssZ in the calendar's own zone; no conversion to UTC happens
		// here, so callers must supply a UTC calendar for the "Z" to be true.
		int tmp;
		StringBuilder tme = new StringBuilder();

		tme.append(Integer.toString(cld.get(Calendar.YEAR)));

		tmp = cld.get(Calendar.MONTH);
		// MONTH is zero-based, so 8 (September) still needs padding before adding one to print
		// "09".
		if (tmp < 9)
			tme.append("0");
		tme.append(Integer.toString(tmp + 1));

		tmp = cld.get(Calendar.DAY_OF_MONTH);
		if (tmp < 10)
			tme.append("0");
		tme.append(Integer.toString(tmp));

		tmp = cld.get(Calendar.HOUR_OF_DAY);
		if (tmp < 10)
			tme.append("0");
		tme.append(Integer.toString(tmp));

		tmp = cld.get(Calendar.MINUTE);
		if (tmp < 10)
			tme.append("0");
		tme.append(Integer.toString(tmp));

		tmp = cld.get(Calendar.SECOND);
		if (tmp < 10)
			tme.append("0");
		tme.append(Integer.toString(tmp));

		tme.append("Z");

		return tme.toString();
	}
}
