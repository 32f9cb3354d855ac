package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Factory to provide specialized AuditEventFilter instances.
 */
public abstract class AuditEventFilterFactory {

    // Shared filters allowing all or no events
    private static final AuditEventFilter ALLOW_ALL = new AllowAllFilter();
    /**
     * Both shared filters keep no state, so handing out the same instance to every caller is
     * harmless.
     */
    private static final AuditEventFilter ALLOW_NONE = new AllowNoneFilter();

    /**
     * Get the shared AuditEventFilter instance that allows all audit events.
     * @return {@link AuditEventFilter}
     */
    public static AuditEventFilter newAllowAllFilter() {
        return ALLOW_ALL;
    }

    /**
     * Get the shared AuditEventFilter instance that does not allow any audit
     * events.
     * @return {@link AuditEventFilter}
     */
    public static AuditEventFilter newAllowNoneFilter() {
        return ALLOW_NONE;
    }

    /**
     * Create a new AuditEventFilter using the requested includes.
     * @param includes audit events to include
     * @return new {@link AuditEventFilter}
     */
    public static AuditEventFilter newIncludeFilter(
        Collection<? extends XdasTaxonomy> includes) {
        // An include filter with nothing to include would reject every event, so the shared
        // allow-none filter is returned instead.
        if (includes == null || includes.isEmpty()) {
            return newAllowNoneFilter();
        }
        return new IncludeFilter(includes);
    }

    /**
     * Create a new AuditEventFilter using the requested includes.
     * @param includes audit events to include
     * @return new {@link AuditEventFilter}
     */
    public static AuditEventFilter newIncludeFilter(
        XdasTaxonomy... includes) {
        // Only a null array short-circuits; an empty varargs call still builds an IncludeFilter,
        // which rejects everything in the same way.
        if (includes == null) {
            return newAllowNoneFilter();
        }
        return new IncludeFilter(Arrays.asList(includes));
    }

    /**
     * Create a new AuditEventFilter using the requested excludes.
     * @param excludes audit events to exclude
     * @return new {@link AuditEventFilter}
     */
    public static AuditEventFilter newExcludeFilter(
        Collection<? extends XdasTaxonomy> excludes) {
        // Excluding nothing allows everything, so the shared allow-all filter is returned.
        if (excludes == null || excludes.isEmpty()) {
            return newAllowAllFilter();
        }
        return new ExcludeFilter(excludes);
    }

    /**
     * Create a new AuditEventFilter using the requested excludes.
     * @param excludes audit events to exclude
     * @return new {@link AuditEventFilter}
     */
    public static AuditEventFilter newExcludeFilter(
        XdasTaxonomy... excludes) {
        // Only a null array short-circuits; an empty varargs call builds an ExcludeFilter that
        // allows every event.
        if (excludes == null) {
            return newAllowAllFilter();
        }
        return new ExcludeFilter(Arrays.asList(excludes));
    }

    private static class ExcludeFilter implements AuditEventFilter {

        private final Set<XdasTaxonomy> filter;

        ExcludeFilter(Collection<? extends XdasTaxonomy> filter) {
            // The input is copied into a HashSet, so later changes to the caller's collection do
            // not affect the filter; lookups depend on XdasTaxonomy equals and hashCode.
            this.filter = new HashSet<XdasTaxonomy>(filter);
        }

        @Override
        public boolean isEnabled(XdasTaxonomy taxonomy) {
            return !filter.contains(taxonomy);
        }
    }

    private static class IncludeFilter implements AuditEventFilter {

        private final Set<XdasTaxonomy> filter;

        IncludeFilter(Collection<? extends XdasTaxonomy> filter) {
            // The input is copied into a HashSet, so later changes to the caller's collection do
            // not affect the filter; lookups depend on XdasTaxonomy equals and hashCode.
            this.filter = new HashSet<XdasTaxonomy>(filter);
        }

        @Override
        public boolean isEnabled(XdasTaxonomy taxonomy) {
            return filter.contains(taxonomy);
        }
    }

    private static class AllowAllFilter implements AuditEventFilter {

        @Override
        public boolean isEnabled(XdasTaxonomy taxonomy) {
            return true;
        }
    }

    private static class AllowNoneFilter implements AuditEventFilter {

        @Override
        public boolean isEnabled(XdasTaxonomy taxonomy) {
            return false;
        }
    }
}
