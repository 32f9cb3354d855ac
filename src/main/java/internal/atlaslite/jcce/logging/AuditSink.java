package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import java.util.logging.Level;

/**
 * Implementing classes must handle audit events.
 */
public interface AuditSink {

    /**
     * Determine whether an event represented by an XDAS taxonomy with a given
     * log level is auditable.
     *
     * @param taxonomy XDAS Taxonomy
     * @param level log level
     * @return {@code true} if auditable, {@code false} if not
     */
    boolean isAuditable(XdasTaxonomy taxonomy, Level level);

    /**
     * Audit an event represented by an {@link AuditEvent} instance.
     *
     * @param event audit event
     */
    void audit(AuditEvent event);

}
