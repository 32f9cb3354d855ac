package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.util.logging.Level;

/**
 * Exception used when an instance of a Java class could not be created.
 *
 */
public class CoreObjectInstantiationException
    extends CoreReflectionException
  {
    private static final String strMessage = "Error instantiating Java Class instance from a Java Class. Target Class: ";
    
    /**
     * 
     * @param level
     * @param targetClass
     */
    public CoreObjectInstantiationException(Level level, String targetClass)
      {
        // The cast to Exception picks the three-argument constructor.
        this(level, targetClass, (Exception) null);
      }

    /**
     * 
     * @param level
     * @param targetClass
     * @param cause
     */
    public CoreObjectInstantiationException(Level level, String targetClass, Exception cause)
      {
        // The class name is appended after the fixed text, with "[null]" in its place when it is
        // missing.
        super(new LoggableMessageBuilder(strMessage + ((null == targetClass) ? "[null]" : targetClass) , true).level(level).build(), cause);
      }
    
   }
