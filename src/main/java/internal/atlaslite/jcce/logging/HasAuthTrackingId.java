/*
 * Supplies a single string identifier through getAuthTrackingId.
 */
package internal.atlaslite.jcce.logging;

public interface HasAuthTrackingId
{
	String getAuthTrackingId( );
}
