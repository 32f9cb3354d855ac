package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.logging.entry.IField;

import java.util.Map;

/**
 * Holds one log entry's field values.
 */
public interface LogDataStorage
{
	/**
	 * Return the values stored for this log entry, keyed by field.
	 */
	Map<IField,Object> getValues( );


	/**
	 * Fills this storage from the values of another storage.
	 */
	void copyFrom( LogDataStorage logData );


}
