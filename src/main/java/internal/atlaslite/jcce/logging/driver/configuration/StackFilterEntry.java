/*
 * Exposes the package, class and method names of one entry that a StackFilter is applied to.
 */
package internal.atlaslite.jcce.logging.driver.configuration;

public interface StackFilterEntry
    {public String getPackageName();

    public String getClassName();

    public String getMethodName();}
