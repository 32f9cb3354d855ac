package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.net.DnsName;
import internal.atlaslite.jcce.uri.GenericURI;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.StringTokenizer;

public abstract class NetAddressUtil {
   public final static String LOCALHOST = "localhost";

   public final static InetAddress LOOPBACK_IPv4;
   public final static InetAddress LOOPBACK_IPv6;

   static {
      try {
         // The byte literals must fit the signed range; 127 is the largest value that needs no
         // cast.
         LOOPBACK_IPv4 = InetAddress.getByAddress(new byte[] { 127,0,0,1 });
      } catch (UnknownHostException e) {
         throw new IllegalStateException("Unable to initialize IPv6 InetAddress to 127.0.0.1");
      }
      try {
         LOOPBACK_IPv6 = InetAddress.getByAddress(new byte[] { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1 });
      } catch (UnknownHostException e) {
         throw new IllegalStateException("Unable to initialize IPv6 InetAddress to ::1");
      }
   }

   public static boolean isIPv4(String hostname) {
      return GenericURI.isIPv4(hostname);
   }

   public static boolean isIPv6(String hostname) {
      return GenericURI.isIPv6(hostname);
   }

   /**
    * This throws InvalidParameterException for any string that isIPv4 rejects.
    */
   public static byte[] toIPv4(String s) throws InvalidParameterException {
      if(isIPv4(s)) {
         byte[] IPv4 = new byte[4];
         StringTokenizer toks = new StringTokenizer(s, ".", false);
         if(4 == toks.countTokens()) {
            // The cast keeps only the low 8 bits, so 255 is stored as the byte -1; the address
            // bytes are unchanged.
            IPv4[0] = (byte)Integer.parseInt(toks.nextToken());
            IPv4[1] = (byte)Integer.parseInt(toks.nextToken());
            IPv4[2] = (byte)Integer.parseInt(toks.nextToken());
            IPv4[3] = (byte)Integer.parseInt(toks.nextToken());
            return IPv4;
         }
      }

      throw new InvalidParameterException();
   }

   public static byte[] toIPv6(String s) {
      if(isIPv6(s)) {
         try {
            // Given an IPv6 literal, getByName parses it without a DNS lookup. A v4-mapped literal
            // may come back as a 4-byte address.
            return InetAddress.getByName(s).getAddress();
         } catch(UnknownHostException e) {
            throw new IllegalStateException("Invalid IPv6 address string: "+ s, e);
         }
      }

      throw new InvalidParameterException();
   }

   public static String getMAC(NetworkInterface iface) {
      try {
         // A null interface throws NullPointerException here; it is not caught.
         byte[] mac = iface.getHardwareAddress();

         if(null != mac && 0 < mac.length) {
            StringBuilder toReturn = new StringBuilder();

            for(int i = 0; i < mac.length; ++i) {
               // Each byte is printed as two uppercase hex digits with ':' between them, for
               // example "00:1A:2B:3C:4D:5E". An interface with no hardware address gives null.
               toReturn.append(String.format("%02X", mac[i]));
               if(i < (mac.length - 1)) {
                  toReturn.append(':');
               }
            }

            return toReturn.toString();
         } else {
            return null;
         }
      } catch(SocketException e) {
         // do nothing
      }

      return null;
   }

   /**
    * Extracts the first component from a complete DNS name; the remaining name suffices that
    * follow the first component are broken out and returned from getDomain.
    * <p/>
    * Note: this is a convenience method to return an object that can be passed to those methods
    * in JCCE that accept a dnsName and a dnsDomain as separate parameters. The presumption is that
    * the sum of the dnsName and dnsDomain passed to those methods is intended to build a complete
    * DNS name for the object being created / referenced.
    */
   public static class ParsedDnsName {
      private final String m_name;
      private final String m_domain;

      private ParsedDnsName(String dnsName) {
         String name = null;
         String domain = null;

         if(StringUtil.isDefined(dnsName)) {
            try {
               DnsName dns = new DnsName(dnsName);

               // For "host.example.com" the name is "host" and the domain is "example.com"; a
               // single label leaves the domain null.
               name = CollectionUtil.getFirst(dns.getLabels());

               if(1 < dns.getLabels().size()) {
                  dns.removeLabel();
                  domain = dns.toString();
               }
            } catch(IllegalArgumentException e) {
               // A string that DnsName rejects is kept whole as the name, with no domain.
               name = dnsName;
            }
         }

         m_name = name;
         m_domain = domain;
      }

      public String getName() {
         return m_name;
      }

      public String getDomain() {
         return m_domain;
      }
   }

   /**
    * Extracts the first component from a complete DNS name; the remaining name suffices that
    * follow the first component are broken out and returned from getDomain.
    * <p/>
    * Note: this is a convenience method to return an object that can be passed to those methods
    * in JCCE that accept a dnsName and a dnsDomain as separate parameters. The presumption is that
    * the sum of the dnsName and dnsDomain passed to those methods is intended to build a complete
    * DNS name for the object being created / referenced.
    *
    * @param dnsName A FQDN to parse.
    *
    * @return An object that encapsulates the outcome of the parse.
    */
   public static ParsedDnsName parseDnsName(String dnsName) {
      return new ParsedDnsName(dnsName);
   }

   /**
    * Add the supplied dnsName and dnsDomain. Forms a complete DNS name.
    * Fails safe to just the dnsName parameter.
    * @param dnsName The first label of the name.
    * @param dnsDomain The domain the label is added to.
    * @return The full name.
    */
   public static String buildDnsName(String dnsName, String dnsDomain) {
      if(StringUtil.isDefined(dnsDomain)) {
         try {
            DnsName temp = new DnsName(dnsDomain);
            if(StringUtil.isDefined(dnsName)) {
               // The name is added as a new leading label, so ("host", "example.com") gives
               // "host.example.com". An invalid domain falls back to the name alone.
               temp.addLabel(dnsName);
            }
            return temp.toString();
         } catch(IllegalArgumentException e) {
            /* ignored */
         }
      }
      return StringUtil.notEmpty(dnsName);
   }

   /**
    * Is the string a literal of an IPv4 or IPv6 loopback address.
    *
    * @param hostname The loopback name hostname. Like, "127.0.0.1" or "0:0:0:0:0:0:0:1"
    * (for v6), or "::1".
    * @return True if the hostname parameter is an IP literal of a loopback address.
    */
   public static boolean isLoopbackLiteral(String hostname) {
      if(isIPv4(hostname) || isIPv6(hostname)) {
         return isLoopbackAddress(hostname);
      }
      return false;
   }

   /**
    * Is the string a localhost name. Doesn't have to be a literal. For example,
    * is "localhost" in a hosts file or the name server.
    *
    * @param hostname The loopback name hostname. Like, "localhost".
    * @return True if the hostname parameter is the localhost.
    */
   public static boolean isLoopbackAddress(String hostname) {
      if(StringUtil.isDefined(hostname)) {
         if(LOCALHOST.equalsIgnoreCase(hostname)) {
            return true;
         } else {
            try {
               // A non-literal name may cause a DNS lookup here, which can block; an unknown host
               // returns false.
               InetAddress addy = InetAddress.getByName(hostname);
               return addy.isLoopbackAddress();
            } catch(UnknownHostException e) {}
         }
      }
      return false;
   }

}
