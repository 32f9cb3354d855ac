/*
 * Names the LDAP objectClass, cn and sn attributes.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIConstants {
  public static final String LDAP_ATTR_OBJECTCLASS = "objectClass";
  public static final String LDAP_ATTR_CN = "cn";
  public static final String LDAP_ATTR_SN = "sn";
}
