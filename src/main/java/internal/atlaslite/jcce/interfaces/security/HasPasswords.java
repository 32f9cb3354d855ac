package internal.atlaslite.jcce.interfaces.security;

/**
 * This interface represents a class that has the ability to resolve indirect external passwords by assigned name
 * references.
 */
public interface HasPasswords
{
    /**
     * Obtains a password that is assigned to a given indirect name reference.
     *
     * @param name The assigned name.
     *
     * @return The resolved password-- null if no password was assigned or resolved for the name.
     */
    char[] getPassword(String name);
}
