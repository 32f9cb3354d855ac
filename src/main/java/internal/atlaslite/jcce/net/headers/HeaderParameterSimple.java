package internal.atlaslite.jcce.net.headers;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Comparator;

/**
 * Simple name-value parameter
 * 
 * @see HttpHeaderParamsBase
 */
public class HeaderParameterSimple implements HasBuildString {
	/** Comparator to compare parameters based on order index */
	public static final Comparator<? super HeaderParameterSimple> ORDER_COMPARATOR = new Comparator<HeaderParameterSimple>() {
		@Override
		public int compare(HeaderParameterSimple v1, HeaderParameterSimple v2) {
			// Subtraction is only sound while orders stay small and non-negative, as the
			// sequential indexes from nextParameterIndex are.
			return v1.getOrder() - v2.getOrder();
		}
	};
	
	private final String m_name, m_value;
	
	private final int m_order;
	
	/**
	 * Constructor
	 * @param name String name
	 * @param value String value
	 * @param order int order index
	 */
	public HeaderParameterSimple(String name, String value, int order) {
		// Empty names are rejected so a builder can index the last character of a name without a
		// bounds check.
		if (!StringUtil.isDefined(name)) {
			throw new IllegalArgumentException("Parameter name may not be null or empty");
		} else if (value == null) {
			throw new IllegalArgumentException("Parameter value may not be null");
		}
		m_name  = name;
		m_value = value;
		m_order = order;
	}

	/** @return String name */
	public String getName() { return m_name; }
	
	/** @return String value */
	public String getValue() { return m_value; }

	/** @return int order index */
	public int getOrder() { return m_order; }
	
	@Override
	public StringBuilder buildString(StringBuilder builder, int indent) {
		builder.append(getName());
		builder.append('=');
		HttpHeader.appendValue(builder, getValue());
		return builder;
	}

	/**
	 * Final so subclasses change output only through buildString.
	 */
	@Override
	public final String toString() { return buildString(new StringBuilder(), 0).toString(); }
}
