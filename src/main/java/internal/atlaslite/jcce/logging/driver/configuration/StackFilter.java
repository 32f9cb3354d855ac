/*
 * Narrows Filter to entries that name a package, class and method.
 */
package internal.atlaslite.jcce.logging.driver.configuration;

public interface StackFilter extends Filter<StackFilterEntry>
    {
    }
