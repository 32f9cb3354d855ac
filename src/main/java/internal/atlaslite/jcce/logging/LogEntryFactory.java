package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.logging.entry.schema.JavaFields;
import internal.atlaslite.jcce.logging.entry.schema.LevelFields;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import java.util.Collection;
import java.util.logging.Level;

/**
 * Provide helpful facilities to create populated log entries
 */
public abstract class LogEntryFactory
{
    /**
     * Builds an audit event populated the same way as a plain log entry.
     */
    public static AuditEvent newAuditEvent( XdasTaxonomy xdasTaxonomy, Collection<? extends String> colPackages, Level level )
    {
        return details(
            new AuditEvent( xdasTaxonomy ),
            colPackages,
            level
        );
    }

    /**
     * Uses a log ID of 0.
     */
    public static LogEntry newLogEntry( Collection<? extends String> colPackages, Level level )
    {
        return LogEntryFactory.newLogEntry(
            colPackages,
            level,
            0L
        );
    }

    /**
     * Get a log entry instance with this level and a log ID of 0.
     * No caller information is attached.
     */
    public static LogEntry newLogEntry( Level level )
    {
        return LogEntryFactory.newLogEntry(
            null,
            level
        );
    }

    /**
     * A null or empty package list skips the caller class, method and line fields.
     */
    public static LogEntry newLogEntry( Collection<? extends String> colPackages, Level level, long lLogId )
    {
        return details(
            new LogEntry( lLogId ),
            colPackages,
            level
        );
    }

    /**
     * Caller details are added only for a non-empty package list and a valid caller. Level and
     * thread name are always set, so a null package list still gives an entry with both.
     */
    private static <T extends LogEntry> T details( T entry, Collection<? extends String> colPackages, Level level )
    {
        if ( null != colPackages && !colPackages.isEmpty() )
        {
            // The package list tells StackUtil which frames to treat as the caller when it
            // searches the stack.
            StackUtil.CallerInfo callerInfo = StackUtil.getCallerInformation(colPackages);

            if ( null != callerInfo && callerInfo.isValid() )
            {
                entry.put(
                    JavaFields.FIELD_JAVACLASS,
                    callerInfo.getClassName()
                );
                entry.put(
                    JavaFields.FIELD_JAVAMETHOD,
                    callerInfo.getMethodName()
                );

                /* The line number is stored as a string, not as an integer. */
                entry.put(
                    JavaFields.FIELD_LINENUMBER,
                    Integer.toString(callerInfo.getLineNumber())
                );
            }
        }

        entry.put( LevelFields.FIELD_LEVEL, level );

        /* Record the thread name so entries from the same thread can be
         * tied together.
         */
        entry.put(
            JavaFields.FIELD_THREADNAME,
            Thread.currentThread().getName()
        );

        return entry;
    }
}
