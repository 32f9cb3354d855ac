/*
 * Contract whose getRights returns a raw rights bit mask; GetEffectiveRightsResponse matches
 * ENTRY_RIGHTS against its attribute name to pick entry or attribute rights.
 */
package internal.atlaslite.jcce.ldap.jndi.ext.edir;

public interface NdsRights {
  public static final String PUBLIC = "[Public]";
  public static final String ROOT = "[Root]";
  public static final String CREATOR = "[Creator]";
  public static final String SELF = "[Self]";

  public static final String ENTRY_RIGHTS = "[Entry Rights]";
  public static final String ALL_ATTRIBUTES_RIGHTS = "[All Attributes Rights]";

  public abstract int getRights();

}
