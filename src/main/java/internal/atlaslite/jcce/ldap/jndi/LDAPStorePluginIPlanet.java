/*
 * Supplies another directory server type's fixed attribute and object class names to the generic
 * LDAP store plugin. It fills in required attributes before a user entry is created and identifies
 * the store by the connected server's URL. Users are both named and searched by uid alone.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Extensions for iPlanet Directory Server.
 *
 */
public class LDAPStorePluginIPlanet extends LDAPStorePlugin {

    /**
     * USER_SEARCH_ATTRS refers to this same collection, so naming and search use one list.
     */
    private static final Collection<? extends String> USER_NAMING_ATTRS =
            CollectionUtil.finalCollection(new String[]{"uid"});

    private static final Collection<? extends String> USER_SEARCH_ATTRS =
            USER_NAMING_ATTRS;

    @Override
    public String getDirectoryName() {
        return "iPlanet Directory";
    }

    @Override
    public String getEMailAttributeName() {
        return "mail";
    }

    @Override
    public String getGUIDAttributeName() {
        return "nsuniqueid";
    }

    @Override
    public String getMemberAttributeName() {
        return "uniqueMember";
    }

    @Override
    public String getGroupsAttributeName() {
        return "nsRole";
    }

    /**
     * Returns null, naming no failed-login counter attribute for this store.
     */
    @Override
    public String getFailedLoginCountAttributeName() {
        return null;
    }

    @Override
    public String getUserClassName() {
        return "inetorgperson";
    }

    @Override
    public Collection<? extends String> getSearchUserAttrNames() {
        return USER_SEARCH_ATTRS;
    }

    @Override
    public Collection<? extends String> getCreateUserNamingAttrNames() {
        return USER_NAMING_ATTRS;
    }

    /**
     * Builds a new single-element collection on each call from the GUID attribute name.
     */
    @Override
    public Collection<? extends String> getBinaryAttributeNames() {
        return Collections.singleton(getGUIDAttributeName());
    }

    /**
     * Also fills uid. Each of object class, uid, cn and sn is added only when attrs lacks it, and
     * userPassword is always included.
     */
    @Override
    public Map<? extends String, ? extends Collection<? extends Object>> preUserAccountCreation(String uid,
                                                                                                String password, String naming, Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> attrs) {
        // A plain HashMap, so keys here are matched with exact case.
        Map<String, Collection<? extends Object>> ret =
                new HashMap<String, Collection<? extends Object>>();

        if (!alreadyHaveAttrValue(JNDIConstants.LDAP_ATTR_OBJECTCLASS, getUserClassName(), attrs)) {
            ret.put(JNDIConstants.LDAP_ATTR_OBJECTCLASS, Collections.singleton(getUserClassName()));
        }

        if (!alreadyHaveAttrValue("uid", uid, attrs)) {
            ret.put("uid", Collections.singleton(uid));
        }

        if (!alreadyHaveAttrValue(JNDIConstants.LDAP_ATTR_CN, uid, attrs)) {
            ret.put(JNDIConstants.LDAP_ATTR_CN, Collections.singleton(uid));
        }

        if (!alreadyHaveAttrValue(JNDIConstants.LDAP_ATTR_SN, "*", attrs)) {
            ret.put(JNDIConstants.LDAP_ATTR_SN, Collections.singleton("Generated-LastName"));
        }

        ret.put("userPassword", Collections.singleton(password));

        return ret;
    }

    /**
     * This value follows the replica the connection is bound to, so connections to servers with
     * different URLs yield different identifiers.
     */
    @Override
    public String getStoreIdentifier(JNDIConnection jc) throws JNDIException {
        // The URL of the connected server identifies the store
        return jc.getReplica().getServerUrl();
    }
}
