/*
 * Runs a thread that accepts TCP connections on a port bound at construction. For each accepted
 * socket it builds and starts a handler thread reflectively, passing this server, the socket and
 * the shared properties. Handlers can report per-id packet and error counts back through the
 * counter methods, and they can share objects keyed by id through a synchronized map. setDie stops
 * the accept loop, which then closes the server socket.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.collections.CounterMap;
import internal.atlaslite.jcce.util.ClassUtil;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

public class TCPServer extends Thread
{
	private ServerSocket						m_serverSocket;
	private boolean								m_bDie;
	private Properties							m_properties;
	private long								m_lTotalSocketsCreated;
	private long								m_lTotalErrors;
	/**
	 * Resolved once in the constructor and reused for every accepted socket to build a new handler
	 * thread.
	 */
	private Constructor<? extends Thread>		m_constructorHandler;
	
	/**
	 * Separates a caller's id from the counter kind inside CounterMap keys; for example, id "a1"
	 * sent counts live under "a1|-!-|-SENT".
	 */
	private final static String					POSTFIX_PREFIX="|-!-|-";
	private final static String					PACKETS_RECEIVED_POSTFIX				=POSTFIX_PREFIX+"REC";
	private final static String					PACKETS_SENT_POSTFIX					=POSTFIX_PREFIX+"SENT";
	private final static String					ERRORS_POSTFIX							=POSTFIX_PREFIX+"ERR";
	
	private CounterMap							m_statisticalCounters;
	private Map<String,Object>					m_hmClientObejcts;

	public TCPServer(String name,int nPort,String handlerClassName,Properties properties) throws Exception
	{
		super("TCP-"+name+'-'+nPort);
		m_statisticalCounters=new CounterMap();
		m_hmClientObejcts=new HashMap<String,Object>();
		m_bDie=false;
		m_lTotalSocketsCreated=0;
		m_lTotalErrors=0;
		// Looked up before the ServerSocket is opened. A handler class without a public
		// (TCPServer, Socket, Properties) constructor therefore fails with NoSuchMethodException
		// and leaves the port unbound.
		m_constructorHandler=ClassUtil.getClassFromName(handlerClassName,Thread.class).getConstructor(new Class[] { TCPServer.class,Socket.class,Properties.class });
		m_properties=properties;
		// Binding happens here rather than in run, so the port is held from construction even
		// before start() is called.
		m_serverSocket=new ServerSocket(nPort);
	}

	public void setDie()
	{
		// The flag is checked only between accepts. A thread blocked in accept leaves the loop
		// only after the next connection arrives or accept throws.
		m_bDie=true;
	}
	
	public long getTotalSocketsCreated()
	{
		return m_lTotalSocketsCreated;
	}
	
	public void resetTotalSocketsCreated()
	{
		m_lTotalSocketsCreated=0;
	}
	
	public long getTotalErrors()
	{
		return m_lTotalErrors;
	}
	
	public void resetTotalErrors()
	{
		m_lTotalErrors=0;
	}

	public void incTotalPacketsReceived(String idSuffix)
	{
		m_statisticalCounters.inc(idSuffix+PACKETS_RECEIVED_POSTFIX);
	}
	
	public long getTotalPacketsReceived(String idSuffix)
	{
		return m_statisticalCounters.get(idSuffix+PACKETS_RECEIVED_POSTFIX);
	}
	
	public void resetTotalPacketsReceived(String idSuffix)
	{
		m_statisticalCounters.put(idSuffix+PACKETS_RECEIVED_POSTFIX,0L);
	}

	public void incTotalPacketsSent(String idSuffix)
	{
		m_statisticalCounters.inc(idSuffix+PACKETS_SENT_POSTFIX);
	}
	
	public long getTotalPacketsSent(String idSuffix)
	{
		return m_statisticalCounters.get(idSuffix+PACKETS_SENT_POSTFIX);
	}
	
	public void resetTotalPacketsSent(String idSuffix)
	{
		m_statisticalCounters.put(idSuffix+PACKETS_SENT_POSTFIX,0L);
	}

	public void incTotalErrors(String idSuffix)
	{
		m_statisticalCounters.inc(idSuffix+ERRORS_POSTFIX);
	}
	
	public long getTotalErrors(String idSuffix)
	{
		return m_statisticalCounters.get(idSuffix+ERRORS_POSTFIX);
	}
	
	public void resetTotalErrors(String idSuffix)
	{
		m_statisticalCounters.put(idSuffix+ERRORS_POSTFIX,0L);
	}
	
	public Collection<String> getStatisticsSocketIds()
	{
		Collection<String> ret=new HashSet<String>();
		for (String s : m_statisticalCounters.keySet())
		{
			// lastIndexOf keeps ids that themselves contain the separator whole:
			// "x|-!-|-y|-!-|-ERR" yields "x|-!-|-y". The set merges the REC, SENT and ERR keys of
			// one id into a single entry.
			int i=s.lastIndexOf(POSTFIX_PREFIX);
			if (-1!=i)
				ret.add(s.substring(0,i));
		}
		return ret;
	}

	public void putClientObject(String id,Object clientObject)
	{
		synchronized (m_hmClientObejcts)
		{
			m_hmClientObejcts.put(id,clientObject);
		}
	}
	
	public Object removeClientObject(String id)
	{
		synchronized (m_hmClientObejcts)
		{
			return m_hmClientObejcts.remove(id);
		}
	}
	
	public Object getClientObject(String id)
	{
		synchronized (m_hmClientObejcts)
		{
			return m_hmClientObejcts.get(id);
		}
	}


	public Map<String,Object> getClientObjects()
	{
		// Builds a copy under the lock and leaves out ids whose stored value is null, so callers
		// can iterate it without locking.
		Map<String,Object> ret=new HashMap<String,Object>();
		synchronized (m_hmClientObejcts)
		{
			for (String s : m_hmClientObejcts.keySet())
			{
				Object obj=m_hmClientObejcts.get(s);
				if (null!=obj)
					ret.put(s,obj);
			}
		}
		return ret;
	}

	@Override
	public void run()
	{
		while (!m_bDie)
		{
			Socket sock=null;
			try
			{
				sock=m_serverSocket.accept();
				m_lTotalSocketsCreated++;
				// From here the handler owns the socket; this loop neither tracks nor closes it
				// once start() returns.
				m_constructorHandler.newInstance(new Object[] { this,sock,m_properties }).start();
			}
			catch (Exception e)
			{
				m_lTotalErrors++;
				// sock is non-null only when accept succeeded but building or starting the handler
				// failed. Closing it here stops the accepted connection from being left open with
				// no handler.
				if (null!=sock)
					try { sock.close(); } catch (IOException t) { /* ignore */ }
			}
		}
		if (null!=m_serverSocket)
		{
			// Runs once the loop has ended. The reference is then cleared so a repeated check
			// skips the close.
			try { m_serverSocket.close(); } catch (Throwable t) { /* ignore */ }
			m_serverSocket=null;
		}
	}
}
