/*
 * Forwards the level checks, buffer access, CharSequence methods, appends and close of a
 * LogMessageBuilder to a delegate builder, so a subclass can sit in front of an existing builder
 * and override only what it needs. The no-argument super constructor leaves this object's own
 * logger, levels and buffer null and marks it not loggable, so the overridden methods here are
 * what reach real state.
 */
package internal.atlaslite.jcce.logging;

import java.util.logging.Level;

public abstract class LogMessageBuilderWrapper
	extends
		LogMessageBuilder
{
	private final LogMessageBuilder m_delegate;
	protected LogMessageBuilder getDelegate( ) { return m_delegate; }

	/**
	 * The delegate is stored as given; with a null delegate each forwarded call throws
	 * NullPointerException.
	 */
	public LogMessageBuilderWrapper( LogMessageBuilder delegate )
	{
		super();

		m_delegate = delegate;
	}

	/**
	 * The logger and both level getters are forwarded because the no-argument super constructor
	 * left them null on this object.
	 */
	@Override
	protected CommonLogger getLogger( ) { return this.getDelegate().getLogger(); }

	@Override
	protected Level getTerseLevel( ) { return this.getDelegate().getTerseLevel(); }

	@Override
	protected Level getVerboseLevel( ) { return this.getDelegate().getVerboseLevel(); }

	@Override
	public boolean isLoggable( ) { return this.getDelegate().isLoggable(); }

	/**
	 * A level check here can create the delegate's buffer and mark the delegate loggable, as
	 * LogMessageBuilder.isLoggable(Level) does.
	 */
	@Override
	public boolean isLoggable( Level level ) { return this.getDelegate().isLoggable(level); }

	@Override
	public boolean isLoggableTerse( ) { return this.getDelegate().isLoggableTerse(); }

	@Override
	public boolean isLoggableVerbose( ) { return this.getDelegate().isLoggableVerbose(); }

	@Override
	public boolean isLoggableDebug( ) { return this.getDelegate().isLoggableDebug(); }

	@Override
	public boolean isDebugMode( ) { return this.getDelegate().isDebugMode(); }

	/**
	 * Text appended here and through the delegate lands in this one buffer, which may be null when
	 * the delegate is not loggable.
	 */
	@Override
	public StringBuilder getStringBuilder( ) { return this.getDelegate().getStringBuilder(); }

	@Override
	public void clear( ) { this.getDelegate().clear(); }

	/**
	 * Closing the wrapper closes the delegate, which logs or hands on the delegate's text using
	 * the delegate's own start time and elapsed clock.
	 */
	@Override
	public void close( ) { this.getDelegate().close(); }

	@Override
	public int length( ) { return this.getDelegate().length(); }

	@Override
	public char charAt( int iIndex ) { return this.getDelegate().charAt(iIndex); }

	@Override
	public CharSequence subSequence( int iStart, int iEnd ) { return this.getDelegate().subSequence( iStart, iEnd ); }

	/**
	 * Each append forwards and then returns this wrapper rather than the delegate, so chained
	 * appends keep passing through any subclass override.
	 */
	@Override
	public LogMessageBuilder append( boolean b )
	{
		this.getDelegate().append(b);
		return this;
	}

	@Override
	public LogMessageBuilder append( char c )
	{
		this.getDelegate().append(c);
		return this;
	}

	@Override
	public LogMessageBuilder append( char[] str )
	{
		this.getDelegate().append(str);
		return this;
	}

	@Override
	public LogMessageBuilder append( char[] str, int iOffset, int iLength )
	{
		this.getDelegate().append( str, iOffset, iLength );
		return this;
	}

	@Override
	public LogMessageBuilder append( CharSequence cs )
	{
		this.getDelegate().append(cs);
		return this;
	}

	@Override
	public LogMessageBuilder append( CharSequence cs, int iStart, int iEnd )
	{
		this.getDelegate().append( cs, iStart, iEnd );
		return this;
	}

	@Override
	public LogMessageBuilder append( double d )
	{
		this.getDelegate().append(d);
		return this;
	}

	@Override
	public LogMessageBuilder append( float f )
	{
		this.getDelegate().append(f);
		return this;
	}

	@Override
	public LogMessageBuilder append( int i )
	{
		this.getDelegate().append(i);
		return this;
	}

	@Override
	public LogMessageBuilder append( long l )
	{
		this.getDelegate().append(l);
		return this;
	}

	@Override
	public LogMessageBuilder append( Object oObject )
	{
		this.getDelegate().append(oObject);
		return this;
	}

	@Override
	public LogMessageBuilder append( String str )
	{
		this.getDelegate().append(str);
		return this;
	}

	@Override
	public LogMessageBuilder append( StringBuffer sb )
	{
		this.getDelegate().append(sb);
		return this;
	}

	@Override
	public LogMessageBuilder appendCodePoint( int i )
	{
		this.getDelegate().appendCodePoint(i);
		return this;
	}

}
