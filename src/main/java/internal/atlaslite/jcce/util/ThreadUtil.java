package internal.atlaslite.jcce.util;

/**
 * Utility methods for easier thread manipulation.
 *
 */
public class ThreadUtil
	{
	/**
	 * Current thread is put into sleep for given pause, milliseconds.
	 * <br><br>
	 *
	 * @param pause - Pause in mS, sleep duration. If numer is less than zero,
	 *                1 mS will be used instead.
	 *
	 * @return True if sleep finished normally, false if interrupted.
	 * 
	 * @see #blindSleep(long, int)
	 * @see Thread#sleep(long)
	 */
	public static boolean blindSleep(long pause)
		{
		return blindSleep(pause, 0);
		}
	
	/**
	 * Current thread is put into sleep for given pause, milliseconds
	 * and nanoseconds.<br><br>
	 * 
	 * Thread.sleep method parameters are verified before calling sleep for
	 * correct parameters.<br><br>
	 *
	 * @param pauseMs - Pause, sleep duration in milliseconds. If number is
	 *                  less than zero, 1 millisecond is used instead.
	 * @param pauseNano - Pause, sleep duration in nanoseconds, additional to
	 *                    number of milliseconds. This parameter is in range
	 *                    [0, 999999]. Values less than zero or greater than
	 *                    999999 are clamped to that range.
	 *
	 * @return True if sleep finished normally, false if interrupted.
	 * 
	 * @see Thread#sleep(long, int)
	 */
	public static boolean blindSleep(long pauseMs, int pauseNano)
		{
		// A negative value becomes 1 ms instead of 0. Thread.sleep would throw
		// IllegalArgumentException for a negative value.
		if (0L > pauseMs)
			{
			pauseMs = 1L;
			}
		if (0 > pauseNano)
			{
			pauseNano = 0;
			}
		else
			{
			// Thread.sleep accepts a nanosecond part only in the range 0 to 999999, so the value
			// is clamped to that range.
			if (999999 < pauseNano)
				{
				pauseNano = 999999;
				}
			}
		
		try
			{
			Thread.sleep(pauseMs, pauseNano);
			return true;
			}
		catch (Exception e)
			{
			// All exceptions are caught, not only interruption, and the interrupt flag is not
			// restored here.
			return false;
			}
		}
	}
