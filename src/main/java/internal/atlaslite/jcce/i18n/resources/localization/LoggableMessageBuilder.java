package internal.atlaslite.jcce.i18n.resources.localization;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;

/**
 * Build a {@code LoggableMessage} or sub-class.
 * <p>
 * Recommended way to build a {@code LoggableMessage}, or a sub-class thereof.
 */

public class LoggableMessageBuilder
{
    /** Implementation class names */
    private static final Collection<? extends String> IMPL_CLASS_NAMES =
        Collections.singleton(LoggableMessageBuilder.class.getName());

    /** Message */
    private final String m_message;
    /** Classes to explicitly exclude */
    private Collection<String> m_excludeClasses;
    /** Level */
    private Level m_level;
    /** For Throwable? */
    private final boolean m_fromThrowable;

    /**
     * Construct a {@code LoggableMessageBuilder}
     * @see #LoggableMessageBuilder(java.lang.String, boolean)
     */
    public LoggableMessageBuilder(final String message)
    {
        // By default caller info comes from the current call stack, not from a Throwable.
        this(message, false);
    }

    /**
     * Construct a {@code LoggableMessageBuilder}
     *
     * @param message The message text.
     * @param fromThrowable Is this for a Throwable?
     */
    public LoggableMessageBuilder(
        final String message,
        final boolean fromThrowable)
    {
        m_message = message;
        m_fromThrowable = fromThrowable;
    }

    /**
     * Get message.
     */
    protected String getMessage()
    {
        return m_message;
    }

    /**
     * Is this for a Throwable?
     */
    protected boolean isForThrowable()
    {
        return m_fromThrowable;
    }

    /**
     * Exclude class to obtain caller info.
     * @param clazz The class.
     * @see LoggableMessage#getCallerInfo()
     */
    public LoggableMessageBuilder excludeClass(final Class<?> clazz)
    {
        if (null != clazz)
        {
            excludeClass(clazz.getName());
        }
        return this;
    }

    /**
     * Exclude class to obtain caller info.
     * @param className Class name.
     * @see LoggableMessage#getCallerInfo()
     */
    public LoggableMessageBuilder excludeClass(final String className)
    {
        if (StringUtil.isDefined(className))
        {
            if (null == m_excludeClasses)
            {
                // The builder's own class is added first, so explicit exclusions never drop the
                // default exclusion of this builder.
                m_excludeClasses = new ArrayList<String>();
                m_excludeClasses.addAll(IMPL_CLASS_NAMES);
            }
            m_excludeClasses.add(className);
        }
        return this;
    }

    /**
     * Exclude one or more classes to obtain caller info.
     * @param classNames The collection of class names to exclude.
     * @see #excludeClass(java.lang.String) 
     * @see LoggableMessage#getCallerInfo()
     */
    public LoggableMessageBuilder excludeClasses(
        final Collection<? extends String> classNames)
    {
        // Null entries are skipped by excludeClass; duplicates are kept.
        if (!CollectionUtil.isEmpty(classNames))
        {
            for (final String className : classNames)
            {
                excludeClass(className);
            }
        }
        return this;
    }

    /**
     * Set Java level.
     * @param level Java level.
     */
    public LoggableMessageBuilder level(final Level level)
    {
        this.m_level = level;
        return this;
    }

    /**
     * Build a {@code LoggableMessage}.
     */
    public LoggableMessage build()
    {
        // Define level prior to building, so that SEVERE is default
        // if not specified.
        Level level = this.m_level;
        if (null == level)
        {
            // SEVERE is the default when no level was set or level(null) was called.
            level = Level.SEVERE;
        }
        // Collection of class names to exclude for caller info.
        final Collection<? extends String> excludeClassNames;
        if (null != m_excludeClasses)
        {
            /* This collection will include the
             * excluded class names passed in to this builder,
             * as well as the default ones.
             */
            excludeClassNames = m_excludeClasses;
        }
        else
        {
            // Default to excluding this builder class.
            excludeClassNames = IMPL_CLASS_NAMES;
        }
        // Build accordingly.
        if (isForThrowable()) {
            // In Throwable mode the exclusion list is not used, since caller info is taken from
            // the thrown stack.
            return new LoggableMessage(getMessage(),
                                       level, true);
        } else {
            // LoggableMessage also adds its own class name to this list.
            return new LoggableMessage(getMessage(),
                                       level, excludeClassNames);
        }
    }
}
