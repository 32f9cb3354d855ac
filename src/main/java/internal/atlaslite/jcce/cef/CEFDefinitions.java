package internal.atlaslite.jcce.cef;

/**
 * Defines global CEF constants.
 * 
 */
public interface CEFDefinitions
{
    /** The prefix of all message with a version. */
    public static final String VERSION_PREFIX = "CEF:";
    
    /** The version for all CEF compliant messages. */
    public static final String VERSION = "0";

    /** The header separator character. */
    public static final char HEADER_SEPARATOR = '|';
    
    /** The escape character. */
    public static final char ESCAPE_CHAR = '\\';
    
    /** The character that separates extension name/value pairs. */
    public static final char EXTENSION_SEPARATOR = ' ';
    
    /** The character that separates the extension value name from the value. */
    public static final char EXTENSION_VALUE_SEPARATOR = '=';
}
