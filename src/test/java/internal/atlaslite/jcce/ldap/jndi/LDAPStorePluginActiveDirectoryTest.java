/*
 * Drives Active Directory bind failures and account expiry through a JNDIStore backed by an
 * in-memory LDAP server. An interceptor rewrites each failed-credentials bind to the code and text
 * held in two static fields, which the test sets before each attempt. The second test stores an
 * expiry two hours ahead and checks that login is still allowed with the JVM default zone shifted
 * away from UTC.
 */
package internal.atlaslite.jcce.ldap.jndi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import internal.atlaslite.jcce.crypto.PasswordHolder;
import internal.atlaslite.jcce.ldap.jndi.util.DirType;
import internal.atlaslite.jcce.store.StorageCacheImpl;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindResult;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.ResultCode;

import java.util.TimeZone;

import javax.naming.AuthenticationException;

import org.junit.jupiter.api.Test;

/**
 * Maps failed binds through the Active Directory plugin of a {@link JNDIStore}; the in-memory
 * server rewrites the result of a failed bind to the code and text set by the test.
 */
class LDAPStorePluginActiveDirectoryTest
{
    /**
     * Volatile because the test thread writes these and the server's bind processing reads them.
     */
    private static volatile ResultCode g_bindFailureCode;
    private static volatile String g_bindFailureText;

    @Test
    void mapsFailedBindsAndKeepsUnknownOnes() throws Exception
    {
        final InMemoryDirectoryServer server = JNDIStoreTest.startServer(config -> config.addInMemoryOperationInterceptor(
            new InMemoryOperationInterceptor()
            {
                @Override
                public void processSimpleBindResult(final InMemoryInterceptedSimpleBindResult bind)
                {
                    final BindResult result = bind.getResult();
                    // Only failed-credentials results are rewritten; successful binds pass through
                    // unchanged.
                    if (ResultCode.INVALID_CREDENTIALS == result.getResultCode())
                    {
                        // The message ID of the original result is kept in the replacement.
                        bind.setResult(new BindResult(result.getMessageID(), g_bindFailureCode,
                            g_bindFailureText, null, null, null));
                    }
                }
            }));
        final JNDIStore store = JNDIStoreTest.newStore(DirType.ACTIVE_DIRECTORY, server);
        try
        {
            g_bindFailureCode = ResultCode.INVALID_CREDENTIALS;
            g_bindFailureText = "80090308: LdapErr: DSID-0C09042A, comment: AcceptSecurityContext error, data 52e, v3839";
            // With the Active Directory text, a wrong password must surface as the specific
            // incorrect-password exception.
            assertThrows(JNDIExceptionIncorrectPassword.class, () -> store.authenticateUser(JNDIStoreTest.ALICE,
                new PasswordHolder("nope".toCharArray()), new StorageCacheImpl()));

            // a failed bind without the " error code 49 " text is reported as it is
            g_bindFailureCode = ResultCode.NO_SUCH_OBJECT;
            g_bindFailureText = "No such entry";
            final JNDIException plain = assertThrows(JNDIException.class, () -> store.authenticateUser(
                JNDIStoreTest.ALICE, new PasswordHolder("nope".toCharArray()), new StorageCacheImpl()));
            // The JNDI AuthenticationException stays attached as the cause.
            assertInstanceOf(AuthenticationException.class, plain.getCause());
        }
        finally
        {
            // Runs even when an assertion fails, so the server is stopped every time.
            JNDIStoreTest.stop(store, server);
        }
    }

    @Test
    void judgesAccountExpiryInUtcWhateverTheLocalZone() throws Exception
    {
        // the server keeps no schema, so the Active Directory attributes can be stored
        final InMemoryDirectoryServer server = JNDIStoreTest.startServer(config -> config.setSchema(null));
        final String carol = "uid=carol," + JNDIStoreTest.PEOPLE;
        // accountExpires counts 100 ns ticks since 1601-01-01 UTC; this one is two hours ahead
        final long expires = (System.currentTimeMillis() + 2 * 3600 * 1000L) * 10000 + 116444736000000000L;
        // Multiplying milliseconds by 10000 turns them into 100 ns ticks, and the constant moves
        // the origin from the Unix epoch to the 1601 origin named above.
        server.add("dn: " + carol, "objectClass: inetOrgPerson", "uid: carol", "cn: Carol", "sn: C",
            "userAccountControl: 512", "accountExpires: " + expires);
        final JNDIStore store = JNDIStoreTest.newStore(DirType.ACTIVE_DIRECTORY, server);
        // The default zone is JVM-wide, so it is saved here and put back below.
        final TimeZone zone = TimeZone.getDefault();
        try
        {
            // A five-hour offset is larger than the two-hour margin, so reading the expiry in
            // local time rather than UTC could change the result.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
            assertEquals(LDAPStorePlugin.LoginPolicyResult.ALLOWED, store.checkLoginPolicy(carol, null, 0));
        }
        finally
        {
            // Restoring the zone keeps the change from reaching later tests in the same JVM.
            TimeZone.setDefault(zone);
            JNDIStoreTest.stop(store, server);
        }
    }
}
