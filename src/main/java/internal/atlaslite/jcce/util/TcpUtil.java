package internal.atlaslite.jcce.util;

import java.util.Map;

/**
 * TCP utility functions for end-point URI values.
 *
 */
public abstract class TcpUtil
	{
	/**
	 * Returns port number for given protocol string and/or value, for URI
	 * components calculation.<br><br>
	 * 
	 * @param protocol - Protocol to deduce port number ("http", "https", "ftp", "ftps", "telnet", "dns",
	 *                   "ntp", "smtp", "ldap", "pop3", but also "ipp", "tftp" and some more...)
	 * @param port - Requested port value. If value is &lt;=0, then deduced port value for protocol is returned.
	 * 
	 * @return Given port, or default port for given protocol if given port is &lt;=0 and protocol is known.
	 */
	public static int getPort(String protocol, int port)
		{
		return getPort((CharSequence)protocol, port);
		}
	
	/**
	 * Returns port number for given protocol string and/or value, for URI
	 * components calculation.<br><br>
	 * 
	 * @param protocol - Protocol to deduce port number ("http", "https", "ftp", "ftps", "telnet", "dns",
	 *                   "ntp", "smtp", "ldap", "pop3", but also "ipp", "tftp" and some more...)
	 * @param port - Requested port value. If value is &lt;=0, then deduced port value for protocol is returned.
	 * 
	 * @return Given port, or default port for given protocol if given port is &lt;=0 and protocol is known.
	 */
	public static int getPort(CharSequence protocol, int port)
		{
		if (port <= 0)
			{
			// A non-positive port with an unknown protocol is returned unchanged, so callers may
			// still receive 0 or a negative value.
			Integer prt = PROTOCOL_TO_PORT.get(protocol);
			if (prt != null)
				{
				port = prt.intValue();
				}
			}
		
		return port;
		}
	
	/**
	 * True if port is default for given protocol, that is port can be removed.<br><br>
	 * 
	 * @param protocol - Protocol to deduce port number ("http", "https", "ftp", "ftps", "telnet", "dns",
	 *                   "ntp", "smtp", "ldap", "pop3", but also "ipp", "tftp" and some more...)
	 * @param port - Port number.
	 * 
	 * @return True if port is default for given protocol.
	 */
	public static boolean isDefaultPort(String protocol, int port)
		{
		return isDefaultPort((CharSequence)protocol, port);
		}
	
	/**
	 * True if port is default for given protocol, that is port can be removed.<br><br>
	 * 
	 * @param protocol - Protocol to deduce port number ("http", "https", "ftp", "ftps", "telnet", "dns",
	 *                   "ntp", "smtp", "ldap", "pop3", but also "ipp", "tftp" and some more...)
	 * @param port - Port number.
	 * 
	 * @return True if port is default for given protocol.
	 */
	public static boolean isDefaultPort(CharSequence protocol, int port)
		{
		Integer prt = PROTOCOL_TO_PORT.get(protocol);
		// An unknown protocol is never treated as a default port, whatever port number is given.
		return ((prt != null) && (prt.intValue() == port));
		}
	
	/**
	 * The map uses a case-insensitive CharSequence comparator, so "HTTP" and "http" resolve to the
	 * same port. A lookup with a null protocol depends on how that comparator treats null.
	 */
	private static final Map<? extends CharSequence,? extends Integer> PROTOCOL_TO_PORT = CollectionUtil.finalTreeMap(StringUtil.CS_CASE_IGNORE_COMPARATOR,
		CollectionUtil.newEntry("http", 80),
		CollectionUtil.newEntry("https", 443),
		
		CollectionUtil.newEntry("ldap", 389),
		CollectionUtil.newEntry("ldaps", 636),
		
		CollectionUtil.newEntry("ftp", 21),
		CollectionUtil.newEntry("ftps", 990),
		CollectionUtil.newEntry("sftp", 115),
		CollectionUtil.newEntry("tftp", 69),
		
		CollectionUtil.newEntry("ssh", 22),
		CollectionUtil.newEntry("telnet", 23),
		CollectionUtil.newEntry("telnets", 992),
		
		CollectionUtil.newEntry("smtp", 25),
		CollectionUtil.newEntry("smtps", 465),
		CollectionUtil.newEntry("ntp", 123),
		CollectionUtil.newEntry("nntp", 119),
		CollectionUtil.newEntry("nntps", 563),
		CollectionUtil.newEntry("dns", 53),
		CollectionUtil.newEntry("gopher", 70),
		CollectionUtil.newEntry("finger", 79),
		CollectionUtil.newEntry("pop2", 109),
		CollectionUtil.newEntry("pop3", 110),
		CollectionUtil.newEntry("pop3s", 995),
		CollectionUtil.newEntry("imap", 143),
		CollectionUtil.newEntry("imaps", 993),
		CollectionUtil.newEntry("snmp", 161),
		CollectionUtil.newEntry("snmptrap", 162),
		CollectionUtil.newEntry("irc", 194),
		CollectionUtil.newEntry("ipx", 213),
		CollectionUtil.newEntry("tsp", 318),
		CollectionUtil.newEntry("ups", 401),
		CollectionUtil.newEntry("slp", 427),
		CollectionUtil.newEntry("nnsp", 433),
		CollectionUtil.newEntry("rsh", 514),
		CollectionUtil.newEntry("ncp", 524),
		CollectionUtil.newEntry("rpc", 530),
		CollectionUtil.newEntry("uucp", 540),
		CollectionUtil.newEntry("ipp", 631),
		CollectionUtil.newEntry("iscsi", 860),
		CollectionUtil.newEntry("rsync", 873),
		CollectionUtil.newEntry("syslogs", 6514));
	}
