package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.identity.IdentityDataSubtype;
import internal.atlaslite.jcce.identity.IdentityDataType;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.NumberUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;

/**
 * LDAP Store Plugin for Microsoft Active Directory.
 * 
 */
public class LDAPStorePluginActiveDirectory
        extends LDAPStorePlugin
{
    // Public methods ----------------------------------------------------------
    /**
     * Returns the name of this directory.
     * 
     * @return  The name of this directory.
     */
    @Override
    public String getDirectoryName() {
        return "Microsoft Active Directory";
    }

    /**
     * Returns the name of the attribute containing the user GUID.
     * 
     * @return  The name of the attribute containing the user GUID.
     */
    @Override
    public String getGUIDAttributeName() {
        return "objectGUID";
    }

    /**
     * Returns the name of the attribute containing the user electronic mail
     *  address.
     * 
     * @return  The name of the attribute containing the user electronic mail
     *          address.
     */
    @Override
    public String getEMailAttributeName() {
        return "mail";
    }

    /**
     * Returns the name of the attribute containing group members.
     * 
     * @return  The name of the attributecontaining group members.
     */
    @Override
    public String getMemberAttributeName() {
        return "member";
    }

    /**
     * Returns the name of the attribute containing group membership.
     * 
     * @return  The name of the attribute containing group membership.
     */
    @Override
    public String getGroupsAttributeName() {
        return "memberOf";
    }

    /**
     * Returns the name of the attribute containing the number of failed
     *  login attempts.
     * 
     * @return  The name of the attribute containing the number of failed
     *          login attempts.
     */
    @Override
    public String getFailedLoginCountAttributeName() {
        // The badPwdCount attribute holds the number of failed login attempts.
        return BAD_PWD_COUNT_ATTR;
    }

    /**
     * Returns the name of the user class name.
     * 
     * @return  The name of the user class name.
     */
    @Override
    public String getUserClassName() {
        return "User";
    }

    /**
     * Returns the user attribute names used to search for user attributes.
     * 
     * @return  The user attribute names used to search for user attributes.
     */
    @Override
    public Collection<? extends String> getSearchUserAttrNames() {
        // Users are searched by both sAMAccountName and userPrincipalName.
        return USER_SEARCH_ATTRS;
    }

    /**
     * Return the user attribute names used to create a directory name.
     * 
     * @return  The user attribute names used to create a directory name.
     */
    @Override
    public Collection<? extends String> getCreateUserNamingAttrNames() {
        // New users are named by cn, which preUserAccountCreation fills from the principal
        // identifier when identityData does not provide it.
        return USER_NAMING_ATTRS;
    }

    /**
     * Returns a collection of the attr names that can contain binary data.
     * 
     * @return  The names of the attributes that can contain binary data.
     */
    @Override
    public Collection<? extends String> getBinaryAttributeNames() {
        // These attributes hold binary values and are compared after conversion to base64.
        return DEFAULT_BINARY_ATTR_NAMES;
    }

    /**
     * Converts the specified Active Directory file time to a <code>Date</code>.
     * 
     * @return  The converted <code>Date</code> or <code>null</code> if it could
     *          not be converted.
     */
    public static Date fromFileTime(Attribute attribute) {
        try {
            Object oFileTime;
            if (attribute == null || ((oFileTime = attribute.get()) == null)) 
                return null;
            long fileTime = Long.parseLong(oFileTime.toString());
            // A file time counts 100-nanosecond ticks since 1601-01-01 UTC. Subtracting the 1970
            // offset and dividing by 10000 gives Java milliseconds. For example,
            // 116444736000000000 maps to 0, which is 1970-01-01T00:00Z.
            long time = (fileTime - JAVA_EPOCH_IN_FILETIME) / 10000;
            return new Date(time);
        }
        
        catch (Throwable t) {
            // Any failure, such as a non-numeric value, yields null instead of an exception.
            return null;
        }
    }

    // Protected methods -------------------------------------------------------
    /**
     * Returns the <code>IdentityAttrId</code> for the specified name.
     * 
     * @param   name
     *          The name of the desired <code>IdentityAttrId</code>.
     *          
     * @return  The <code>IdentityAttrId</code> for the specified name or null
     *          if it doesn't exist.
     */
    @Override
    protected IdentityAttrId getIdentityIdByName(String name) {
        // Lookups cover both the parent attributes and the Active Directory attributes, with the
        // Active Directory entries taking precedence.
        return AD_IDENTITY_ATTRS_BY_NAME.get(name);
    }

    /**
     * Returns the <code>IdentityAttrId</code> for the specified OID.
     * 
     * @param   oid
     *          The OID of the desired <code>IdentityAttrId</code>.
     *          
     * @return  The <code>IdentityAttrId</code> for the specified OID or null
     *          if it doesn't exist.
     */
    @Override
    protected IdentityAttrId getIdentityIdByOid(String oid) {
        return AD_IDENTITY_ATTRS_BY_OID.get(oid);
    }

    /**
     * Invoked when a connection is about to be created.
     * 
     * @param   environment
     *          The <code>Hashtable</code> of properties used to create the
     *          connection.
     */
    @SuppressWarnings("nls")
    @Override
    public void onCreateConnection(Hashtable<String, Object> environment) {
        // Active Directory often returns referrals to other domain controllers or partitions.
        // Following them lets searches cross those boundaries instead of failing with a referral
        // exception.
        environment.put(Context.REFERRAL, "follow");
    }

    /**
     * Prepares for the creation of a new account.
     * 
     * @param   principalIdentifier
     *          The user principal identifier.
     * @param   password
     *          The password or <code>null</code>.
     * @param   seConfigAttrs
     *          The session configuration attributes or <code>null</code>.
     * @param   identityData
     *          A <code>Collection</code> of <code>Map</code> entries
     *          containing identity data.
     *
     * @return  A <code>Map</code> containing directory attributes.
     */
    @SuppressWarnings("nls")
    @Override
    public Map<? extends String,? extends Collection<? extends Object>> 
            preUserAccountCreation(String principalIdentifier, String password, 
             String seConfigAttrs, 
             Collection<? extends Map.Entry<? extends String,
                 ? extends Collection<? extends Object>>> identityData)
    {
        // Create the initial set of attributes.
        @SuppressWarnings("unchecked")
        Map<String, Collection<? extends Object>> attributes =
                new TreeMap<>(StringUtil.CS_CASE_IGNORE_COMPARATOR);

        // Ensure objectClass is present.
        if (!alreadyHaveAttrValue(JNDIConstants.LDAP_ATTR_OBJECTCLASS, getUserClassName(), 
                identityData)) 
            attributes.put(JNDIConstants.LDAP_ATTR_OBJECTCLASS, 
                    Collections.singleton(getUserClassName()));

        // Ensure that commonName is present.
        if (!alreadyHaveAttrValue(JNDIConstants.LDAP_ATTR_CN, principalIdentifier, 
                identityData)) 
            attributes.put(JNDIConstants.LDAP_ATTR_CN, Collections.singleton(
                    principalIdentifier));

        // Ensure that sAMAccountName is present.
        if (!alreadyHaveAttrValue(SAMACCOUNTNAME_ATTR, principalIdentifier, 
                identityData)) 
            attributes.put(SAMACCOUNTNAME_ATTR, Collections.singleton(
                    principalIdentifier));

        // Set the initial account control flags.
        // The ADS_UF_NORMAL_ACCOUNT (0x200) constant indicates a default account.
        // The ADS_UF_PASSWD_NOTREQD (0x20) constant indicates that no password is required.
        attributes.put(USER_ACCOUNT_CONTROL_ATTR,
                Collections.singleton("544")); //$NON-NLS-1$

        // objectClass, cn and sAMAccountName are added only when identityData does not already
        // supply that value. userAccountControl is always set to 544, which is 0x200 + 0x20 = 512
        // + 32, a normal account that does not yet require a password, so the account can be
        // created before the password is set.
        return attributes;
    }

    /**
     * Perform post user account create tasks.
     * 
     * @param   principalIdentifier
     *          The user principal identifier.
     * @param   password
     *          The user password.
     * @param   seConfigAttrs
     *          The session configuration attributes or <code>null</code>.
     *
     * @return  A <code>Map</code> containing directory attributes.
     */
    @SuppressWarnings("nls")
    @Override
    public Map<? extends String,? extends Collection<? extends Object>> 
            postUserAccountCreation
           (String principalIdentifier, String password, String seConfigAttrs) 
    {
        // Set the user password and enable the user account.
        Map<String,Collection<? extends Object>> attributes = new TreeMap<>(StringUtil.CS_CASE_IGNORE_COMPARATOR);
        try {            
            // Set the user password.
            byte[] pwdBytes = StringUtil.toBytes("\"" + password + "\"", 
                    Charset.forName("UTF-16LE"));
            // The password is sent after creation, not with the initial attributes. The map keys
            // ignore case, so a differently cased key would replace this entry rather than add a
            // second one.
            attributes.put(UNICODE_PASSWORD_ATTR, 
                    Collections.singleton(pwdBytes));

            // Enable the user account. 
            // The ADS_UF_NORMAL_ACCOUNT (0x200) constant indicates a default account.
            // The ADS_UF_PASSWORD_EXPIRED (0x800000) constant marks the password as expired.
            int userAccountControl = 0x00000200 | UF_PASSWORD_EXPIRED;
            attributes.put(USER_ACCOUNT_CONTROL_ATTR,
                    Collections.singleton(Integer.toString(userAccountControl)));
        }
        
        catch (Throwable t) {
            // Ignore exception and return the attributes collected so far.
        }

        // If anything above throws, the returned map may hold only the password or may be empty.
        // No exception reaches the caller.
        return attributes;
    }

    /**
     * Checks the directory to see there are any policy reasons to deny access
     * to the user that have nothing to do with verifying the user's
     * credentials.
     * 
     * @param   principalIdentifier
     *          The user principal identifier or <code>null</code>.
     * @param   jndiConnection
     *          A <code>JNDIConnection</code> used to access the directory.
     * @param   buffer
     *          The <code>LogMessageBuffer</code>.
     * @param   nestLevel
     *          The estimated nesting level.
     *
     * @return  A <code>LoginPolicyResult</code> indicating the result of the
     *          login policy check.
     *          
     * @throws  JNDIException
     *          Thrown on nonrecoverable directory errors.
     */
    @Override
    public LoginPolicyResult checkLoginPolicy
        (String principalIdentifier, JNDIConnection jndiConnection,
         LogMessageBuilder buffer, int nestLevel)
      throws JNDIException
    {
        try {
            // Get the user data the determine login policy.
            StringUtil.labelTerse(buffer, "Get Active Directory login policy check attributes", nestLevel); //$NON-NLS-1$
            // Only userAccountControl and accountExpires are requested for this check.
            SearchResult searchResult = jndiConnection.getObject(principalIdentifier, LOGIN_POLICY_CHECK_ATTRS, buffer, nestLevel + 1);
            
            // If a value is present, check to see if the account has expired.
            Attribute accountExpires = searchResult.getAttributes().get(ACCOUNT_EXPIRES_ATTR);
            // An absent or empty accountExpires attribute skips the expiry check completely.
            if ((accountExpires != null) && (accountExpires.get() != null)) {
                // If a value is present and is greater than zero, perform the
                // comparison that determines an account is expiring.
                Long nAccountExpires = NumberUtil.parseLong(accountExpires.get().toString(), -1L);
                // Active Directory uses both 0 and Long.MAX_VALUE to mean the account never
                // expires, so both are skipped. A value that cannot be parsed becomes -1 and is
                // also skipped.
                if ((nAccountExpires > 0) && (nAccountExpires != Long.MAX_VALUE)) {
                    // Get 01/01/1601 and the current date/time in milliseconds
                    // from January 1, 1970, 00:00:00.00.
                    Date abc = new Date(-JAVA_EPOCH_IN_FILETIME / 10000);
                    Date now = new GregorianCalendar().getTime();
                    
                    // Return the account is expiring condition if appropriate.
                    long ft601 = (now.getTime() - abc.getTime()) * 10000;
                    // The account counts as expired from the stored instant onward, including
                    // exactly at that instant.
                    if (nAccountExpires <= ft601)
                        return LoginPolicyResult.DENIED_ACCOUNT_EXPIRED;
                }
            }

            // If the account has been disabled, locked or had the password
            // expire, update the account status accordingly.
            long userAccountControl = NumberUtil.parseLong(searchResult.getAttributes().get(USER_ACCOUNT_CONTROL_ATTR).get().toString(), 0L);
            // Expiry is checked first, then these flags in this order: disabled, then locked, then
            // password expired. A user with several flags set gets the first matching result.
            if ((userAccountControl & UF_ACCOUNT_DISABLE) != 0)
                return LoginPolicyResult.DENIED_ACCOUNT_DISABLED;
            if ((userAccountControl & UF_ACCOUNT_LOCKOUT) != 0)
                return LoginPolicyResult.DENIED_ACCOUNT_LOCKED;
            if ((userAccountControl & UF_PASSWORD_EXPIRED) != 0)
                return LoginPolicyResult.DENIED_PASSWORD_EXPIRED;
        }
        
        catch (NamingException nex) {
            // Directory errors, including errors that occur while reading attribute values, are
            // reported as JNDIException.
            throw new JNDIException(nex);
        }
        
        // Return the account is allowed condition.
        return LoginPolicyResult.ALLOWED;
    }

    /**
     * Throws a more explicit authentication exception if possible.
     * 
     * @param   ae
     *          The <code>AuthenticationException</code>.
     * 
     * @throws  JNDIException
     *          Thrown if a custom authentication exception could not be
     *          created.
     */
    @SuppressWarnings("nls")
    @Override
    public void onCreateConnectionException(AuthenticationException ae) 
      throws JNDIException 
    {
        String emsg = ae.getMessage();
        // Only the text from the first " error code 49 " onward is searched, so each "data" code
        // is matched after that marker and not elsewhere in the message; without it nothing matches.
        if (emsg.indexOf(AD_X500_ERROR_CODE) == -1)
            return;
        String emsgLC = emsg.substring(emsg.indexOf(AD_X500_ERROR_CODE));
        // The checks run in this order and the first match decides the exception thrown. A message
        // with none of these codes makes the method return normally, and the caller then keeps the
        // original exception.
        if (emsgLC.indexOf(AD_X500_INCORRECT_PASSWORD) != -1)
            throw new JNDIExceptionIncorrectPassword(ae.getMessage(), ae);
        if (emsgLC.indexOf(AD_X500_TRUST_RELATIONSHIP_FAILURE) != -1)
            throw new JNDIExceptionDisabledAccount(ae.getMessage(), ae);
        if (emsgLC.indexOf(AD_X500_NO_LOGON_HOURS) != -1)
            throw new JNDIExceptionRestrictedAccount(ae.getMessage(), ae);
        if (emsgLC.indexOf(AD_X500_EXPIRED_PASSWORD) != -1)
            throw new JNDIExceptionExpiredPassword(ae.getMessage(), ae);
        if (emsgLC.indexOf(AD_X500_ACCOUNT_LOCKED) != -1)
            throw new JNDIExceptionIntruderDetection(ae.getMessage(), ae);
        if (emsgLC.indexOf(AD_X500_CHANGE_PASSWORD) != -1) {
            // AD doesn't appear to have a grace logins concept, but we'll
            // fake it to be consistent with the other providers.
            JNDIExceptionExpiringPassword 
                extEPex = new JNDIExceptionExpiringPassword("Limited number of grace logins remaining."); //$NON-NLS-1$
            // One grace login in total with none remaining is reported, so callers treat this like
            // an expiring password that has used up its last grace login.
            extEPex.setGraceLoginCount(1);
            extEPex.setGraceLoginRemainingCount(0);
            throw extEPex;
        }
    }

    /**
     * Returns the domain name.
     * 
     * @param   jndiConnection
     *          A <code>JNDIConnection</code> used to access the directory.
     *          
     * @return  The domain name.
     */
    @SuppressWarnings("nls")
    protected String getDomainName(JNDIConnection jndiConnection)
      throws JNDIException
    {
        // Check for the presence of the domain name.
        String domainName = m_domainName;
        // This first read avoids the lock once the value is cached. Concurrent callers may each
        // query the directory, but only the first value stored is kept.
        if (domainName == null) {
            // Not present, read it from AD.
            SearchResult result = jndiConnection.getObject("", Collections.singletonList(DOMAIN_NAME_ATTR)); //$NON-NLS-1$
            Attribute domainNameAttribute = result.getAttributes().get(DOMAIN_NAME_ATTR);

            // Update the domain name cache.
            synchronized (this) {
                // Re-read under the lock so that a value stored by another thread since the
                // unsynchronized read is not overwritten.
                domainName = m_domainName;
                if (domainName == null) {
                    try {
                        // The field is volatile, so other threads see this value once it is
                        // assigned.
                        domainName = m_domainName = domainNameAttribute.get().toString();
                    }
                    
                    catch (NamingException nex) {
                        throw new JNDIException(nex);
                    }
                }
            }
        }
        
        // Return the domain name.
        return domainName;
    }

    /**
     * Return the store identifier for the directory.
     * 
     * @param   jndiCon
     *          An active <code>JNDIConnection</code>.
     *
     * @return  The store identifier.
     *
     * @throws  JNDIException
     */
    @Override
    public String getStoreIdentifier(JNDIConnection jndiCon)
      throws JNDIException
    {
        // The store identifier is the domain's default naming context, which stays stable once it
        // has been cached on this instance.
        return getDomainName(jndiCon);
    }
    
    // Private constants -------------------------------------------------------
    /*
     * Microsoft Active Directory X500 attributes.
     */
    private static final String AD_X500_ERROR_CODE =                    " error code 49 ";         //$NON-NLS-1$
    private static final String AD_X500_INCORRECT_PASSWORD =            "data 52e";                //$NON-NLS-1$
    private static final String AD_X500_TRUST_RELATIONSHIP_FAILURE =    "data 533";                //$NON-NLS-1$
    private static final String AD_X500_NO_LOGON_HOURS =                "data 530";                //$NON-NLS-1$
    private static final String AD_X500_EXPIRED_PASSWORD =              "data 532";                //$NON-NLS-1$
    private static final String AD_X500_CHANGE_PASSWORD =               "data 773";                //$NON-NLS-1$
    private static final String AD_X500_ACCOUNT_LOCKED =                "data 775";                //$NON-NLS-1$
    private static final String BAD_PWD_COUNT_ATTR =                    "badPwdCount";             //$NON-NLS-1$

    /*
     * Microsoft Active Directory attributes.
     */
    private static final String DOMAIN_NAME_ATTR =          "defaultNamingContext";                //$NON-NLS-1$
    private static final String SAMACCOUNTNAME_ATTR =       "sAMAccountName";                      //$NON-NLS-1$
    private static final String USER_PRINCIPAL_NAME_ATTR =  "userPrincipalName";                   //$NON-NLS-1$
    private static final String USER_ACCOUNT_CONTROL_ATTR = "userAccountControl";                  //$NON-NLS-1$
    private static final String ACCOUNT_EXPIRES_ATTR =      "accountExpires";                      //$NON-NLS-1$
    private static final String UNICODE_PASSWORD_ATTR =     "unicodePwd";                          //$NON-NLS-1$

    /*
     * User search and naming attributes.
     */
    private static final Collection<? extends String> USER_SEARCH_ATTRS =
            CollectionUtil.finalCollection(new String[]{SAMACCOUNTNAME_ATTR,
                    USER_PRINCIPAL_NAME_ATTR});
    private static final Collection<? extends String> USER_NAMING_ATTRS =
            CollectionUtil.finalCollection(new String[]{"cn"}); //$NON-NLS-1$

    /*
     * Login policy check attributes.
     */
    private static final Collection<? extends String> LOGIN_POLICY_CHECK_ATTRS =
            CollectionUtil.finalCollection(new String[]{USER_ACCOUNT_CONTROL_ATTR,
                    ACCOUNT_EXPIRES_ATTR});

    /*
     * Active Directory User Account Control attribute bit flags.
     */
    private static final int UF_ACCOUNT_DISABLE =   0x00000002;
    /**
     * This bit and UF_ACCOUNT_DISABLE are tested in userAccountControl by checkLoginPolicy.
     */
    private static final int UF_ACCOUNT_LOCKOUT =   0x00000010;
    private static final int UF_PASSWORD_EXPIRED =  0x00800000;

    /*
     * Active Directory constants.
     */
    private static final long JAVA_EPOCH_IN_FILETIME = 116444736000000000L;

    /*
     * Active Directory binary attributes that are usually best converted to
     * base64 before comparing.
     */
    private static final Collection<? extends String> DEFAULT_BINARY_ATTR_NAMES =
            CollectionUtil.finalCollection(new String[]{"objectGUID", "objectSid", "parentGUID", "nTSecurityDescriptor"}); //$NON-NLS-1$

    /*
     * Microsoft Active Directory identity attributes.
     */
    public static final Collection<? extends IdentityAttrId> AD_IDENTITY_ATTRS =
            CollectionUtil.finalCollection(new IdentityAttrId[]{new IdentityAttrId(SAMACCOUNTNAME_ATTR, "1.2.840.113556.1.4.221", IdentityDataType.SYSTEM, IdentityDataSubtype.PREFERRED_NAME, 1), //$NON-NLS-1$
                    new IdentityAttrId(USER_PRINCIPAL_NAME_ATTR, "1.2.840.113556.1.4.656", IdentityDataType.SYSTEM, IdentityDataSubtype.PREFERRED_NAME, 2), //$NON-NLS-1$
                    new IdentityAttrId("displayName", "1.2.840.113556.1.2.13", IdentityDataType.NAME, IdentityDataSubtype.FULL_NAME), //$NON-NLS-1$ //$NON-NLS-2$
                    new IdentityAttrId("memberOf", "1.2.840.113556.1.2.102", IdentityDataType.SYSTEM, IdentityDataSubtype.GROUP_MEMBERSHIP)}); //$NON-NLS-1$

    /*
     * Maps of IdentityAttrId.
     */
    private static final Map<? extends String,? extends IdentityAttrId> AD_IDENTITY_ATTRS_BY_NAME;
    private static final Map<? extends String,? extends IdentityAttrId> AD_IDENTITY_ATTRS_BY_OID;

    static {
        // Combine the parent identity attributes with the Active Directory ones.
        Map<String, IdentityAttrId> byName =
                new HashMap<>((IDENTITY_ATTRS.size() + AD_IDENTITY_ATTRS.size()) * 100 / 75);
        Map<String, IdentityAttrId> byOid =
                new HashMap<>((IDENTITY_ATTRS.size() + AD_IDENTITY_ATTRS.size()) * 100 / 75);

        // Parent entries go in first, so an Active Directory entry with the same name or OID
        // replaces the parent's entry.
        byName.putAll(IDENTITY_ATTRS_BY_NAME);
        byOid.putAll(IDENTITY_ATTRS_BY_OID);
        for (IdentityAttrId attribute : AD_IDENTITY_ATTRS) {
            byName.put(attribute.getName(), attribute);
            byOid.put(attribute.getOid(), attribute);
        }
        // Both maps are read-only after class initialization and may be shared across threads
        // without locking.
        AD_IDENTITY_ATTRS_BY_NAME = Collections.unmodifiableMap(byName);
        AD_IDENTITY_ATTRS_BY_OID = Collections.unmodifiableMap(byOid);
    }

    // Private members ---------------------------------------------------------
    /**
     * The domain name.
     */
    private volatile String m_domainName;
}
