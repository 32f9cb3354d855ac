/*
 * Pairs a log field with a value, and offers a static check that a value fits a field's metadata.
 */
package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadata;

public class LogEntryFieldEntry
{
	private IField			m_eFieldSpecifier;
	private Object			m_oValue;


	public LogEntryFieldEntry( IField eField, Object oValue )
	{
		m_eFieldSpecifier = eField;
		m_oValue = oValue;
	}

	public IField getFieldSpecifier()
	{
		return m_eFieldSpecifier;
	}

	public Object getValue()
	{
		return m_oValue;
	}

	/**
	 * True only when the field and its metadata are non-null and castValue accepts the value; a
	 * null along the way or a ClassCastException gives false.
	 */
	public static boolean validateValue( IField field, Object value )
	{
		if ( null != field )
		{
			FieldMetadata fieldMetadata = field.getMetadata();
			if ( null != fieldMetadata )
			{
				try
				{
					fieldMetadata.castValue(value);
					return true;
				}
				catch ( ClassCastException cce )
				{
					return false;
				}
			}
		}
		return false;
	}

}
