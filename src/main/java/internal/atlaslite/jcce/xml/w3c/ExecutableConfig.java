package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.markup.Markupable;
import internal.atlaslite.jcce.validation.HasValidation;

/**
 * Interface for an entity that can be "executed", i.e. it may
 * be triggered by an application.  This is primarily a semantic
 * interface; it does not enforce any particular method of execution.
 * <p>
 * Inheriting instances are capable of being marked up to display
 * potentially nested / embedded structures (e.g. when displaying plain text
 * descriptions or values resulting from processing).
 * <p>
 * Inheriting instances may be marked as being either respectively
 * enabled or disabled.
 *
 */
public interface ExecutableConfig
extends HasIsEnabled, HasId, HasDisplayName, HasValidation, HasBuildString, CanAppend, HasLoggableName, Markupable
{
    /**
     * Return the java class name from which we can construct an instance.
     *
     * @return The class name.  The result may be {@code null}.
     */
    public String getJavaClass();
}
