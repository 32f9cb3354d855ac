package internal.atlaslite.jcce.net.headers;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * HTTP header base with simple name-value parameters.
 *
 * @param <T> HeaderParameterSimple or subclass
 */
public abstract class HttpHeaderParamsBase<T extends HeaderParameterSimple> extends HttpHeader {
	/**
	 * Case-insensitive keys make "Charset" and "charset" the same parameter; a later put replaces
	 * the earlier one.
	 */
	private final Map<String, T> m_parameters = new TreeMap<>(StringUtil.CASE_IGNORE_COMPARATOR);
	private final char m_paramDelimiter;
	/**
	 * Counts every parameter created, including replaced ones, so order values may have gaps.
	 */
	private int m_parameterIndex;
	
	protected HttpHeaderParamsBase(char paramDelimiter) {
		m_paramDelimiter = paramDelimiter;
	}
	
	/**
	 * Get the map of parameters associated with the header.
	 * @return Map of parameters
	 */
	protected Map<String, T> getParameters() { return m_parameters; }
		
	/**
	 * Get the delimiter used between parameters
	 * @return char
	 */
	protected char getParamDelim() { return m_paramDelimiter; }
	
	/**
	 * Get the next header parameter index.
	 * <br>
	 * This index indicates the order in which the parameters were added, that is,
	 *  the first added parameter has index 0, the next has index 1, etc.
	 * 
	 * @return int
	 */
	protected int nextParameterIndex() { return m_parameterIndex++; }
	
	/**
	 * Create a simple parameter.
	 * @param name String name
	 * @param value String value
	 * @param order int sequence index
	 * @return T parameter
	 */
	protected abstract T newSimpleParameter(String name, String value, int order); 
	
	/**
	 * Get the named parameter class instance.
	 * @param name String name
	 * @return T parameter, null if no parameter exists
	 *   using the named search
	 */
	public T getParamValue(String name) {
		// Lookup ignores case because of the map comparator.
		return getParameters().get(name);
	}
	
	/**
	 * Add a new parameter
	 * @param name String parameter name
	 * @param value String parameter value
	 */
	public void addParameter(String name, String value) {
		putParameter(newSimpleParameter(name, value, nextParameterIndex()));
	}
	
	/**
	 * Keyed by the parameter's own name, which for extended parameters may carry the trailing '*'.
	 */
	protected void putParameter(T param) {
		getParameters().put(param.getName(), param);
	}
	
	/**
	 * Top-level parser which scans one or more header parameters into the parameters list
	 *  associated with the header value.
	 * 
	 * @param scan ScanState defining header value content being scanned
	 * @param tmp StringBuilder to use as a scratch buffer
	 * @throws IllegalArgumentException if there was a problem scanning
	 *   the parameter tokens/values
	 * 
	 * @see #addParameter(String, String)
	 */
	protected void scanNvpParams(ScanState scan, StringBuilder tmp) {
		do {
			scanLinearWhitespace(scan);
			String name = scanToken(scan, tmp);
			if (!StringUtil.isDefined(name)) {
				throw new IllegalArgumentException("Missing parameter name");
			}
			scanLinearWhitespace(scan);
			// A name at the end of input, as in "a; b", makes this throw
			// StringIndexOutOfBoundsException rather than IllegalArgumentException.
			char c = scan.getInput().charAt(scan.getIndex());
			if (c != NVP_DELIM) {
				throw new IllegalArgumentException("Expected '" + NVP_DELIM + "'; got '" + c + "'");
			}
			scan.incIndex();
			scanLinearWhitespace(scan);
			String value = scanValue(scan, tmp);
			if (value == null) {
				// A value of neither token nor quote characters is stored as "" rather than
				// rejected.
				value = "";
			}
			addParameter(name, value);
			scanLinearWhitespace(scan);
	        // A trailing delimiter such as "a=1;" ends the loop because the index then reaches the
	        // end.
	        if (scan.getIndex() < scan.getInput().length()) {
	            c = scan.getInput().charAt(scan.getIndex());
	            if (c != getParamDelim()) {
					throw new IllegalArgumentException("Expected '" + getParamDelim() + "'; got '" + c + "'");
	            }
	            scan.incIndex();
	        }
		} while ((scan.getIndex() < scan.getInput().length()));
	}
	
    @Override
    public StringBuilder buildString(StringBuilder out, int indent) {
		if (!CollectionUtil.isEmpty(getParameters())) {
			// The delimiter precedes the first parameter because the header text before it is
			// written by the subclass.
			out.append(getParamDelim()).append(' ');
			// A single parameter skips the copy and sort.
			if (getParameters().size() == 1) {
				CollectionUtil.getFirst(m_parameters.values()).buildString(out, 0);
			} else {
				List<HeaderParameterSimple> params = new ArrayList<>(getParameters().values());
				// The map is ordered by name, so parameters are re-sorted by insertion order to
				// write them as added.
				params.sort(HeaderParameterRFC8187.ORDER_COMPARATOR);
				boolean first = true;
				for (HeaderParameterSimple param : params) {
					if (!first) {
						out.append(getParamDelim()).append(' ');
					}
					param.buildString(out, 0);
					first = false;
				}
			}
		}
        return out;
    }
}
