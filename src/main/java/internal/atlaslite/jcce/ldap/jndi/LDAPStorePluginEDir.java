/*
 * Adapts the generic LDAP store plugin to one directory server type. It supplies fixed attribute
 * and object class names, fills in required attributes before a user entry is created, turns
 * server error text into specific exceptions, and builds and decodes effective-rights extended
 * operations. Identity attribute lookups use maps merged once at class load from the base plugin's
 * maps and this class's own entries. Distinguished names may carry a tree RDN of type t at their
 * root end. Both processDN and stripTreeName remove it, but processDN first compares it with the
 * tree name read once from the server and cached per instance.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.identity.IdentityDataSubtype;
import internal.atlaslite.jcce.identity.IdentityDataType;
import internal.atlaslite.jcce.ldap.jndi.ext.edir.GetEffectiveRightsRequest;
import internal.atlaslite.jcce.ldap.jndi.ext.edir.GetEffectiveRightsResponse;
import internal.atlaslite.jcce.ldap.jndi.ext.edir.LoginPolicyCheckRequest;
import internal.atlaslite.jcce.ldap.jndi.ext.edir.LoginPolicyCheckResponse;
import internal.atlaslite.jcce.ldap.jndi.ext.edir.NdsAttributeRights;
import internal.atlaslite.jcce.ldap.jndi.ext.edir.NdsEntryRights;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.AuthenticationException;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * LDAP proxy extensions for Novell eDirectory servers.
 *
 */
public class LDAPStorePluginEDir extends LDAPStorePlugin {

    /**
     * RDN type that marks a tree component. processDN and stripTreeName look for it,
     * case-insensitively, as the root-most RDN of a name.
     */
    public final static String TREE_SPECIFIER = "t";

    /**
     * Attributes used to name new user entries. USER_SEARCH_ATTRS refers to this same collection,
     * so user searches use the same list.
     */
    private static final Collection<? extends String> USER_NAMING_ATTRS =
            CollectionUtil.finalCollection(new String[]{"cn", "uid", "ou"});

    private static final Collection<? extends String> USER_SEARCH_ATTRS =
            USER_NAMING_ATTRS;

    /**
     * Attribute read from the entry with the empty DN to learn the tree name, which becomes the
     * value of the cached tree RDN.
     */
    private static final String TREE_NAME_ATTR = "directoryTreeName";

    /**
     * The base plugin's numeric syntax OIDs plus one extra syntax OID, copied into a hash set once
     * at class load.
     */
    private static final Collection<? extends String> EDIR_NUMERIC_SYNTAXES =
            CollectionUtil.finalHashSet(
                    CollectionUtil.aggregate(
                            NUMERIC_SYNTAXES,
                            Collections.singleton("2.16.840.1.113719.1.1.5.1.22")));

    /**
     * Attribute identifiers for Identity data.
     *
     */
    public static final Collection<? extends LDAPStorePlugin.IdentityAttrId> EDIR_IDENTITY_ATTRS =
            CollectionUtil.finalCollection(new LDAPStorePlugin.IdentityAttrId[]{
                    new LDAPStorePlugin.IdentityAttrId("fullName", "2.16.840.1.113719.1.1.4.1.120",
                            IdentityDataType.NAME, IdentityDataSubtype.FULL_NAME),
                    new LDAPStorePlugin.IdentityAttrId("displayName", "2.16.840.1.113730.3.1.241",
                            IdentityDataType.SYSTEM, IdentityDataSubtype.PREFERRED_NAME,
                            30),
                    new LDAPStorePlugin.IdentityAttrId("groupMembership", "2.16.840.1.113719.1.1.4.1.25",
                            IdentityDataType.SYSTEM, IdentityDataSubtype.GROUP_MEMBERSHIP)});

    /**
     * Attributes returned as binary values. GUID matches the name given by getGUIDAttributeName.
     */
    private static final Collection<? extends String> DEFAULT_BINARY_ATTR_NAMES =
            CollectionUtil.finalCollection(new String[]{"GUID", "nDSPKITrustedRootCertificate"});

    /**
     * Lookup maps built in the static block below. Each holds the base plugin's entries overlaid
     * with EDIR_IDENTITY_ATTRS, and both are read-only after class load.
     */
    private static final Map<? extends String, ? extends LDAPStorePlugin.IdentityAttrId> EDIR_IDENTITY_ATTRS_BY_NAME;

    private static final Map<? extends String, ? extends LDAPStorePlugin.IdentityAttrId> EDIR_IDENTITY_ATTRS_BY_OID;

    static {
        // Initial capacity is the combined entry count divided by 0.75 in integer math. For
        // example, 5 base entries plus 3 local ones give 800 / 75 = 10, so the maps stay under the
        // default load factor without resizing.
        final Map<String, LDAPStorePlugin.IdentityAttrId> tmpNameMap =
                new HashMap<String, LDAPStorePlugin.IdentityAttrId>(
                        ((IDENTITY_ATTRS.size() + EDIR_IDENTITY_ATTRS.size()) * 100 /
                                75));

        final Map<String, LDAPStorePlugin.IdentityAttrId> tmpOidMap =
                new HashMap<String, LDAPStorePlugin.IdentityAttrId>(
                        ((IDENTITY_ATTRS.size() + EDIR_IDENTITY_ATTRS.size()) * 100 /
                                75));

        // Base entries go in first, so a local entry with the same name or OID replaces the
        // inherited one when the loop below puts it.
        tmpNameMap.putAll(IDENTITY_ATTRS_BY_NAME);
        tmpOidMap.putAll(IDENTITY_ATTRS_BY_OID);

        for (LDAPStorePlugin.IdentityAttrId id : EDIR_IDENTITY_ATTRS) {
            tmpNameMap.put(id.getName(), id);
            tmpOidMap.put(id.getOid(), id);
        }

        // Wrapped as unmodifiable so no caller can change the shared static maps.
        EDIR_IDENTITY_ATTRS_BY_NAME =
                Collections.unmodifiableMap(tmpNameMap);
        EDIR_IDENTITY_ATTRS_BY_OID =
                Collections.unmodifiableMap(tmpOidMap);
    }

    /**
     * Tree RDN cached after the first successful server read. It is volatile so that the
     * unsynchronized first read in getTreeSpecifier sees a fully published value.
     */
    private volatile Rdn m_treeSpecifier;

    @Override
    public String getDirectoryName() {
        return "Novell eDirectory";
    }

    @Override
    public String getGUIDAttributeName() {
        return "GUID";
    }

    @Override
    public String getEMailAttributeName() {
        return "mail";
    }

    @Override
    public String getMemberAttributeName() {
        return "member";
    }

    @Override
    public String getGroupsAttributeName() {
        return "groupMembership";
    }

    @Override
    public String getFailedLoginCountAttributeName() {
        return "loginIntruderAttempts";
    }

    @Override
    public String getDefaultOidpTrustStoreAttributeName() {
        return "oidpInstanceData";
    }

    @Override
    public String getUserClassName() {
        return "User";
    }

    @Override
    public Collection<? extends String> getBinaryAttributeNames() {
        return DEFAULT_BINARY_ATTR_NAMES;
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
     * Resolves names against the merged map, so base plugin attributes are found as well as the
     * ones declared here. Returns null when no entry matches.
     */
    @Override
    protected LDAPStorePlugin.IdentityAttrId getIdentityIdByName(String name) {
        return EDIR_IDENTITY_ATTRS_BY_NAME.get(name);
    }

    @Override
    protected LDAPStorePlugin.IdentityAttrId getIdentityIdByOid(String oid) {
        return EDIR_IDENTITY_ATTRS_BY_OID.get(oid);
    }

    /**
     * Returns only the attributes to add, not a merged set. Object class, cn (set to uid) and sn
     * each appear only when attrs lacks them, while userPassword is always included with the given
     * password.
     */
    @Override
    public Map<? extends String, ? extends Collection<? extends Object>> preUserAccountCreation(String uid,
                                                                                                String password, String naming, Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> attrs) {
        // Keys compare without regard to case, so attribute names that differ only in case share
        // one entry.
        Map<String, Collection<? extends Object>> ret =
                new TreeMap<String, Collection<? extends Object>>(StringUtil.CS_CASE_IGNORE_COMPARATOR);

        if (!alreadyHaveAttrValue(JNDIConstants.LDAP_ATTR_OBJECTCLASS, getUserClassName(), attrs)) {
            ret.put(JNDIConstants.LDAP_ATTR_OBJECTCLASS, Collections.singleton(getUserClassName()));
        }

        if (!alreadyHaveAttrValue(JNDIConstants.LDAP_ATTR_CN, uid, attrs)) {
            ret.put(JNDIConstants.LDAP_ATTR_CN, Collections.singleton(uid));
        }

        // The value "*" is what alreadyHaveAttrValue is asked to look for here. When that check
        // fails, a placeholder surname is supplied.
        if (!alreadyHaveAttrValue(JNDIConstants.LDAP_ATTR_SN, "*", attrs)) {
            ret.put(JNDIConstants.LDAP_ATTR_SN, Collections.singleton("Generated-LastName"));
        }

        ret.put("userPassword", Collections.singleton(password));

        return ret;
    }

    /**
     * Runs an extended-operation exchange. A request with code 1 queries the policy, then a
     * follow-up request reports the outcome: code 2 after a zero return code, code 4 after a
     * non-zero one. A missing first response yields NO_POLICY. A zero code yields ALLOWED unless
     * the follow-up fails, which yields NO_POLICY. A non-zero code yields DENIED whatever the
     * follow-up returns.
     */
    @Override
    public LoginPolicyResult checkLoginPolicy(String uid, JNDIConnection connection, LogMessageBuilder mb, int level)
            throws JNDIException {
        StringUtil.messageTerse(mb, "Issue eDirectory login policy check request", level);

        LoginPolicyCheckResponse checkResp =
                (LoginPolicyCheckResponse) connection.extendedOperation(
                        new LoginPolicyCheckRequest(uid, 1),
                        mb, level + 1);

        if (checkResp == null) {
            StringUtil.messageTerse(mb, "No response", level);

            return LoginPolicyResult.NO_POLICY;
        }

        if (checkResp.getNmasRetCode() == 0) {
            StringUtil.messageTerse(mb, "Issue eDirectory update login policy check success result", level + 1);

            // The follow-up response replaces checkResp, so the first return code is no longer
            // available after this point.
            checkResp =
                    (LoginPolicyCheckResponse) connection.extendedOperation(
                            new LoginPolicyCheckRequest(uid, 2),
                            mb, level + 1);

            if (checkResp.getNmasRetCode() != 0) {
                StringUtil.toStringTerse(mb, "Update failed", Integer.valueOf(checkResp.getNmasRetCode()), level + 2);
                StringUtil.messageTerse(mb, "Reporting result \"No policy\"", level + 2);

                return LoginPolicyResult.NO_POLICY;
            }

            return LoginPolicyResult.ALLOWED;
        } else {
            // The failure code is logged before the follow-up is sent, because checkResp is
            // replaced below.
            StringUtil.toStringTerse(mb, "NMAS error code", Integer.valueOf(checkResp.getNmasRetCode()), level + 1);
            StringUtil.messageTerse(mb, "Issue eDirectory update login policy check failure result", level + 1);

            checkResp =
                    (LoginPolicyCheckResponse) connection.extendedOperation(
                            new LoginPolicyCheckRequest(uid, 4),
                            mb, level + 1);

            // A failed follow-up is only logged here; the result stays DENIED.
            if (checkResp.getNmasRetCode() != 0) {
                StringUtil.toStringTerse(mb, "Update failed", Integer.valueOf(checkResp.getNmasRetCode()), level + 2);
            }

            return LoginPolicyResult.DENIED;
        }
    }

    /**
     * Maps authentication failures by searching the message text, which must contain " 49 " before
     * the parenthesized server code. When neither pattern matches, the method returns normally and
     * the original exception is left to the caller. For a message with " 49 " followed by
     * "(-669)", the first check throws, so the second check is never reached.
     */
    @Override
    public void onCreateConnectionException(AuthenticationException authException) throws JNDIException {
        String message = authException.getMessage();

        // LDAP result 49 followed by eDirectory error -669: wrong password
        int passwordErrLoc = message.indexOf(" 49 ");
        int lockedLoc = message.indexOf("(-669)");
        if ((-1 != passwordErrLoc) && (-1 != lockedLoc) && (passwordErrLoc < lockedLoc)) {
            throw new JNDIExceptionIncorrectPassword(authException.getMessage(), authException);
        }

        // LDAP result 49 followed by eDirectory error -222: expired password
        passwordErrLoc = message.indexOf(" 49 ");
        lockedLoc = message.indexOf("(-222)");
        if ((-1 != passwordErrLoc) && (-1 != lockedLoc) && (passwordErrLoc < lockedLoc)) {
            throw new JNDIExceptionExpiredPassword(authException.getMessage(), authException);
        }
    }

    /**
     * Applies the same text search to operation-not-supported errors. It requires " 53 " to appear
     * before one of three parenthesized codes, mapped in order to a disabled account, a restricted
     * account and intruder detection. The first code in that order found after " 53 " wins; with
     * no match, the method returns without throwing.
     */
    @Override
    public void onCreateConnectionException(OperationNotSupportedException onsEx) throws JNDIException {
        // Handle other connect exceptions
        String message = onsEx.getMessage();
        int error53Loc = message.indexOf(" 53 ");
        if (-1 != error53Loc) {
            int lockedLoc = message.indexOf("(-220)");
            if ((-1 != lockedLoc) && (error53Loc < lockedLoc)) {
                throw new JNDIExceptionDisabledAccount(onsEx.getMessage(), onsEx);
            }

            lockedLoc = message.indexOf("(-218)");
            if ((-1 != lockedLoc) && (error53Loc < lockedLoc)) {
                throw new JNDIExceptionRestrictedAccount(onsEx.getMessage(), onsEx);
            }

            lockedLoc = message.indexOf("(-197)");
            if ((-1 != lockedLoc) && (error53Loc < lockedLoc)) {
                throw new JNDIExceptionIntruderDetection(onsEx.getMessage(), onsEx);
            }
        }
    }

    @Override
    public boolean supportsEffectiveRightsRetrieval() {
        return true;
    }

    /**
     * Entry rights are requested without an attribute name, while the attribute variant below
     * names the all-attributes pseudo attribute.
     */
    @Override
    public ExtendedRequest getEntryEffectiveRightsExtendedRequest(String targetUser, String targetDN) {
        return new GetEffectiveRightsRequest(targetUser, targetDN);
    }

    /**
     * Unwraps the rights integer from the response. Any other response type, including null, gives
     * 0.
     */
    @Override
    public int getEntryEffectiveRights(ExtendedResponse extResp) {
        if (extResp instanceof GetEffectiveRightsResponse) {
            return ((GetEffectiveRightsResponse) extResp).getRights().getRights();
        }

        return 0;
    }

    @Override
    public ExtendedRequest getAttributeEffectiveRightsExtendedRequest(String targetUser, String targetDN) {
        return new GetEffectiveRightsRequest(targetUser, targetDN, "[All Attributes Rights]");
    }

    /**
     * Decodes the same way as getEntryEffectiveRights. The request that produced the response
     * decides whether the integer holds entry rights or attribute rights.
     */
    @Override
    public int getAttributeEffectiveRights(ExtendedResponse extResp) {
        if (extResp instanceof GetEffectiveRightsResponse) {
            return ((GetEffectiveRightsResponse) extResp).getRights().getRights();
        }

        return 0;
    }

    /**
     * Each entry check wraps the integer in NdsEntryRights and asks for one right, so the integer
     * is expected to come from getEntryEffectiveRights.
     */
    @Override
    public boolean hasEntrySupervisorRights(int entryRights) {
        return new NdsEntryRights(entryRights).hasSupervisor();
    }

    @Override
    public boolean hasEntryBrowseRights(int entryRights) {
        return new NdsEntryRights(entryRights).hasBrowse();
    }

    @Override
    public boolean hasEntryRenameRights(int entryRights) {
        return new NdsEntryRights(entryRights).hasRename();
    }

    @Override
    public boolean hasEntryDeleteRights(int entryRights) {
        return new NdsEntryRights(entryRights).hasDelete();
    }

    @Override
    public boolean hasEntryAddRights(int entryRights) {
        return new NdsEntryRights(entryRights).hasAdd();
    }

    /**
     * Attribute checks decode the integer under the same pseudo attribute name used by
     * getAttributeEffectiveRightsExtendedRequest, so the integer should come from
     * getAttributeEffectiveRights.
     */
    @Override
    public boolean hasAttributeCompareRights(int attrRights) {
        return new NdsAttributeRights("[All Attributes Rights]", attrRights).hasCompare();
    }

    @Override
    public boolean hasAttributeReadRights(int attrRights) {
        return new NdsAttributeRights("[All Attributes Rights]", attrRights).hasRead();
    }

    @Override
    public boolean hasAttributeWriteRights(int attrRights) {
        return new NdsAttributeRights("[All Attributes Rights]", attrRights).hasWrite();
    }

    @Override
    public boolean hasAttributeSelfRights(int attrRights) {
        return new NdsAttributeRights("[All Attributes Rights]", attrRights).hasSelf();
    }

    @Override
    public boolean hasAttributeSupervisorRights(int attrRights) {
        return new NdsAttributeRights("[All Attributes Rights]", attrRights).hasSupervisor();
    }

    /**
     * Entry supervisor alone grants search. Otherwise entry browse is required together with
     * either supervisor or compare on all attributes. For example, browse plus compare gives true,
     * while browse plus only read gives false.
     */
    @Override
    public boolean hasObjectSearchRights(int entryRights, int attrRightsAllAttr) {
        NdsEntryRights nerights = new NdsEntryRights(entryRights);
        NdsAttributeRights narights =
                new NdsAttributeRights("[All Attributes Rights]", attrRightsAllAttr);

        if (nerights.hasSupervisor()) {
            return true;
        }

        if (nerights.hasBrowse()) {
            if (narights.hasSupervisor() || narights.hasCompare()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Double-checked lazy load: the volatile field is read without a lock, then re-read under the
     * lock so that only one thread queries the server. The tree name is read from the empty-DN
     * entry and turned into an RDN of the form t=<tree name>. A NamingException from reading the
     * value is wrapped, and nothing is cached on failure, so the next call tries again.
     */
    protected Rdn getTreeSpecifier(JNDIConnection jc) throws JNDIException {
        Rdn ret = m_treeSpecifier;

        if (ret == null) {
            synchronized (this) {
                ret = m_treeSpecifier;

                if (ret == null) {
                    Attribute treeNameAttr =
                            jc.getObject("", Collections.singletonList(TREE_NAME_ATTR))
                                    .getAttributes().get(TREE_NAME_ATTR);

                    try {
                        ret = m_treeSpecifier = new Rdn(TREE_SPECIFIER, treeNameAttr.get().toString());
                    } catch (NamingException namx) {
                        throw new JNDIException(namx);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Removes a leading tree specifier from the DN after checking that it
     * names this store's tree.
     *
     */
    @Override
    public String processDN(String origName, JNDIConnection jc) throws JNDIException {
        // LdapName lists RDNs right to left, so index 0 is the root-most component. For
        // cn=admin,o=org,t=CORP it is t=CORP, and once the tree matches, the removal yields
        // cn=admin,o=org.
        try {
            LdapName jName = new LdapName(origName);
            List<Rdn> ljlrdns = jName.getRdns();

            // A name with no RDNs, or without a tree RDN at the root, passes through unchanged and
            // needs no server read.
            if (ljlrdns.isEmpty() ||
                    (!TREE_SPECIFIER.equalsIgnoreCase(ljlrdns.get(0).getType()))) {
                return origName;
            }

            Rdn jnrdn = ljlrdns.get(0);

            // Only names that carry a tree RDN can trigger the first server read of the tree name.
            Rdn t = getTreeSpecifier(jc);

            // A tree RDN that does not equal the cached one fails with a wrapped
            // NameNotFoundException instead of being stripped.
            if (!t.equals(jnrdn)) {
                // The DN names a different tree
                throw new JNDIException(new NameNotFoundException("Specified tree is invalid"));
            }

            jName.remove(0);

            return jName.toString();
        } catch (InvalidNameException invnex) {
            // A string that does not parse as a DN is returned unchanged rather than reported.
            return origName;
        }
    }

    /**
     * Identifies the store by the cached tree RDN's string form, so this call may trigger the
     * first server read.
     */
    @Override
    public String getStoreIdentifier(JNDIConnection jc) throws JNDIException {
        return getTreeSpecifier(jc).toString();
    }

    @Override
    public Collection<? extends String> getNumericAttributeSyntaxes() {
        return EDIR_NUMERIC_SYNTAXES;
    }

    /**
     * Strips a tree name from a DN, regardless of whether the tree name
     * matches something being looking for anywhere else.  If the DN is not
     * tree prefixed or if an LdapName can't be made then no changes happen
     * to the name.
     *
     * @param dn full dn, with tree prefix
     * @return dn without tree prefix
     */
    public static String stripTreeName(String dn) {
        // Null and empty input are returned as is, before any parsing.
        if ((dn == null) || dn.isEmpty()) {
            return dn;
        }

        try {
            LdapName lName = new LdapName(dn);
            List<Rdn> llrdns = lName.getRdns();

            // As in processDN, index 0 is the rightmost RDN. Unlike processDN, its value is not
            // compared with any tree name and no connection is needed.
            if (llrdns.isEmpty() ||
                    (!TREE_SPECIFIER.equalsIgnoreCase(llrdns.get(0).getType()))) {
                return dn;
            }

            lName.remove(0);

            return lName.toString();
        } catch (InvalidNameException invnex) {
            return dn;
        }
    }
}
