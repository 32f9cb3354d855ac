package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.xdas.XdasTaxonomy;

/**
 * Implementing classes filter (allowing or prohibiting) XDAS Taxonomy derived
 * audit events.
 */
public interface AuditEventFilter {

    /**
     * Test to decide whether an audit event is filtered (not allowed) or
     * permitted (allowed).
     *
     * @param taxonomy XDAS taxonomy
     * @return {@code true} if allowed (i.e., permitted), {@code false} if
     *         filtered (i.e., prohibited)
     */
    boolean isEnabled(XdasTaxonomy taxonomy);

}
