package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.Closeable;
import java.util.logging.Level;

/**
 * Provides a StringBuilder which can be used to accumulate a multi-part
 * log message (via the overloaded append() methods).  On close the message
 * is written to the CommonLogger, or appended to the current thread's
 * builder when a registrar supplies one.
 */
public class LogMessageBuilder
	implements
		AutoCloseable,
		CharSequence
{
	/**
	 * A handle returned by pushLogger; closing it undoes the push.
	 */
	public static class LoggerState
		implements
			Closeable
	{
		@Override
		public void close( )
		{
			// The registrar is looked up again on close, so one replaced after the push gets the
			// pop.
			if ( LogMessageBuilder.getRegistrar() != null )
			{
				LogMessageBuilder.getRegistrar().popLogger();
			}
		}
	}

	/* Shared state whose close() pops the current logger from the registrar. */
	public static final LoggerState SINGLETON_STATE = new LoggerState();
	/* State whose close() does nothing. */
	private static final LoggerState NULL_STATE = new LoggerState()
	{
		@Override
		public void close( ) { }
	};

	/**
	 * A registrar can be set to push/pop loggers per thread and to fetch
	 * the active logger if there is one.  Without a registrar, pushLogger()
	 * does nothing.
	 */
	public interface ThreadLoggerRegistrar
	{
		/**
		 * The returned state is meant to be closed to undo this push.
		 */
		public LoggerState pushLogger( LogMessageBuilder logger, int iMinLevel ) throws IllegalArgumentException;
		public void popLogger( );
		public LogMessageBuilder getCurrentLogger( );
		public int getCurrentIndent( );
	}

	private static ThreadLoggerRegistrar g_registrar;
	public static void setRegistrar( ThreadLoggerRegistrar registrar ) { LogMessageBuilder.g_registrar = registrar; }
	public static ThreadLoggerRegistrar getRegistrar( ) { return LogMessageBuilder.g_registrar; }

	/**
	 * Wrap the result in try-with-resources so the pop always pairs with this push.
	 */
	public static LoggerState pushLogger( LogMessageBuilder logger, int iMinLevel )
		throws
			IllegalArgumentException
	{
		ThreadLoggerRegistrar registrar = LogMessageBuilder.getRegistrar();

		if ( registrar != null )
		{
			return registrar.pushLogger(
				logger,
				iMinLevel
			);
		}

		/* If there's no registrar, just silently do nothing. */
		return LogMessageBuilder.NULL_STATE;
	}

	/* If something wants to use a LogMessageBuilder but wants to prevent the
	 * builder from doing any work.  This provides an instance that will not allow
	 * it to do anything.
	 */
	public static final LogMessageBuilder NULL_INSTANCE = new LogMessageBuilder(
		Level.FINEST,
		NullCommonLogger.INSTANCE
	);

    /**
     * Terse FINER and verbose FINEST satisfy the rule that terse is not lower than verbose.
     */
    public static LogMessageBuilder newInstance( CommonLogger commonLogger )
	{
        return new LogMessageBuilder(
            Level.FINER,
            Level.FINEST,
            commonLogger
        );
    }

	/* Empty constructor for subclasses that delegate to another builder. */
	LogMessageBuilder( )
	{
		super();

		m_logger = null;
		m_terseLevel = null;
		m_verboseLevel = null;
		m_loggable = false;
		m_builder = null;

        m_startTime = System.currentTimeMillis();
		m_elapsedStart = System.nanoTime();
	}

	public LogMessageBuilder( Level level, CommonLogger logger )
	{
		this(
			level,
			level,
			logger
		);
	}

	public LogMessageBuilder( Level terseLevel, Level verboseLevel, CommonLogger logger )
	{
		super();

		/* A log entry invariant is that the terse text should be "higher"
		 * value priority (but lower priority) than the verbose text, so
		 * we enforce that invariant here.
		 */
		if ( terseLevel.intValue() < verboseLevel.intValue() )
		{
			throw new IllegalArgumentException(
				"Terse level must be higher priority than verbose level"
			);
		}

		m_terseLevel = terseLevel;
		m_verboseLevel = verboseLevel;
		m_logger = logger;

		// Loggability is fixed here from the terse level, but a later isLoggable call with a
		// loggable level can turn it on.
		m_loggable = m_logger.isLoggable(
			this.getTerseLevel()
		);

		/* This should only be instantiated if something will really be placed into
		 * it.  Otherwise, the likelihood is that this represents a "null" state,
		 * not unlike a representation of "/dev/null".  So if it's not loggable,
		 * there will be no instantiated string builder.  It makes it useless but
		 * prevents it from consuming resources for no good reason.
		 */
		m_builder = ( this.isLoggableTerse() ) ? (new StringBuilder()) : null;

        m_startTime = System.currentTimeMillis();
		m_elapsedStart = System.nanoTime();
	}

    /**
     * This constructor allows for creation of a new log builder that
     * retains all the level and status information from another builder.
     */
    public LogMessageBuilder( LogMessageBuilder builder )
    {
        // Copies only the levels and the logger; the text, pushed levels and timing start fresh.
        this(
            builder.getTerseLevel(),
            builder.getVerboseLevel(),
            builder.getLogger()
        );
    }

    private final CommonLogger m_logger;
    protected CommonLogger getLogger( ) { return m_logger; }

    private final long m_startTime;
    protected long getStartTime( )
    {
    	return m_startTime;
    }
    private final long m_elapsedStart;
    protected long getElapsedStart( ) { return m_elapsedStart; }

    private Level m_effectiveLevel;
    protected Level getEffectiveLevel( ) { return m_effectiveLevel; }
	protected void setEffectiveLevel( Level level ) { m_effectiveLevel = level; }

    /* This records the lowest known level used in the calls to this specific
     * logger.  This value may or may NOT be cleared.  Caution should be taken
     * to assure that this value is realistic.  It simply allows the caller to
     * have some indicator of the lowest level so they can make inquiries of
     * levels lower than the terse level (these are the default).
     */
    private Level m_lowestLevel;
    protected Level getLowestLevel( )
    {
        // Before any pushLevel this falls back to the terse level, and that is the level close()
        // logs at.
        return ( null != m_lowestLevel ) ? m_lowestLevel : this.getTerseLevel();
    }

	private Level m_terseLevel;
	protected Level getTerseLevel( ) { return m_terseLevel; }

	private Level m_verboseLevel;
	protected Level getVerboseLevel( ) { return m_verboseLevel; }

	/**
	 * Return true if this entire log builder is loggable.
	 */
	private boolean m_loggable;
	public boolean isLoggable( ) { return m_loggable; }

	/**
	 * Return true if the level specified as an argument is loggable.  It takes
	 * into account the settings used to construct this object.
	 */
	public boolean isLoggable( Level level )
	{
		boolean bLoggable = false;

		if ( this.getEffectiveLevel() != null )
		{
			/* Use the effective level if defined right now. */
            int levelVal = ( level != null ) ? level.intValue() : Level.OFF.intValue();
			bLoggable = ( this.getEffectiveLevel().intValue() <= levelVal );
		}
		else
		{
			/* If there's no current level, go with what the logger thinks is
			 * appropriate for this level.
			 */
			bLoggable = this.getLogger().isLoggable(level);
		}

		/* If it's actually loggable, then this MUST have a StringBuilder at
		 * this point regardless of the presence or absence of an effective
		 * level.
		 */
		if ( bLoggable && this.getStringBuilder() == null )
		{
			m_builder = new StringBuilder();
			m_loggable = true;
		}

		return bLoggable;
	}

	/**
	 * Return true if the code should load a terse message
	 */
	public boolean isLoggableTerse( )
	{
		// Once a level is pushed, "terse" means the pushed level, not the level given to the
		// constructor.
		return this.isLoggable(
            ( getEffectiveLevel() != null ) ? getEffectiveLevel() : getTerseLevel()
        );
	}

	/**
	 * Return true if the code should load a more verbose message
	 */
	public boolean isLoggableVerbose( )
	{
		return this.isLoggable(this.getVerboseLevel());
	}

	/**
	 * Return true if the code should load a debug message (typically some more
	 * verbose but even more detailed message).  This is always loggable at the
	 * verbose level but will only actually log at the verbose level if the
	 * isDebugMode flag is set.
	 */
	public boolean isLoggableDebug( )
	{
		// Both conditions must hold; debug mode alone does not make the message loggable.
		return this.isLoggableVerbose() && this.isDebugMode();
	}

	/**
	 * Return true if this is meant to be in "dev" mode.
	 */
	public boolean isDebugMode( )
	{
		return this.getLogger().isDebugMode();
	}

	/**
	 * Adjust the log levels involved for this instance.
	 */
	public LevelState pushLevel( Level loweredLevel )
	{
		LevelState oldState = new LevelState(this.getEffectiveLevel());

		/* This is used for all future levels. */
		this.setEffectiveLevel(loweredLevel);

		/* Clear state... */
		this.isLoggable(
			this.getEffectiveLevel()
		);

        /* Record the lowest level that's been observed on this logger.  Again,
         * this can be misused and it may severely throttle what comes out
         * of whatever use this then serves.  This is why a caution is SEVERELY
         * placed on this field.
         */
        if (
                null==m_lowestLevel
            ||  m_lowestLevel.intValue() > loweredLevel.intValue()
        )
        {
            m_lowestLevel = loweredLevel;
        }

		return oldState;
	}

	/**
	 * Restoring can enable logging but never turns it off; m_loggable stays set once set.
	 */
	protected void restoreLevel( Level oldLevel )
	{
		/* Rectify state. */
		this.setEffectiveLevel(oldLevel);

		/* Clear state... */
		this.isLoggable(
			( this.getEffectiveLevel() != null ) ? this.getEffectiveLevel() : this.getTerseLevel()
		);
	}

	/**
	 * Holds the effective level from before a pushLevel; closing it puts that level back.
	 */
	public class LevelState
		implements
			AutoCloseable
	{
		private final Level m_oldLevel;
		private Level getOldLevel( ) { return m_oldLevel; }

		private LevelState( Level oldLevel )
		{
			super();

			m_oldLevel = oldLevel;
		}

		@Override
		public void close( )
		{
			LogMessageBuilder.this.restoreLevel(this.getOldLevel());
		}
	}

	private StringBuilder m_builder;
	public StringBuilder getStringBuilder( ) { return m_builder; }

	/**
	 * Keeps timing and levels; only the text is discarded.
	 */
	public void clear( )
	{
		if ( this.isLoggable() )
		{
			this.getStringBuilder().setLength(0);
		}
	}

	@Override
	public void close( )
	{
		// Elapsed time is measured with nanoTime from construction, while the start time is
		// wall-clock milliseconds.
		long	elapsedTime = System.nanoTime() - this.getElapsedStart();

		/* If there's something to log from this builder, log it now. */
		if ( this.isLoggable() )
		{
			String	str = this.getStringBuilder().toString();

			// An empty message is dropped, so no blank entry is logged or forwarded.
			if ( StringUtil.isDefined(str) )
			{
				LogMessageBuilder subBuilder = (
						LogMessageBuilder.getRegistrar() != null
					?	LogMessageBuilder.getRegistrar().getCurrentLogger()
					:	null
				);

				// With a registrar that has a current logger, the text goes into that builder and
				// is not logged here. It is written only when that outer builder closes.
				if ( subBuilder == null )
				{
					this.getLogger().log(
						this.getLowestLevel(),
						str,
                        this.getStartTime(),
						elapsedTime
					);
				}
				else
				{
					// The outer builder gets a StringBuilder even if it was not loggable. Its
					// m_loggable is left unchanged, so its own close() may still skip the text.
					if ( subBuilder.getStringBuilder() == null )
					{
						subBuilder.m_builder = new StringBuilder();
					}

					subBuilder.getStringBuilder().append(str);
				}
			}
		}
	}

	/*
	 * CharSequence implementation.
	 */
	@Override
	public int length( )
	{
		return ( this.getStringBuilder() != null ) ? this.getStringBuilder().length() : 0;
	}

	@Override
	public char charAt( int iOffset )
	{
		// An unloggable builder acts as an empty sequence, but charAt returns NUL and does not
		// throw for any offset.
		return ( this.getStringBuilder() != null ) ? this.getStringBuilder().charAt(iOffset) : ( (char) 0 );
	}

	@Override
	public CharSequence subSequence( int start, int end )
	{
		return ( this.getStringBuilder() != null ) ? this.getStringBuilder().subSequence(start, end) : "";
	}

	public LogMessageBuilder append( boolean b )
	{
		if ( this.isLoggable() )
		{
			this.getStringBuilder().append(b);
		}
		return this;
	}
	public LogMessageBuilder append( char c )
	{
		if ( this.isLoggable() )
		{
			this.getStringBuilder().append(c);
		}
		return this;
	}
	public LogMessageBuilder append( char[] str )
	{
		if ( this.isLoggable() )
		{
			// Long text is capped at 4096 chars plus a "[truncated]" marker; 5000 chars gives 4096
			// + 11 = 4107 appended. The same cap applies to each text overload.
			if ( str != null && str.length > 4096 )
			{
				this.getStringBuilder().append(str,0,4096);
				this.getStringBuilder().append(
					"[truncated]"
				);
			}
			else
			{
				this.getStringBuilder().append(str);
			}
		}
		return this;
	}
	public LogMessageBuilder append( char[] str, int iOffset, int iLength )
	{
		if ( this.isLoggable() )
		{
			if ( str != null && iLength > 4096 )
			{
				this.getStringBuilder().append(str,iOffset,4096);
				this.getStringBuilder().append(
					"[truncated]"
				);
			}
			else
			{
				this.getStringBuilder().append(str,iOffset,iLength);
			}
		}
		return this;
	}
	public LogMessageBuilder append( CharSequence cs )
	{
		if ( this.isLoggable() )
		{
			if ( cs != null && cs.length() > 4096 )
			{
				this.getStringBuilder().append(cs,0,4096);
				this.getStringBuilder().append(
					"[truncated]"
				);
			}
			else
			{
				this.getStringBuilder().append(cs);
			}
		}
		return this;
	}
	public LogMessageBuilder append( CharSequence cs, int iStart, int iEnd )
	{
		if ( this.isLoggable() )
		{
			// Uses the range length, so iStart 100 and iEnd 6000 appends chars 100 to 4195.
			if ( cs != null && iEnd - iStart > 4096 )
			{
				this.getStringBuilder().append(cs,iStart,iStart + 4096);
				this.getStringBuilder().append(
					"[truncated]"
				);
			}
			else
			{
				this.getStringBuilder().append(cs,iStart,iEnd);
			}
		}
		return this;
	}
	public LogMessageBuilder append( double d )
	{
		if ( this.isLoggable() )
		{
			this.getStringBuilder().append(d);
		}
		return this;
	}
	public LogMessageBuilder append( float f )
	{
		if ( this.isLoggable() )
		{
			this.getStringBuilder().append(f);
		}
		return this;
	}
	public LogMessageBuilder append( int i )
	{
		if ( this.isLoggable() )
		{
			this.getStringBuilder().append(i);
		}
		return this;
	}
	public LogMessageBuilder append( long l )
	{
		if ( this.isLoggable() )
		{
			this.getStringBuilder().append(l);
		}
		return this;
	}
	/**
	 * Objects are not capped; their full toString is appended.
	 */
	public LogMessageBuilder append( Object oObject )
	{
		if ( this.isLoggable() )
		{
			this.getStringBuilder().append(oObject);
		}
		return this;
	}
	public LogMessageBuilder append( String str )
	{
		if ( this.isLoggable() )
		{
			if ( str != null && str.length() > 4096 )
			{
				this.getStringBuilder().append(str,0,4096);
				this.getStringBuilder().append(
					"[truncated]"
				);
			}
			else
			{
				this.getStringBuilder().append(str);
			}
		}
		return this;
	}
	public LogMessageBuilder append( StringBuffer sb )
	{
		if ( this.isLoggable() )
		{
			if ( sb != null && sb.length() > 4096 )
			{
				this.getStringBuilder().append(sb,0,4096);
				this.getStringBuilder().append(
					"[truncated]"
				);
			}
			else
			{
				this.getStringBuilder().append(sb);
			}
		}
		return this;
	}
	public LogMessageBuilder appendCodePoint( int i )
	{
		if ( this.isLoggable() )
		{
			this.getStringBuilder().appendCodePoint(i);
		}
		return this;
	}

    /**
     * Return a CommonLogger that writes to this builder.  This
     * makes it really easy (and better performing) for a caller to pass
     * around a CommonLogger but also capture these in this builder.
     */
    public CommonLogger asCommonLogger( final int iLevel )
    {
        return new CommonLoggerImpl(iLevel);
    }

    /**
     * Forwards log calls into the enclosing builder, indenting each message by m_iLevel.
     */
    private class CommonLoggerImpl
        implements
            CommonLogger
    {
        private final int m_iLevel;

        private CommonLoggerImpl( int iLevel )
        {
            super();

            m_iLevel = iLevel;
        }

        @Override
        public boolean isLoggable( Level level )
        {
            return LogMessageBuilder.this.isLoggable(level);
        }

        @Override
        public boolean isDebugMode( )
        {
            return LogMessageBuilder.this.isDebugMode();
        }

        @Override
        public void log( Level level, String strMessage )
        {
            // Null messages are dropped, and each message ends with a newline.
            if (
                    this.isLoggable(level)
                &&  strMessage != null
            )
            {
                /* Indent the message by this logger's level. */
                LogMessageBuilder.this.append(
                    StringUtil.getSpaces(
                        m_iLevel
                    )
                );
                StringUtil.appendWithIndent(
                    LogMessageBuilder.this,
                    strMessage,
                    m_iLevel
                );
                LogMessageBuilder.this.append('\n');
            }
        }

        @Override
        public void log( Level level, String strMessage, long lStartTime, long lTookTime )
        {
            /* Ignoring the times for now. */
            this.log( level, strMessage );
        }

        @Override
        public void log( Level level, String strMessage, Throwable throwable )
        {
            if ( null != throwable )
            {
                if ( this.isLoggable(level) )
                {
                    /* Write the message and the throwable's stack trace at
                     * this logger's indentation.
                     */
                    StackUtil.logThrowable(
                        LogMessageBuilder.this,
                        strMessage,
                        throwable,
                        m_iLevel
                    );
                }
            }
            else
            {
                /* If there is no throwable, just post the message at the log level. */
                this.log(
                    level,
                    strMessage
                );
            }
        }
    }
}
