/*
 * Builds LDAP audit events by wrapping a logging AuditEvent. The constructor sets the taxonomy,
 * level and name, and chainable setters then fill in the outcome, target, attributes, description,
 * service and exception. Setters given null, or in some cases empty input, leave the wrapped event
 * unchanged; the only exception is the target name in setTargetData. getAudit hands out the
 * wrapped event itself, so changes made through this class show up in it.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.AuditEvent;
import internal.atlaslite.jcce.logging.LogEntryFactory;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.TcpUtil;
import internal.atlaslite.jcce.xdas.XdasOutcome;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;

/**
 * Decorator for an audit event.
 *
 */
public class JNDIAuditEvent implements HasBuildString {
  /**
   * The wrapped event, created once in the constructor; every setter writes to it.
   */
  private final AuditEvent m_audit;

  public static final String KEY_EVENT_NAME = "EventName";
  public static final String KEY_EVENT_DESCRIPTION = "EventDescription";
  public static final String KEY_TARGET_HOST_NAME = "TargetHostName";
  public static final String KEY_TARGET_HOST_DOMAIN = "TargetHostDomain";
  public static final String KEY_TARGET_HOST_ADDR = "TargetHostAddress";
  public static final String KEY_TARGET_PORT = "TargetPort";
  public static final String KEY_TARGET_SERVICE_NAME = "TargetServiceName";
  public static final String KEY_TARGET_SERVICE_COMPONENT = "TargetServiceComponent";
  public static final String KEY_PROTOCOL = "Protocol";

  public static final String KEY_TARGET_NAME = "TargetName";
  public static final String KEY_TARGET_ATTRS = "TargetAttributes";

  /**
   * Numeric identifiers for five audit cases, numbered 0 to 4.
   */
  public static final int ID_AUDIT_INTRUDER_LOCKOUT = 0;
  public static final int ID_AUDIT_USERSTORE_CONNECTION_LOST = 1;
  public static final int ID_AUDIT_USERSTORE_CONNECTION_REESTABLISHED = 2;
  public static final int ID_AUDIT_USERSTORE_CONNECTION_ESTABLISHED = 3;
  public static final int ID_AUDIT_USERSTORE_CONNECTION_CLOSED = 4;

  @SuppressWarnings("boxing")
  public JNDIAuditEvent(final String name, final XdasTaxonomy taxonomy,
      final Level level) {
    super();
    // The event's source set holds just one name, this class's fully qualified name, so a subclass
    // reports its own name here.
    m_audit = LogEntryFactory.newAuditEvent(taxonomy, Collections
        .singleton(this.getClass().getName()), level);
    // The log data takes an "LDAP" prefix: a name of "Bind" becomes "LDAPBind", while the event
    // name stays "Bind".
    m_audit.eventName(name).eventLogData("LDAP" + name);
  }

  public AuditEvent getAudit() {
    return m_audit;
  }

  public XdasTaxonomy getTaxonomy() {
    return m_audit.getXdasTaxonomy();
  }

  public Level getLevel() {
    return m_audit.getLevel();
  }

  public JNDIAuditEvent setOutcome(final XdasOutcome outcome) {
    m_audit.setXdasOutcome(outcome);
    return this;
  }

  public JNDIAuditEvent setLevel(final Level level) {
    m_audit.setLevel(level);

    return this;
  }

  @SuppressWarnings("boxing")
  public JNDIAuditEvent setTargetData(final String targetUrl,
      final String targetUserName) {
    // A null URL skips protocol, host and port. The target name is still set on the next lines,
    // even when the name itself is null.
    if (null != targetUrl) {
      final GenericURI uri = new GenericURI(targetUrl);
      m_audit.setProtocolName(uri.getScheme());
      m_audit.setTargetHostOrAddress(uri.getHost());
      // TcpUtil works out the audited port from both the scheme and the port parsed from the URL.
      m_audit.setTargetPort(TcpUtil.getPort(uri.getScheme(), uri.getPort()));
    }

    m_audit.setTargetName(targetUserName);

    return this;
  }

  public JNDIAuditEvent setTargetAttrNames(final String attrNames) {
    if (StringUtil.isDefined(attrNames)) {
      m_audit.setTargetAttributeName(attrNames);
    }

    return this;
  }

  /**
   * Joins the names into one string with StringUtil.toSingleString, then hands it to the String
   * overload. That overload drops the result if it is not defined, so an empty collection leaves
   * the event unchanged.
   */
  public JNDIAuditEvent setTargetAttrNames(
      final Collection<? extends String> attrNames) {
    if (!CollectionUtil.isEmpty(attrNames)) {
      return this.setTargetAttrNames(StringUtil.toSingleString(attrNames));
    }

    return this;
  }

  public JNDIAuditEvent setTargetAttrs(
      final Collection<? extends Map.Entry<? extends String, ?>> targetAttrs) {
    if (!CollectionUtil.isEmpty(targetAttrs)) {
      // Only the keys are kept; the entry values are never written to the audit event.
      final Collection<String> names = new ArrayList<String>(targetAttrs.size());
      for (final Map.Entry<? extends String, ?> attr : targetAttrs) {
        names.add(attr.getKey());
      }
      return this.setTargetAttrNames(names);
    }

    return this;
  }

  public JNDIAuditEvent setDescription(final String description) {
    if (null != description) {
      m_audit.setEventDescription(description);
    }

    return this;
  }

  public JNDIAuditEvent setTargetServiceName(final String val) {
    if (null != val) {
      m_audit.setTargetSvcName(val);
    }

    return this;
  }

  public JNDIAuditEvent setTargetServiceComponent(final String val) {
    if (null != val) {
      m_audit.setTargetSvcComp(val);
    }

    return this;
  }

  public JNDIAuditEvent setException(final Throwable e) {
    if (null != e) {
      m_audit.exception(e);
    }

    return this;
  }

  @Override
  public StringBuilder buildString(final StringBuilder sb,
      final int indentLevel) {
    StringUtil.toStringSimpleClass(sb, this, indentLevel);
    // The wrapped event is printed one indent level deeper, beneath this class's own line.
    StringUtil.toString(sb, "Entry", m_audit, indentLevel + 1);

    return sb;
  }

}
