/*
 * Holds the options for serializing XML: whether to omit the declaration, whether to indent, the
 * output charset, whether to clean up namespace declarations and whether to start at the document
 * element. Each setter returns this, so settings can be chained in any order. Defaults are
 * declaration kept, no indent, UTF-8, cleanup on and start at the document element.
 * getLoggableName and buildString read the same getters: the first gives a single comma-separated
 * line, the second an indented multi-line listing that toString uses.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.util.StringUtil;

import java.nio.charset.Charset;

public class XmlSerializationConfig implements HasBuildString, HasLoggableName
{
	private boolean m_omitDecl = false;
	private boolean m_indent = false;
	private Charset m_charset = StringUtil.UTF_8;
	
	/** @see #cleanupNamespaceDecls */
	private boolean m_cleanupNamespaceDecls = true;

	private boolean m_startAtDocumentElement = true;

	
	public XmlSerializationConfig omitDeclaration(boolean omitDecl) {
		m_omitDecl = omitDecl;
		return this;
	}
	
	public boolean isOmitDeclaration() {
		return m_omitDecl;
	}

	public XmlSerializationConfig indent(boolean indent) {
		m_indent = indent;
		return this;
	}
	
	public boolean isIndent() {
		return m_indent;
	}
	
	public XmlSerializationConfig encoding(Charset charset) {
		// A null charset falls back to UTF-8 instead of being stored, so the getEncoding().name()
		// calls below are not fed a null set here.
		m_charset = (charset != null) ? charset : StringUtil.UTF_8;
		return this;
	}
	
	public Charset getEncoding() {
		return m_charset;
	}
	
	/**
	 * Sets whether namespace declarations are to be cleaned up (<em>default</em> true).
	 *
	 * @param cleanup Determines whether to cleanup namespace declarations.
	 * @return Updated configuration.
	 */
	public XmlSerializationConfig cleanupNamespaceDecls(boolean cleanup) {
		m_cleanupNamespaceDecls = cleanup;
		return this;
	}
	
	public boolean isCleanupNamespaceDecls() {
		return m_cleanupNamespaceDecls;
	}

	public boolean isStartAtDocumentElement() {
		return m_startAtDocumentElement;
	}

	public XmlSerializationConfig startAtDocumentElement(boolean start) {
		m_startAtDocumentElement = start;
		return this;
	}

	@Override
	public String getLoggableName() {
		StringBuilder s = new StringBuilder();
		
		// Every entry but the last ends with a comma, so the line has no trailing separator.
		s.append("omit decl=").append(isOmitDeclaration()).append(',');
		s.append("indent=").append(isIndent()).append(',');
		s.append("encoding=").append(getEncoding().name()).append(',');
		s.append("cleanup ns decls=").append(isCleanupNamespaceDecls()).append(',');
		s.append("start at doc element=").append(isStartAtDocumentElement());
		
		return s.toString();
	}
	
	@Override
	public StringBuilder buildString(StringBuilder s, int indent) {
		// Writes the class header at the given indent; each option then goes one level deeper
		// (indent+1) so it nests under that header.
		StringUtil.toStringSimpleClass(s, this, indent);
		
		StringUtil.toString(s, "Omit XML declaration", isOmitDeclaration(), indent+1);
		StringUtil.toString(s, "Indent", isIndent(), indent+1);
		
		StringUtil.toString(s, "Encoding", getEncoding().name(), indent+1);
		
		StringUtil.toString(s, "Cleanup namespace declarations", isCleanupNamespaceDecls(), indent+1);
		StringUtil.toString(s, "Start at document element", isStartAtDocumentElement(), indent+1);

		return s;
	}
	
	@Override
	public final String toString() {
		// toString is final and always starts at indent 0, so subclasses can change this text only
		// through buildString.
		return buildString(new StringBuilder(), 0).toString();
	}
}
