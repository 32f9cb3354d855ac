/*
 * Lets an object judge whether a given message builder is loggable.
 */
package internal.atlaslite.jcce.logging;

public interface HasIsLoggable
{
	public boolean isLoggable( LogMessageBuilder logMsgBuilder );
}
