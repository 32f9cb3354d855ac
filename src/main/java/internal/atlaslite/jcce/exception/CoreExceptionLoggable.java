package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LocalizableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.util.logging.Level;

/**
 * representation of exception to communicate an exceptional situation where the
 * preferred display message, the descriptive message, or both is supplied. The
 * descriptive message is preferred over the display message.
 *
 */
public abstract class CoreExceptionLoggable
    extends CoreException
  {
    /**
     * Construct an exception with a descriptive message.
     *
     * @param descriptiveMessage This is the message describing the exceptional
     * situation.
     */
    protected CoreExceptionLoggable(LoggableMessage descriptiveMessage)
      {
        // The display message is left null, so only the descriptive message is carried to the base
        // class.
        this(null, descriptiveMessage, null);
      }
    
    /**
     * Construct an exception with a descriptive message, as well as an indication
     * of the exceptional situation that caused this exception.
     *
     * @param descriptiveMessage This is the message describing the exceptional
     * situation.
     * @param cause The exceptional situation causing this exception.
     */
    protected CoreExceptionLoggable(LoggableMessage descriptiveMessage, Throwable cause)
      {
        this(null, descriptiveMessage, cause);
      }
    
    /**
     * Construct an exception with a descriptive message and a display message.
     *
     * @param displayMessage This is the preferred message for the end user of
     * the system.
     * @param descriptiveMessage This is the message describing the exceptional
     * situation.
     */
    protected CoreExceptionLoggable(LocalizableMessage displayMessage, LoggableMessage descriptiveMessage)
      {
        this(displayMessage, descriptiveMessage, null);
      }
    
    /**
     * Construct an exception with a descriptive message and a display message,
     * as well as an indication of the exceptional situation that caused this exception.
     *
     * @param displayMessage This is the preferred message for the end user of
     * the system.
     * @param descriptiveMessage This is the message describing the exceptional
     * situation.
     * @param cause The exceptional situation causing this exception.
     */
    protected CoreExceptionLoggable(LocalizableMessage displayMessage, LoggableMessage descriptiveMessage, Throwable cause)
      {
        // All LoggableMessage-based constructors end here and hand the messages and cause to
        // CoreException unchanged.
        super(displayMessage, descriptiveMessage, cause);
      }
    
    /**
     * Construct an exception with a descriptive message.
     *
     * @param strDescriptiveMessage This is the message describing the exceptional
     * situation.
     */
    protected CoreExceptionLoggable(String strDescriptiveMessage)
      {
        // Both the level and the cause are null, so the builder receives a null level.
        this(null, strDescriptiveMessage, null, null);
      }
    
    /**
     * Construct an exception with a descriptive message and a display message.
     *
     * @param displayMessage This is the preferred message for the end user of
     * the system.
     * @param strDescriptiveMessage This is the message describing the exceptional
     * situation.
     */
    protected CoreExceptionLoggable(LocalizableMessage displayMessage, String strDescriptiveMessage)
      {
        this(displayMessage, strDescriptiveMessage, null, null);
      }
    
    /**
     * Construct an exception with a descriptive message.
     *
     * @param strDescriptiveMessage This is the message describing the exceptional
     * situation.
     * @param level The level of the message
     */
    protected CoreExceptionLoggable(String strDescriptiveMessage, Level level)
      {
        // No display message and no cause; only the text and its level are recorded.
        this(null, strDescriptiveMessage, level, null);
      }
    
    /**
     * Construct an exception with a descriptive message and a display message.
     *
     * @param displayMessage This is the preferred message for the end user of
     * the system.
     * @param strDescriptiveMessage This is the message describing the exceptional
     * situation.
     * @param level The level of the message
     */
    protected CoreExceptionLoggable(LocalizableMessage displayMessage, String strDescriptiveMessage, Level level)
      {
        this(displayMessage, strDescriptiveMessage, level, null);
      }
    
    /**
     * Construct an exception with a descriptive message, as well as an indication
     * of the exceptional situation that caused this exception.
     *
     * @param strDescriptiveMessage This is the message describing the exceptional
     * situation.
     * @param cause The exceptional situation causing this exception.
     */
    protected CoreExceptionLoggable(String strDescriptiveMessage, Throwable cause)
      {
        // This resolves to the (LocalizableMessage, String, Throwable) overload with a null
        // display message, which then passes a null level.
        this(null, strDescriptiveMessage, cause);
      }
    
    /**
     * Construct an exception with a descriptive message and a display message,
     * as well as an indication of the exceptional situation that caused this exception.
     *
     * @param displayMessage This is the preferred message for the end user of
     * the system.
     * @param strDescriptiveMessage This is the message describing the exceptional
     * situation.
     * @param cause The exceptional situation causing this exception.
     */
    protected CoreExceptionLoggable(LocalizableMessage displayMessage, String strDescriptiveMessage, Throwable cause)
      {
        // The level is null here, so a caller that wants a specific level must use the
        // four-argument form.
        this(displayMessage, strDescriptiveMessage, null, cause);
      }
    
    /**
     * Construct an exception with a descriptive message, as well as an indication
     * of the exceptional situation that caused this exception.
     *
     * @param strDescriptiveMessage This is the message describing the exceptional
     * situation.
     * @param level The level of the message
     * @param cause The exceptional situation causing this exception.
     */
    protected CoreExceptionLoggable(String strDescriptiveMessage, Level level, Throwable cause)
      {
        // The display message is null; the text, level and cause all go through the builder
        // constructor below.
        this(null, strDescriptiveMessage, level, cause);
      }
    
    /**
     * Construct an exception with a descriptive message and a display message,
     * as well as an indication of the exceptional situation that caused this exception.
     *
     * @param displayMessage This is the preferred message for the end user of
     * the system.
     * @param strDescriptiveMessage This is the message describing the exceptional
     * situation.
     * @param level The level of the message
     * @param cause The exceptional situation causing this exception.
     */
    protected CoreExceptionLoggable(LocalizableMessage displayMessage, String strDescriptiveMessage, Level level, Throwable cause)
      {
        // Every String-based constructor funnels here, so the text is wrapped once with the
        // builder flag set to true and the given level applied; a null level is passed straight to
        // the builder unchanged.
        super(displayMessage, new LoggableMessageBuilder(strDescriptiveMessage, true).level(level).build(), cause);
      }
    
  }
