/*
 * Holds one string value, stored as the text content of its XML element. The value is read from
 * the element's text, written back with XMLUtil.setText, and emitted to JSON as one labelled
 * value. isSensitive switches buildString to StringUtil.toStringSensitive, and equals and hashCode
 * add the value to the superclass comparison.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.ContentDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.io.IOException;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ConfigSingleValue extends XMLBase {
	/* ---------- Fields ---------- */

	private String m_value;

	/* ---------- Constructors ---------- */

	protected ConfigSingleValue(final String defaultName, final Namespace namespace)
	{
		this((String)null, defaultName, namespace);
	}

	protected ConfigSingleValue(final String value, final String defaultName, final Namespace namespace)
	{
		super(defaultName, namespace);
		setValue(value);
	}

	protected ConfigSingleValue(final ConfigSingleValue other)
	{
		super(other);
		setValue(other.getValue());
	}

	protected ConfigSingleValue(final Element element)
	{
		this(element, null, null);
	}

	protected ConfigSingleValue(final Element element, final String defaultName, final Namespace namespace)
	{
		super(element, defaultName, namespace);
		// The element's text is taken as the value without any parsing.
		setValue(XMLUtil.getText(element));
	}

	/* ---------- Properties ---------- */

	@Override
	public boolean isEmpty()
	{
		// The object counts as empty whenever StringUtil.isDefined rejects the stored value, not
		// only when the value is null.
		return !StringUtil.isDefined(getValue());
	}

	protected String getValueLabel()
	{
		return "Value";
	}

	protected boolean isSensitive()
	{
		return false;
	}

	public String getValue()
	{
		return m_value;
	}

	public void setValue(final String value)
	{
		m_value = value;
	}

	/* ---------- Methods ---------- */

	private final static ContentDefString		CONTENT_DEF_FORMAT 				= new ContentDefString();
	/**
	 * Added to the superclass's items by getValidationItems, declaring string content for this
	 * element.
	 */
	private static final Collection<? extends ValidationItem> 	VALIDATION_DEFINITIONS  = CollectionUtil.finalCollection
	(
		CONTENT_DEF_FORMAT
	);

	@Override
	public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> items)
	{
		final Collection<ValidationItem> retval = super.getValidationItems(items);
		if (null != retval)
		{
			retval.addAll(VALIDATION_DEFINITIONS);
		}
		return retval;
	}

	@Override
	public Element createElement(final Document document)
	{
		final Element retval = super.createElement(document);
		XMLUtil.setText(retval, getValue());
		return retval;
	}

	@Override
	public void toJson(final JSONHandler handler) throws IOException {
		// Writes only the label and value pair, keyed by getValueLabel, which is "Value" unless a
		// subclass overrides it.
		JSONUtils.value(handler, getValueLabel(), getValue());
	}

	@Override
	public StringBuilder buildString(final StringBuilder sb, final int indent)
	{
		final StringBuilder retval = super.buildString(sb, indent);
		// A subclass overrides isSensitive to route the value through toStringSensitive instead of
		// the plain form.
		if (isSensitive())
		{
			StringUtil.toStringSensitive(retval, getValueLabel(), getValue(), indent+1);
		}
		else
		{
			StringUtil.toString(retval, getValueLabel(), getValue(), indent+1);
		}
		return retval;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		return HashCodeUtil.hash(super.hashCode(), getValue());
	}

	@Override
	public boolean equals(final Object other)
	{
		// && binds tighter than ||, so identity returns true at once; otherwise the cast relies on
		// super.equals having returned true only for a compatible object.
		return this == other || super.equals(other) && StringUtil.areReferencesEqual(getValue(), ((ConfigSingleValue)other).getValue());
	}
}
