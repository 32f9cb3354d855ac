package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.json.JsonHandlerBase;
import internal.atlaslite.jcce.json.NullJsonHandler;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.logging.NullCommonLogger;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.uri.UriDeconstructor;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.RandomUtil;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.TcpUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Class to probe a TLS host to see what protocols are supported.
 * 
 */
public class TlsProbe
{
	/**
	 * System property key for the TLS probe results cache.
	 */
	public static final String KEY_TLS_PROBE_RESULTS = (TlsProbe.class.getName() + ".results").intern();

	/**
	 * Default connect timeout in milliseconds.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT = 250;

	/**
	 * All supported protocols, in encounter order.
	 */
	private static final Collection<? extends String> ALL_PROTOCOLS;

	/**
	 * Map of protocols (case-insensitive) to their 'order' number.
	 */
	private static final Map<? extends String, ? extends Integer> PROTOCOL_TO_ORDER;

	/**
	 * Default set of protocols to ignore.
	 */
	private static final Collection<? extends String> DEFAULT_PROTOCOLS_TO_IGNORE = CollectionUtil.finalCollection(new String[]{"SSLv2Hello"});

	/**
	 * Empty certificate chain, for when we can't or won't get a cert chain.
	 */
	private static final X509Certificate[] EMPTY_CERT_CHAIN = new X509Certificate[0];

	/**
	 * Result comparator.
	 */
	private static final Comparator<? super TlsProtocolResult> RESULT_COMPARATOR = new Comparator<TlsProtocolResult>()
	{
		@Override
		public int compare(final TlsProtocolResult obj1, final TlsProtocolResult obj2)
		{
			// Protocols unknown to the platform order after all known ones. The subtraction cannot
			// overflow because known orders are small non-negative values; two unknown protocols
			// compare as equal.
			Integer result1 = PROTOCOL_TO_ORDER.get(obj1.getProtocol());
			Integer result2 = PROTOCOL_TO_ORDER.get(obj2.getProtocol());

			if (result1 == null)
				result1 = Integer.valueOf(Integer.MAX_VALUE);

			if (result2 == null)
				result2 = Integer.valueOf(Integer.MAX_VALUE);

			return result1.intValue() - result2.intValue();
		}
	};

	/**
	 * Set of protocols that we'll ignore when checking.
	 */
	private final Collection<String> m_protocolsToIgnore = new TreeSet<>(StringUtil.CASE_IGNORE_COMPARATOR);

	/**
	 * Logger we'll use.
	 */
	private final CommonLogger m_logger;

	/**
	 * Connect timeout.
	 */
	private int m_connectTimeout = DEFAULT_CONNECT_TIMEOUT;

	/**
	 * Flag indicating if we should normalize the hosts for probe attempts.
	 */
	private boolean m_normalizeHost = true;

	/**
	 * Flag indicating if the probe should be forced, ignoring cached results.
	 */
	private boolean m_force;

	/**
	 * Static initializer.
	 */
	static
	{
		try
		{
			Map<String, Integer> order = new TreeMap<>(StringUtil.CASE_IGNORE_COMPARATOR);
			SSLContext sslContext = SSLContext.getInstance("TLS");

			sslContext.init(null, null, RandomUtil.getSecureRandom());

			SSLEngine engine = sslContext.createSSLEngine();

			Collection<String> protocols = new ArrayList<>(engine.getSupportedProtocols().length);
			int orderNum = 0;

			// The loop assigns each protocol its position in the engine's supported list as its
			// order; e.g. [SSLv3, TLSv1, TLSv1.1, TLSv1.2] gives 0, 1, 2, 3.
			for (String cur : engine.getSupportedProtocols())
			{
				protocols.add(cur);

				order.put(cur, orderNum++);
			}

			ALL_PROTOCOLS = protocols;

			Integer protocol11Order = order.get("TLSv1.1");
			Integer protocol12Order = order.get("TLSv1.2");
			Integer protocol13Order = order.get("TLSv1.3");
			boolean flip = false;

			// Only the relative position of two adjacent TLS versions is checked: TLSv1.1 against
			// TLSv1.2 when both exist, else TLSv1.2 against TLSv1.3. If the newer one comes first,
			// the engine lists newest first and the order is reversed so that older protocols
			// always get lower numbers.
			if (protocol11Order != null && protocol12Order != null)
				flip = (protocol12Order.intValue() < protocol11Order.intValue());
			else if (protocol12Order != null && protocol13Order != null)
				flip = (protocol13Order.intValue() < protocol12Order.intValue());

			if (flip)
			{
				Map<String, Integer> newOrder = new TreeMap<>(StringUtil.CASE_IGNORE_COMPARATOR);

				for (Map.Entry<String, Integer> cur : order.entrySet())
				{
					// Reversal maps position p of n entries to (n - 1) - p; with n = 4, position 0
					// becomes 3 and position 3 becomes 0, so every value stays in 0..n-1.
					int adjusted = cur.getValue() - (order.size() - 1);
					int inverted = -adjusted;

					newOrder.put(cur.getKey(), inverted);
				}

				order = newOrder;
			}

			PROTOCOL_TO_ORDER = order;
		}
		catch (Throwable ex)
		{
			throw new IllegalStateException("Unable to initialize TLS protocol order", ex);
		}
	}

	/**
	 * Constructor.
	 * 
	 */
	public TlsProbe()
	{
		this(null);
	}

	/**
	 * Constructor.
	 * 
	 * @param logger
	 *            Optional logger that we'll use.
	 */
	public TlsProbe(final CommonLogger logger)
	{
		m_logger = (logger == null ? NullCommonLogger.INSTANCE : logger);

		m_protocolsToIgnore.addAll(DEFAULT_PROTOCOLS_TO_IGNORE);
	}

	/**
	 * Get the logger we'll use.
	 * 
	 * @return Logger we'll use.
	 */
	protected CommonLogger getLogger()
	{
		return (m_logger);
	}

	/**
	 * Get the connect timeout in milliseconds.
	 * 
	 * @return Connect timeout in milliseconds.
	 */
	public int getConnectTimeout()
	{
		return (m_connectTimeout);
	}

	/**
	 * Set the connect timeout in milliseconds.
	 * 
	 * @param millis
	 *            Connect timeout in milliseconds.
	 * 
	 * @return Ourselves (for fluent programming).
	 */
	public TlsProbe setConnectTimeout(final int millis)
	{
		// A negative timeout falls back to the default; zero is kept, which Socket.connect treats
		// as no timeout.
		m_connectTimeout = (millis >= 0 ? millis : DEFAULT_CONNECT_TIMEOUT);

		return (this);
	}

	/**
	 * Check if we should normalize hosts for probe attempts.
	 * 
	 * @return <b>true</b> if hosts are normalized (turned into IP addresses),
	 *         <b>false</b> if not.
	 */
	public boolean isNormalizeHost()
	{
		return (m_normalizeHost);
	}

	/**
	 * Set whether or not we should normalize hosts for a probe attempt
	 * 
	 * @param b
	 *            <b>true</b> if we should, <b>false</b> if we should not.
	 * 
	 * @return Ourselves (for fluent programming).
	 */
	public TlsProbe setNormalizeHost(final boolean b)
	{
		m_normalizeHost = b;

		return (this);
	}

	/**
	 * Check if the probe should be forced, a requirement to ignore cache.
	 * 
	 * @return <b>true</b> if the probe should be forced, <b>false</b> if not.
	 */
	public boolean isForce()
	{
		return (m_force);
	}

	/**
	 * Set whether or not the probe should be forced, a requirement to ignore
	 * cache.
	 * 
	 * @param b
	 *            <b>true</b> if the probe should be forced, <b>false</b> if
	 *            not.
	 * 
	 * @return Ourselves (for fluent programming).
	 */
	public TlsProbe setForce(final boolean b)
	{
		m_force = b;

		return (this);
	}

	/**
	 * Get the supported protocol names, in encounter order.
	 * 
	 * @return Supported protocol names, in encounter order.
	 */
	public static Collection<? extends String> getAllProtocols()
	{
		return (ALL_PROTOCOLS);
	}

	/**
	 * Add a protocol (case-insensitive) that we will ignore in the check.
	 * 
	 * @param protocol
	 *            Protocol name, case-insensitive.
	 * 
	 * @return Ourselves (for fluent programming).
	 */
	public TlsProbe addProtocolToIgnore(final String protocol)
	{
		if (StringUtil.isDefined(protocol))
			m_protocolsToIgnore.add(protocol);

		return (this);
	}

	/**
	 * Get the protocols that we will ignore when trying to connect.
	 * 
	 * @return Unmodifiable collection of protocols that we will ignore when
	 *         trying to connect.
	 */
	public Collection<? extends String> getProtocolsToIgnore()
	{
		return (Collections.unmodifiableCollection(m_protocolsToIgnore));
	}

	/**
	 * Probe the given URI.
	 * 
	 * @param uri
	 *            URI we'll probe.
	 * 
	 * @return The results of the probe.
	 * 
	 * @throws ConnectException
	 *             We were unable to connect to the host.
	 * @throws SocketTimeoutException
	 *             We timed out connecting to the host.
	 * @throws UnknownHostException
	 *             The hostname is invalid / couldn't be resolved.
	 */
	public TlsProbeResult probe(final String uri)
			throws ConnectException, SocketTimeoutException, UnknownHostException
	{
		return (probe(new GenericURI(uri)));
	}

	/**
	 * Probe the given URI.
	 * 
	 * @param uri
	 *            URI we'll probe.
	 * 
	 * @return The results of the probe.
	 * 
	 * @throws ConnectException
	 *             We were unable to connect to the host.
	 * @throws SocketTimeoutException
	 *             We timed out connecting to the host.
	 * @throws UnknownHostException
	 *             The hostname is invalid / couldn't be resolved.
	 */
	public TlsProbeResult probe(final UriDeconstructor uri)
			throws ConnectException, SocketTimeoutException, UnknownHostException
	{
		return (probe(uri.getHost(), TcpUtil.getPort(uri.getScheme(), uri.getPort())));
	}

	/**
	 * Probe the given host / port combination.
	 * 
	 * @param host
	 *            Host we'll probe.
	 * @param port
	 *            Port we'll probe.
	 * 
	 * @return The results of the probe.
	 * 
	 * @throws UnknownHostException
	 *             The hostname is invalid / couldn't be resolved.
	 * @throws ConnectException
	 *             We were unable to connect to the host.
	 * @throws SocketTimeoutException
	 *             We timed out connecting to the host.
	 */
	public TlsProbeResult probe(final String host, final int port)
			throws ConnectException, SocketTimeoutException, UnknownHostException
	{
		return (probe(new InetSocketAddress(host, port)));
	}

	/**
	 * Probe the given address / port combination.
	 * 
	 * @param address
	 *            Address we'll probe.
	 * @param port
	 *            Port we'll probe.
	 * 
	 * @return The results of the probe.
	 * 
	 * @throws UnknownHostException
	 *             The hostname is invalid / couldn't be resolved.
	 * @throws ConnectException
	 *             We were unable to connect to the host.
	 * @throws SocketTimeoutException
	 *             We timed out connecting to the host.
	 */
	public TlsProbeResult probe(final InetAddress address, final int port)
			throws ConnectException, SocketTimeoutException, UnknownHostException
	{
		return (probe(new InetSocketAddress(address.getHostName(), port)));
	}

	/**
	 * Probe the given socket address.
	 * 
	 * @param sockAddr
	 *            Address we'll probe.
	 * 
	 * @return The results of the probe.
	 * 
	 * @throws UnknownHostException
	 *             The hostname is invalid / couldn't be resolved.
	 * @throws ConnectException
	 *             We were unable to connect to the host.
	 * @throws SocketTimeoutException
	 *             We timed out connecting to the host.
	 */
	public TlsProbeResult probe(InetSocketAddress sockAddr)
			throws UnknownHostException, ConnectException, SocketTimeoutException
	{
		// With normalizing on, a resolved address is swapped for its literal IP so that different
		// names for one host share a cache entry. An unresolved address has no InetAddress and
		// keeps its hostname.
		if (isNormalizeHost())
		{
			InetAddress inetAddr = sockAddr.getAddress();

			if (inetAddr != null)
				sockAddr = new InetSocketAddress(inetAddr.getHostAddress(), sockAddr.getPort());
		}

		// Force only skips the cache read; the fresh result is still written to the cache below.
		if (!isForce())
		{
			TlsProbeResult cachedResult = getCachedResult(sockAddr);

			if (cachedResult != null)
			{
				// The cached copy is rebuilt from JSON on each hit, so setting this flag does not
				// change the stored entry.
				cachedResult.setFromCached(true);

				return (cachedResult);
			}
		}

		try (LogMessageBuilder lmb = new LogMessageBuilder(Level.FINER, Level.FINEST, getLogger()))
		{
			if (lmb.isLoggableTerse())
			{
				StringUtil.toStringTerse(lmb, "Probe TLS", makeCacheKey(sockAddr), 0);
			}

			// One-element array so the anonymous receiver can store the chain it gets during a
			// handshake. Each successful handshake overwrites it, so the result keeps the chain
			// from the last protocol that reached certificate checking.
			final X509Certificate[][] certChain = new X509Certificate[1][];
			SSLContext sslContext;
			TrustAllManager trustAllManager = new TrustAllManager(new TrustAllManager.HasCertificateReceiver()
			{
				@Override
				public void receiveCertificateChain(final X509Certificate[] xcc)
				{
					certChain[0] = xcc;
				}
			});

			try
			{
				sslContext = SSLContext.getInstance("TLS");

				// An empty key manager array means no client certificate is offered; the trust-all
				// manager lets every handshake proceed regardless of the server chain, so success
				// reflects protocol support only.
				sslContext.init(new KeyManager[0], new TrustManager[]{trustAllManager}, RandomUtil.getSecureRandom());
			}
			catch (NoSuchAlgorithmException | KeyManagementException ex)
			{
				StackUtil.logThrowable(lmb, "Unexpected error initializing SSLContext", ex, 1);

				throw new IllegalStateException("TLS not supported", ex);
			}

			boolean notTls = false;
			SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
			Collection<TlsProtocolResult> results = new ArrayList<>(ALL_PROTOCOLS.size());

			for (String curProtocol : ALL_PROTOCOLS)
			{
				boolean probed = false;
				boolean successful = false;

				// Ignored protocols still get a result entry, with probed and successful both
				// false, so the result always has one entry per platform protocol.
				if (!getProtocolsToIgnore().contains(curProtocol))
				{
					StringUtil.toStringVerbose(lmb, "Protocol", curProtocol, 1);

					SSLSocket sslSocket;
					probed = true;

					try
					{
						sslSocket = (SSLSocket)sslSocketFactory.createSocket();
					}
					catch (IOException e)
					{
						StackUtil.logThrowable(lmb, "Unexpected error creating SSLSocket", e, 1);

						throw new IllegalStateException("Unable to create SSLSocket", e);
					}

					try
					{
						// Restricting the socket to a single protocol makes a successful handshake
						// prove the server accepts exactly that protocol.
						sslSocket.setEnabledProtocols(new String[]{curProtocol});

						try
						{
							sslSocket.connect(sockAddr, getConnectTimeout());
						}
						catch (UnknownHostException | SocketTimeoutException | ConnectException ex)
						{
							StackUtil.logThrowable(lmb, "Unable to connect for probe", ex, 1);

							// Connection-level failures abort the whole probe and nothing is
							// cached, since no protocol could be judged.
							throw ex;
						}
						catch (IOException ex)
						{
							StackUtil.logThrowable(lmb, "Unexpected error connecting to TLS endpoint", ex, 1);

							throw new IllegalStateException("Unexpected IOException attempting to connect to TLS endpoint", ex);
						}

						try
						{
							sslSocket.setSoTimeout(getConnectTimeout());
							sslSocket.startHandshake();

							successful = true;

							StringUtil.messageVerbose(lmb, "Handshake successful", 2);
						}
						catch (SSLException sslEx)
						{
							StringUtil.toStringVerbose(lmb, "Handshake unsuccessful", sslEx.toString(), 2);

							// A handshake error whose message contains "unrecognized" (any case) is taken as
							// a sign the peer is not speaking TLS. The flag is only a hint and is
							// cleared below if any protocol succeeded.
							if (StringUtil.isDefined(sslEx.getMessage()) && sslEx.getMessage().toLowerCase().contains("unrecognized"))
								notTls = true;
						}
						catch (IOException ex)
						{
							StringUtil.toStringVerbose(lmb, "Handshake unsuccessful", ex.toString(), 2);
						}
					}
					finally
					{
						// The socket is closed on every path, including the rethrows above, so a
						// failed connect leaks nothing.
						try
						{
							sslSocket.close();
						}
						catch (IOException e)
						{
							// Don't let closure failures affect how we continue
							// execution.
						}
					}
				}

				results.add(new TlsProtocolResult(curProtocol, probed, successful));
			}

			/*
			 * If any protocol handshake succeeded, the endpoint does speak TLS.
			 */
			for (TlsProtocolResult curResult : results)
			{
				if (curResult.wasSuccessful())
				{
					notTls = false;

					break;
				}
			}

			// fromCached is false for a fresh probe; a null chain becomes the empty chain inside
			// the result.
			TlsProbeResult result = new TlsProbeResult(sockAddr, false, notTls, certChain[0], results);

			return (cacheAndReturn(result));
		}
	}

	/**
	 * Compare two protocols.
	 * 
	 * @param p1
	 *            Protocol 1.
	 * @param p2
	 *            Protocol 2.
	 * 
	 * @return A negative integer, zero, or a positive integer as this object
	 *         is less than, equal to, or greater than the specified object.
	 */
	public static int compareProtocols(final String p1, final String p2)
	{
		Integer i1 = PROTOCOL_TO_ORDER.get(p1);
		Integer i2 = PROTOCOL_TO_ORDER.get(p2);

		// Unlike the result comparator, unknown protocols here order before all known ones, and
		// Integer.compare is used so the minimum value is safe against overflow.
		if (i1 == null)
			i1 = Integer.MIN_VALUE;

		if (i2 == null)
			i2 = Integer.MIN_VALUE;

		return (Integer.compare(i1.intValue(), i2.intValue()));
	}

	/**
	 * Make cache key from the given socket address.
	 * 
	 * @param sockAddr
	 *            Socket address.
	 * 
	 * @return Cache key form the given socket address.
	 */
	private static String makeCacheKey(final InetSocketAddress sockAddr)
	{
		return (sockAddr.getHostString() + ':' + sockAddr.getPort());
	}

	/**
	 * Get the current TLS probe cache.
	 * 
	 * @return Current TLS probe cache, created if it doesn't exist.  Never <b>null</b>.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, String> getCache()
	{
		Map<String, String> cache;

		// The interned key string is the lock, so all callers in the JVM share it. The cache lives
		// in the system properties so it is shared across the JVM, even by other loaders of this
		// class. Anything there that is not a Map is replaced.
		synchronized (KEY_TLS_PROBE_RESULTS)
		{
			Object o = System.getProperties().get(KEY_TLS_PROBE_RESULTS);

			if (!(o instanceof Map))
			{
				// Keys are compared case-insensitively, so host names differing only in case share
				// an entry.
				cache = new TreeMap<>(StringUtil.CASE_IGNORE_COMPARATOR);

				System.getProperties().put(KEY_TLS_PROBE_RESULTS, cache);
			}
			else
			{
				cache = (Map<String, String>)o;
			}
		}

		return (cache);
	}

	/**
	 * Get the cached result for the given InetSocketAddress.
	 * 
	 * @param sockAddr
	 *            Socket address we're looking up.
	 * 
	 * @return Cached result for the given address, or <b>null</b> if one was
	 *         not found or it couldn't be parsed.
	 */
	private static TlsProbeResult getCachedResult(final InetSocketAddress sockAddr)
	{
		String cacheKey = makeCacheKey(sockAddr);
		Map<String, String> cache = getCache();
		String json;

		// The map itself is the lock for reads and writes; every access in this class synchronizes
		// on it.
		synchronized (cache)
		{
			json = cache.get(cacheKey);
		}

		if (json != null)
		{
			try
			{
				TlsProbeResult result = new TlsProbeResult();
				JSONParser parser = JSONParserFactory.newInstance().newParser(new StringReader(json));

				parser.setHandler(result.getHandler());

				parser.parse();

				return (result);
			}
			catch (Throwable ex)
			{
				return (null);
			}
		}

		return (null);
	}

	/**
	 * Cache the given TLS probe result and then return it.  Used to give us a one-liner when
	 * returning the result.
	 * 
	 * @param result
	 *            Result to add to the cache.
	 * 
	 * @return The result.
	 */
	private static TlsProbeResult cacheAndReturn(final TlsProbeResult result)
	{
		// The result is serialized before the cache is touched, so a serialization failure leaves
		// any previous entry unchanged.
		try
		{
			StringWriter sw = new StringWriter();

			result.toJson(new JSONSerializer(sw));

			String key = makeCacheKey(result.getAddr());
			Map<String, String> cache = getCache();

			synchronized (cache)
			{
				cache.put(key, sw.toString());
			}
		}
		catch (Throwable ex)
		{
			// Don't allow cache failures to prevent the result from being returned.
		}

		return (result);
	}

	/**
	 * Data holder for TLS probe results.
	 */
	public static class TlsProbeResult implements HasBuildString, HasToJson, HasFromJson
	{
		/**
		 * Name for the 'addr' field.
		 */
		private static final String NAME_ADDR = "addr";

		/**
		 * Name for the 'host' field.
		 */
		private static final String NAME_HOST = "host";

		/**
		 * Name for the 'port' field.
		 */
		private static final String NAME_PORT = "port";

		/**
		 * Name for the 'not-tls' field.
		 */
		private static final String NAME_NOT_TLS = "not-tls";

		/**
		 * Name for the 'from-cached' field.
		 */
		private static final String NAME_FROM_CACHED = "from-cached";

		/**
		 * Name for the 'cert-chain' field.
		 */
		private static final String NAME_CERT_CHAIN = "cert-chain";

		/**
		 * Name for the 'results' field.
		 */
		private static final String NAME_RESULTS = "results";

		/**
		 * Socket address we probed.
		 */
		private InetSocketAddress m_addr;

		/**
		 * Flag indicating if the result was taken from cache.
		 */
		private boolean m_fromCached;

		/**
		 * Flag indicating if the host is likely not a TLS service.
		 */
		private boolean m_likelyNotTls;

		/**
		 * Certificate chain, indexed by level.
		 */
		private X509Certificate[] m_certChain;

		/**
		 * Case-insensitive map of results, indexed by protocol.
		 */
		private final Map<String, TlsProtocolResult> m_results = new TreeMap<>(StringUtil.CASE_IGNORE_COMPARATOR);

		/**
		 * Ordered list of results.
		 */
		private final List<TlsProtocolResult> m_orderedResults = new ArrayList<>();

		/**
		 * Constructor (for JSON support).
		 */
		protected TlsProbeResult()
		{
			this(null, false, false, null, Collections.<TlsProtocolResult>emptyList());
		}

		/**
		 * Constructor.
		 * 
		 * @param addr
		 *            Socket address we probed.
		 * @param fromCached
		 *            <b>true</b> if the result was from cache, <b>false</b> if
		 *            not.
		 * @param likelyNotTls
		 *            <b>true</b> if the host is likely not TLS, <b>false</b> otherwise.
		 * @param certChain
		 *            Certificate chain for the host.
		 * @param results
		 *            Protocol results.
		 */
		protected TlsProbeResult(final InetSocketAddress addr, final boolean fromCached, final boolean likelyNotTls, final X509Certificate[] certChain, final Collection<? extends TlsProtocolResult> results)
		{
			m_addr = addr;
			m_fromCached = fromCached;
			m_likelyNotTls = likelyNotTls;

			setCertChain(certChain);
			setResults(results);
		}

		/**
		 * Get the socket address we probed.
		 * 
		 * @return Socket address we probed.
		 */
		public InetSocketAddress getAddr()
		{
			return (m_addr);
		}

		/**
		 * Set the socket address we probed.
		 * 
		 * @param addr
		 *            Socket address.
		 * 
		 * @return Ourselves (for fluent programming).
		 */
		protected TlsProbeResult setAddr(final InetSocketAddress addr)
		{
			m_addr = addr;

			return (this);
		}

		/**
		 * Check if the result was pulled from the cache.
		 * 
		 * @return <b>true</b> if the result was pulled from the cache,
		 *         <b>false</b> if it was not.
		 */
		public boolean isFromCached()
		{
			return (m_fromCached);
		}

		/**
		 * Set whether the result was pulled from the cache or not.
		 * 
		 * @param b
		 *            <b>true</b> if the result was from the cache, <b>false</b>
		 *            if not.
		 * 
		 * @return Ourselves (for fluent programming).
		 */
		protected TlsProbeResult setFromCached(final boolean b)
		{
			m_fromCached = b;

			return (this);
		}

		/**
		 * Check if the endpoint that was checked is likely not TLS, and
		 * instead is possibly a simple TCP service.
		 * 
		 * @return <b>true</b> if the endpoint is likely not TLS, <b>false</b> if
		 *         it likely is.
		 */
		public boolean isLikelyNotTls()
		{
			return (m_likelyNotTls);
		}

		/**
		 * Set whether the endpoint that was checked is likely not TLS.
		 * 
		 * @param b
		 *            <b>true</b> if the endpoint is likely not TLS,
		 *            <b>false</b> if it likely is.
		 * 
		 * @return Ourselves (for fluent programming).
		 */
		protected TlsProbeResult setLikelyNotTls(final boolean b)
		{
			m_likelyNotTls = b;

			return (this);
		}

		/**
		 * Get the certificate chain for the host.
		 * 
		 * @return Certificate chain, empty if no certificates were attained.
		 */
		public X509Certificate[] getCertChain()
		{
			return (m_certChain);
		}

		/**
		 * Set the certificate chain for the host.
		 * 
		 * @param certChain
		 *            Certificate chain, or <b>null</b> if no certificates were
		 *            attained.
		 * 
		 * @return Ourselves (for fluent programming).
		 */
		protected TlsProbeResult setCertChain(final X509Certificate[] certChain)
		{
			m_certChain = (certChain == null ? EMPTY_CERT_CHAIN : certChain);

			return (this);
		}

		/**
		 * Get the result for the given protocol.
		 * 
		 * @param protocol
		 *            Protocol.
		 * 
		 * @return Protocol result, or <b>null</b> if one was not found.
		 */
		public TlsProtocolResult getProtocolResult(final String protocol)
		{
			return (m_results.get(protocol));
		}

		/**
		 * Get an unmodifiable collection of results.
		 * 
		 * @return Unmodifiable collection of results.
		 */
		public Collection<? extends TlsProtocolResult> getResults()
		{
			return (Collections.unmodifiableCollection(m_orderedResults));
		}

		/**
		 * Set the results the host.
		 * 
		 * @param results
		 *            Results, in encounter order.
		 * 
		 * @return Ourselves (for fluent programming).
		 */
		protected TlsProbeResult setResults(final Collection<? extends TlsProtocolResult> results)
		{
			m_results.clear();
			m_orderedResults.clear();

			if (!CollectionUtil.isEmpty(results))
			{
				// Results are keyed by protocol case-insensitively, so a later duplicate replaces
				// an earlier one.
				for (TlsProtocolResult curResult : results)
					m_results.put(curResult.getProtocol(), curResult);

				m_orderedResults.addAll(m_results.values());

				// Sorting uses the platform order, so getResults runs oldest to newest whatever
				// order the input had.
				m_orderedResults.sort(RESULT_COMPARATOR);
			}

			return (this);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * internal.atlaslite.jcce.json.HasFromJson#getHandler()
		 */
		@Override
		public JSONHandler getHandler()
		{
			return (new JsonHandler());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see internal.atlaslite.jcce.json.HasToJson#toJson(internal.atlaslite.jcce.json.JSONHandler)
		 */
		@Override
		public void toJson(final JSONHandler h)
				throws IOException
		{
			h.startObject();
			{
				h.name(NAME_ADDR).startObject();
				{
					// Serialization needs a non-null address; only the no-argument constructor
					// leaves it null until the JSON address is read.
					h.name(NAME_HOST).stringValue(getAddr().getHostString());
					h.name(NAME_PORT).numberValue(Integer.toString(getAddr().getPort()));
				}
				h.endObject();

				h.name(NAME_FROM_CACHED).booleanValue(isFromCached());
				h.name(NAME_NOT_TLS).booleanValue(isLikelyNotTls());

				h.name(NAME_RESULTS).startArray();

				for (TlsProtocolResult curResult : getResults())
				{
					curResult.toJson(h);
				}

				h.endArray();

				h.name(NAME_CERT_CHAIN).startArray();

				if (getCertChain() != null)
				{
					for (X509Certificate curCert : getCertChain())
					{
						try
						{
							// Each certificate is stored as Base64 of its DER encoding, which is
							// what endArray decodes back.
							h.stringValue(Base64Util.encode(curCert.getEncoded()));
						}
						catch (CertificateEncodingException e)
						{
							throw new IOException("Error encoding certificate", e);
						}
					}
				}

				h.endArray();
			}
			h.endObject();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see internal.atlaslite.jcce.interfaces.base.HasBuildString#buildString(java.lang.StringBuilder, int)
		 */
		@Override
		public StringBuilder buildString(final StringBuilder sb, final int indent)
		{
			StringUtil.toStringSimpleClass(sb, this, indent);
			StringUtil.toString(sb, "Host", getAddr().getHostString(), indent + 1);
			StringUtil.toString(sb, "Port", getAddr().getPort(), indent + 1);
			StringUtil.toString(sb, "From cached", isFromCached(), indent + 1);
			StringUtil.toString(sb, "Likely not TLS", isLikelyNotTls(), false, indent + 1);

			StringUtil.toString(sb, getResults(), indent + 1);

			if (getCertChain() != null)
			{
				boolean first = true;

				for (X509Certificate curArg : getCertChain())
				{
					if (!first)
						StringUtil.toString(sb, "Issued by", curArg.getSubjectX500Principal().toString(), indent + 2);
					else
						StringUtil.toString(sb, "Certificate for", curArg.getSubjectX500Principal().toString(), indent + 1);

					first = false;
				}
			}

			return (sb);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode()
		{
			int hc = getAddr().hashCode();

			hc = HashCodeUtil.hash(hc, isFromCached());
			hc = HashCodeUtil.hash(hc, isLikelyNotTls());
			hc = HashCodeUtil.hash(hc, getCertChain());
			hc = HashCodeUtil.hash(hc, getResults());

			return (hc);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj)
				return (true);

			if (obj instanceof TlsProbeResult)
			{
				return (ObjectUtil.areReferencesEqual(getAddr(), ((TlsProbeResult)obj).getAddr())
						&& isFromCached() == ((TlsProbeResult)obj).isFromCached()
						&& isLikelyNotTls() == ((TlsProbeResult)obj).isLikelyNotTls()
						&& ArrayUtil.areReferencesEqual(getCertChain(), ((TlsProbeResult)obj).getCertChain())
						&& CollectionUtil.equals(getResults(), ((TlsProbeResult)obj).getResults()));
			}

			return (false);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public final String toString()
		{
			return (buildString(new StringBuilder(), 0).toString());
		}

		/**
		 * JSON handler implementation for this class.
		 */
		protected class JsonHandler extends JsonHandlerBase
		{
			/**
			 * If set, host string we're reading in.
			 */
			private String m_host;

			/**
			 * Port we're reading in.
			 */
			private int m_port;

			/**
			 * If set, list of certificates we're reading in.
			 */
			private Collection<String> m_certs;

			/**
			 * If set, list of results we're reading in.
			 */
			private Collection<TlsProtocolResult> m_results;

			/**
			 * Constructor.
			 */
			protected JsonHandler()
			{
				super();
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * internal.atlaslite.jcce.json.JsonHandlerBase#startObject()
			 */
			@Override
			public JSONHandler startObject()
					throws IOException
			{
				// First we allow the base class to do its thing.
				super.startObject();

				// Objects inside the results array go to a fresh protocol result's handler, which
				// then receives every event until the matching endObject pops it.
				if (NAME_RESULTS.equals(getArrayName()))
				{
					// Yes, we'll farm this out to the result handler.
					TlsProtocolResult result = new TlsProtocolResult();

					m_results.add(result);

					pushDelegate(result.getHandler());
					getDelegate().startObject();
				}

				return (this);
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * internal.atlaslite.jcce.json.JsonHandlerBase#endObject()
			 */
			@Override
			public JSONHandler endObject()
					throws IOException
			{
				if (NAME_ADDR.equals(getObjectName()))
				{
					// The address object must have a positive port and a non-empty host, or
					// parsing fails and the cache entry is treated as a miss.
					if (m_port <= 0)
						throw new IOException(new IllegalStateException("Missing port"));

					if (!StringUtil.isDefined(m_host))
						throw new IOException(new IllegalStateException("Missing host"));

					setAddr(new InetSocketAddress(m_host, m_port));

					// Cleared so a second address object cannot reuse values from the first.
					m_host = null;
					m_port = 0;
				}
				else if (NAME_RESULTS.equals(getArrayName()))
				{
					getDelegate().endObject();
					popDelegate();
				}

				return (super.endObject());
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * internal.atlaslite.jcce.json.JsonHandlerBase#startArray()
			 */
			@Override
			public JSONHandler startArray()
					throws IOException
			{
				super.startArray();

				if (NAME_CERT_CHAIN.equals(getArrayName()))
					m_certs = new ArrayList<>(3);
				else if (NAME_RESULTS.equals(getArrayName()))
					m_results = new ArrayList<>();

				return (this);
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * internal.atlaslite.jcce.json.JsonHandlerBase#endArray()
			 */
			@Override
			public JSONHandler endArray()
					throws IOException
			{
				if (NAME_CERT_CHAIN.equals(getArrayName()))
				{
					CertificateFactory cf;
					try
					{
						cf = CertificateFactory.getInstance("X.509");
					}
					catch (CertificateException e)
					{
						throw new IOException("Unexpected error creating X.509 certificate factory", e);
					}

					// The chain keeps the order of the JSON array, which is the order it was
					// written.
					X509Certificate[] certChain = new X509Certificate[m_certs.size()];
					int offset = 0;

					for (String curCert : m_certs)
					{
						try
						{
							MemoryInputStream mis = new MemoryInputStream(Base64Util.decode(curCert));

							certChain[offset++] = (X509Certificate)cf.generateCertificate(mis);
						}
						catch (IllegalArgumentException | CertificateException e)
						{
							throw new IOException("Invalid X.509 certificate data", e);
						}
					}

					setCertChain(certChain);

					m_certs = null;
				}
				else if (NAME_RESULTS.equals(getArrayName()))
				{
					setResults(m_results);

					m_results = null;
				}

				return (super.endArray());
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * internal.atlaslite.jcce.json.JsonHandlerBase#stringValue(java.lang.String)
			 */
			@Override
			public JSONHandler stringValue(final String value)
					throws IOException
			{
				if (NAME_ADDR.equals(getObjectName()) && NAME_HOST.equals(getMemberName()))
					m_host = value;
				else if (NAME_CERT_CHAIN.equals(getArrayName()) && getMemberName() == null)
					m_certs.add(value);

				return (super.stringValue(value));
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * internal.atlaslite.jcce.json.JsonHandlerBase#numberValue(java.lang.String)
			 */
			@Override
			public JSONHandler numberValue(final String value)
					throws IOException
			{
				if (NAME_ADDR.equals(getObjectName()) && NAME_PORT.equals(getMemberName()))
				{
					try
					{
						m_port = Integer.parseInt(value);
					}
					catch (NumberFormatException e)
					{
						throw new IOException(new IllegalArgumentException("Invalid port number " + value, e));
					}
				}

				return (super.numberValue(value));
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see internal.atlaslite.jcce.json.JsonHandlerBase#booleanValue(boolean)
			 */
			@Override
			public JSONHandler booleanValue(final boolean value)
					throws IOException
			{
				// Only top-level booleans set these flags; nested ones go to the protocol handler.
				if (getObjectName() == null)
				{
					if (NAME_FROM_CACHED.equals(getMemberName()))
						setFromCached(value);
					else if (NAME_NOT_TLS.equals(getMemberName()))
						setLikelyNotTls(value);
				}

				return (super.booleanValue(value));
			}
		}
	}

	/**
	 * Data holder for TLS protocol results.
	 */
	public static class TlsProtocolResult implements HasBuildString, HasToJson, HasFromJson
	{
		/**
		 * Name for the 'protocol' field.
		 */
		private static final String NAME_PROTOCOL = "protocol";

		/**
		 * Name for the 'probed' field.
		 */
		private static final String NAME_PROBED = "probed";

		/**
		 * Name for the 'successful' field.
		 */
		private static final String NAME_SUCCESSFUL = "successful";

		/**
		 * Protocol the result pertains to.
		 */
		private String m_protocol;

		/**
		 * Flag indicating if the protocol was probed.
		 */
		private boolean m_probed;

		/**
		 * Flag indicating if the probe was successful or not.
		 */
		private boolean m_successful;

		/**
		 * Constructor (for JSON support).
		 */
		protected TlsProtocolResult()
		{
			this(null, false, false);
		}

		/**
		 * Constructor.
		 * 
		 * @param protocol
		 *            Protocol that was probed.
		 * @param probed
		 *            <b>true</b> if the protocol was probed, <b>false</b> if it
		 *            was not.
		 * @param successful
		 *            <b>true</b> if the connection was successful, <b>false</b>
		 *            if it was not.
		 */
		protected TlsProtocolResult(final String protocol, final boolean probed, final boolean successful)
		{
			m_protocol = protocol;
			m_probed = probed;
			m_successful = successful;
		}

		/**
		 * Get the protocol the result relates to.
		 * 
		 * @return Protocol the result relates to.
		 */
		public String getProtocol()
		{
			return (m_protocol);
		}

		/**
		 * Set the protocol the result relates to.
		 * 
		 * @param protocol
		 *            Protocol the result relates to.
		 * 
		 * @return Ourselves (for fluent programming).
		 */
		protected TlsProtocolResult setProtocol(final String protocol)
		{
			m_protocol = protocol;

			return (this);
		}

		/**
		 * Check if the protocol was probed.
		 * 
		 * @return <b>true</b> if the protocol was probed, <b>false</b> if not.
		 */
		public boolean wasProbed()
		{
			return (m_probed);
		}

		/**
		 * Set whether the protocol was probed or not.
		 * 
		 * @param b
		 *            <b>true</b> if the protocol was probed, <b>false</b> if it
		 *            was not.
		 * 
		 * @return Ourselves (for fluent programming).
		 */
		protected TlsProtocolResult setProbed(final boolean b)
		{
			m_probed = b;

			return (this);
		}

		/**
		 * Check if the protocol connection was successful.
		 * 
		 * @return <b>true</b> if the connection was successful, <b>false</b> if not.
		 */
		public boolean wasSuccessful()
		{
			return (m_successful);
		}

		/**
		 * Set whether the protocol connection was successful.
		 * 
		 * @param b
		 *            <b>true</b> if the connection was successful, <b>false</b> if not.
		 * 
		 * @return Ourselves (for fluent programming).
		 */
		protected TlsProtocolResult setSuccessful(final boolean b)
		{
			m_successful = b;

			return (this);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * internal.atlaslite.jcce.json.HasFromJson#getHandler()
		 */
		@Override
		public JSONHandler getHandler()
		{
			return (new JsonHandler());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * internal.atlaslite.jcce.json.HasToJson#toJson(internal.atlaslite.jcce.json.JSONHandler)
		 */
		@Override
		public void toJson(final JSONHandler h)
				throws IOException
		{
			h.startObject();
			{
				h.name(NAME_PROTOCOL).stringValue(getProtocol());
				h.name(NAME_PROBED).booleanValue(wasProbed());
				h.name(NAME_SUCCESSFUL).booleanValue(wasSuccessful());
			}
			h.endObject();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * internal.atlaslite.jcce.interfaces.base.HasBuildString#buildString(java.lang.StringBuilder, int)
		 */
		@Override
		public StringBuilder buildString(final StringBuilder sb, final int indent)
		{
			StringUtil.toString(sb, "Protocol", getProtocol(), indent);
			StringUtil.toString(sb, "Probed", wasProbed(), indent + 1);
			StringUtil.toString(sb, "Successful", wasSuccessful(), indent + 1);

			return (sb);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode()
		{
			int hc = 0;

			hc = HashCodeUtil.hash(hc, getProtocol());
			hc = HashCodeUtil.hash(hc, wasProbed());
			hc = HashCodeUtil.hash(hc, wasSuccessful());

			return (hc);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj)
				return (true);

			if (obj instanceof TlsProtocolResult)
			{
				return (StringUtil.areReferencesEqual(getProtocol(), ((TlsProtocolResult)obj).getProtocol())
						&& wasProbed() == ((TlsProtocolResult)obj).wasProbed()
						&& wasSuccessful() == ((TlsProtocolResult)obj).wasSuccessful());
			}

			return (false);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.lang.Object#toString()
		 */
		@Override
		public final String toString()
		{
			return (buildString(new StringBuilder(), 0).toString());
		}

		/**
		 * JSON handler implementation for this class.
		 */
		protected class JsonHandler extends NullJsonHandler
		{
			/**
			 * Most-recently encountered name for an element.
			 */
			private String m_name;

			/**
			 * Constructor.
			 */
			protected JsonHandler()
			{
				super();
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * internal.atlaslite.jcce.json.NullJsonHandler#name(java.lang.String)
			 */
			@Override
			public JSONHandler name(final String name)
					throws IOException
			{
				// Depth 1 is this object's own members; deeper names are ignored.
				if (getDepth() == 1)
					m_name = name;

				return (this);
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * internal.atlaslite.jcce.json.NullJsonHandler#stringValue(java.lang.String)
			 */
			@Override
			public JSONHandler stringValue(final String value)
					throws IOException
			{
				if (NAME_PROTOCOL.equals(m_name))
				{
					setProtocol(value);

					m_name = null;
				}
				else
				{
					// Any string member other than protocol makes the entry invalid rather than
					// being skipped.
					throw new IOException("Invalid JSON representation");
				}

				return (this);
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * internal.atlaslite.jcce.json.NullJsonHandler#booleanValue(boolean)
			 */
			@Override
			public JSONHandler booleanValue(final boolean value)
					throws IOException
			{
				if (NAME_PROBED.equals(m_name))
				{
					setProbed(value);

					m_name = null;
				}
				else if (NAME_SUCCESSFUL.equals(m_name))
				{
					setSuccessful(value);

					m_name = null;
				}
				else
				{
					throw new IOException("Invalid JSON representation");
				}

				return (this);
			}
		}
	}

	/**
	 * Trust manager that allows all host certificates, used to ask for certificates and then know we asked.
	 */
	private static class TrustAllManager implements X509TrustManager
	{
		/**
		 * Interface for classes that can receive certificate chain data.
		 */
		public interface HasCertificateReceiver
		{
			public void receiveCertificateChain(final X509Certificate[] cchain);
		}

		/**
		 * Class that receives certificate chain data.
		 */
		private final HasCertificateReceiver m_certReceiver;

		/**
		 * Constructor.
		 * 
		 * @param certReceiver
		 *            Receiver for certificate chain information, or <b>null</b> if one should not be used.
		 */
		private TrustAllManager(final HasCertificateReceiver certReceiver)
		{
			super();

			m_certReceiver = certReceiver;
		}

		/**
		 * Get the certificate receiver.
		 * 
		 * @return Certificate receiver, or <b>null</b> if one was not provided.
		 */
		protected HasCertificateReceiver getCertReceiver()
		{
			return (m_certReceiver);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
		 */
		@Override
		public void checkClientTrusted(final X509Certificate[] xcc, final String authen)
				throws CertificateException
		{
			// Client certificates are not checked.
		}

		@Override
		public void checkServerTrusted(final X509Certificate[] xcc, final String authen)
				throws CertificateException
		{
			// The chain is recorded and never rejected, so every server certificate is accepted.
			if (getCertReceiver() != null)
				getCertReceiver().receiveCertificateChain(xcc);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			// No issuers are advertised, so servers asking for a client certificate get no hint.
			return (new X509Certificate[0]);
		}
	}
}
