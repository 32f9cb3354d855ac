/*
 * Configures a pluggable component identified by a Java class name, adding an enabled flag and
 * that class name to a named-values element. The class name is read from the javaClass attribute,
 * falling back to javaClassName, and validation requires exactly one of the two, while output
 * always writes javaClass. Validation runs only while the plugin is enabled, and afterwards its
 * messages go to ConfigUtil.disableIfError. The enabled state is held in an XmlHasIsEnabledImpl
 * helper, which is built from the element and appended to the output element.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.RuleOneAndOnlyOneAttribute;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ConfigPlugin extends ConfigHasNamedValues implements ExecutableConfig {

	protected static final String ATTR_JAVA_CLASS 			= "javaClass";
	protected static final String ATTR_JAVA_CLASSNAME 		= "javaClassName";

	/**
	 * A MessageFormat pattern with four arguments, where {2} is the Java class name and {3} is the
	 * error text.
	 */
	protected final static String BAD_CLASS_MSG = "{0} {1} the Java classname specified ({2}) resulted in the following error: {3}";
	/**
	 * Sets the lookup order for getClassNameValue: javaClass first, then javaClassName.
	 */
	private static final String[] CLASS_NAME_ATTRS 		= new String[] { ATTR_JAVA_CLASS, ATTR_JAVA_CLASSNAME };

	private final XmlHasIsEnabledImpl 			m_isEnabledImpl;
	private final String 						m_javaClass;

	protected ConfigPlugin(final String name, final String defaultName, final String javaClass, final String altName, final Namespace namespace)
	{
		super(name, defaultName, altName, namespace);
		// New plugins start enabled because of the true argument.
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
		m_javaClass = javaClass;
	}

	protected ConfigPlugin(final ConfigPlugin other)
	{
		this(null, other);
	}

	protected ConfigPlugin(final String name, final ConfigPlugin other)
	{
		super(name, other);
		// The enabled state is copied from other's helper, and the class-name string is shared.
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, other.getIsEnabledImpl());
		m_javaClass = other.getJavaClass();
	}

	protected ConfigPlugin(final Element element)
	{
		this(element, null);
	}

	protected ConfigPlugin(final Element element, final Properties properties)
	{
		this(element, null, null, properties);
	}

	protected ConfigPlugin(final Element element, final String defaultName, final Namespace namespace, final Properties properties)
	{
		super(element, defaultName, namespace, properties);
		// The enabled state is read from the element, defaulting to true when absent.
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
		m_javaClass = getClassNameValue(element);
	}

	/* ---------- Properties ---------- */

	protected XmlHasIsEnabledImpl getIsEnabledImpl()
	{
		return m_isEnabledImpl;
	}

	@Override
	public boolean isEnabled()
	{
		return getIsEnabledImpl().isEnabled();
	}

	public void setEnabled(final boolean value)
	{
		getIsEnabledImpl().setEnabled(value);
	}

	/* ---------- Methods ---------- */

	protected static String getClassNameValue(final Element element)
	{
		// Returns the first of the two attributes present in the null namespace. Example: an
		// element with javaClass="a.B" and javaClassName="c.D" yields "a.B", one with only
		// javaClassName yields "c.D", and one with neither yields null, which validate then
		// reports.
		for (final String attrName : CLASS_NAME_ATTRS)
		{
			final String retval = XMLUtil.getAttributeNS(element, Namespace.NULL, attrName);
			if (retval != null)
			{
				return retval;
			}
		}
		return null;
	}

	private static final AttrDefString       		ATTR_DEF_JAVA_CLASS			= new AttrDefString(ConfigPlugin.ATTR_JAVA_CLASS);
	private static final AttrDefString       		ATTR_DEF_JAVA_CLASSNAME		= new AttrDefString(ConfigPlugin.ATTR_JAVA_CLASSNAME);
    /**
     * Requires exactly one of the two class-name attributes to be present.
     */
    private static final RuleOneAndOnlyOneAttribute	RULE_JAVA_CLASS_NAMES 		= new RuleOneAndOnlyOneAttribute(CollectionUtil.finalCollection(ATTR_DEF_JAVA_CLASS, ATTR_DEF_JAVA_CLASSNAME));

	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection
	(
		ATTR_DEF_ENABLED_DEFAULT_TRUE,
		ATTR_DEF_JAVA_CLASS,
		ATTR_DEF_JAVA_CLASSNAME,
		RULE_JAVA_CLASS_NAMES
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
	public void validate(final ValidationMessages messages)
	{
		// A disabled plugin skips validation entirely, including the superclass checks.
		if (isEnabled())
		{
			// Messages added in this block go to msgs, which is tied to this entity through
			// pushEntityContext and closed by try-with-resources.
			try (ValidationMessages msgs = messages.pushEntityContext(this))
			{
				super.validate(msgs);

				if (!StringUtil.isDefined(getJavaClass()))
				{
					// The message names getPreferredJavaClassnameAttr, so it mentions javaClass
					// even when the input used javaClassName.
					msgs.addError(MessageFormat.format(MISSING_ATTR_MSG, getPreferredJavaClassnameAttr()));
				}

				// Called last so it sees errors from both the superclass and the class-name check.
				ConfigUtil.disableIfError(this, msgs);
			}
		}
	}

	@Override
	public String getJavaClass()
	{
		return m_javaClass;
	}

	/**
	 * The attribute name used both on output and in the missing-attribute message; an override
	 * changes both.
	 */
	public String getPreferredJavaClassnameAttr()
	{
		return ATTR_JAVA_CLASS;
	}

	@Override
	public Element createElement(final Document document)
	{
		final Element retval = super.createElement(document);
		getIsEnabledImpl().append(retval);
		// Written under the preferred name only, so input that used javaClassName is written back
		// as javaClass.
		XMLUtil.setAttributeNS(retval, Namespace.NULL, getPreferredJavaClassnameAttr(), getJavaClass());
		return retval;
	}

	@Override
	public StringBuilder buildString(final StringBuilder sb, final int indent)
	{
		final StringBuilder retval = super.buildString(sb, indent);
		StringUtil.toString(retval, getIsEnabledImpl(), indent+1);
		StringUtil.toString(retval, "Java class", getJavaClass(), indent+1);
		return  retval;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Combines the same two properties that equals compares, the class name and the enabled
		// flag, on top of the superclass hash.
		return HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(), getJavaClass()), isEnabled());
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object other)
	{
		if (this == other)
		{
			return true;
		}
		if (!super.equals(other))
		{
			return false;
		}
		if (other instanceof ConfigPlugin)
		{
			final ConfigPlugin temp = (ConfigPlugin)other;
			// Reached only after super.equals has passed, so this adds the enabled flag and the
			// class name to the superclass comparison.
			return isEnabled() == temp.isEnabled() && StringUtil.areReferencesEqual(getJavaClass(), temp.getJavaClass());
		}
		return false;
	}
}
