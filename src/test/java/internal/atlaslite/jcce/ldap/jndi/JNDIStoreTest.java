/*
 * Runs the user-store operations of a JNDIStore of the iPlanet type against an in-memory directory
 * server listening on 127.0.0.1. One server and one store are shared by all tests; tests that need
 * another directory type, an audit sink or a stopped server build their own store and shut it down
 * in a finally block. startServer seeds the base entry, ou=people and two users. EDirEmulation
 * answers the effective-rights and login-policy extended operations, so the eDirectory code paths
 * run without an eDirectory server. Each test gets its own StorageCache, since JUnit creates a new
 * instance for each test method.
 */
package internal.atlaslite.jcce.ldap.jndi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import internal.atlaslite.jcce.crypto.PasswordHolder;
import internal.atlaslite.jcce.datasource.SimpleWritableDataSource;
import internal.atlaslite.jcce.expressions.select.eval.EvaluationSchema;
import internal.atlaslite.jcce.identity.IdentitySchema;
import internal.atlaslite.jcce.ldap.jndi.ext.edir.GetEffectiveRightsRequest;
import internal.atlaslite.jcce.ldap.jndi.ext.edir.GetEffectiveRightsResponse;
import internal.atlaslite.jcce.ldap.jndi.ext.edir.NdsEntryRights;
import internal.atlaslite.jcce.ldap.jndi.schema.SchemaDescriptor;
import internal.atlaslite.jcce.ldap.jndi.util.DirType;
import internal.atlaslite.jcce.logging.AuditEvent;
import internal.atlaslite.jcce.logging.AuditSink;
import internal.atlaslite.jcce.logging.NullCommonLogger;
import internal.atlaslite.jcce.store.StorageCache;
import internal.atlaslite.jcce.store.StorageCacheImpl;
import internal.atlaslite.jcce.util.RandomUtil;
import internal.atlaslite.jcce.xdas.XdasOutcome;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import com.unboundid.asn1.ASN1Element;
import com.unboundid.asn1.ASN1Integer;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.asn1.ASN1Sequence;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryExtendedOperationHandler;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.sdk.ExtendedRequest;
import com.unboundid.ldap.sdk.ExtendedResult;
import com.unboundid.ldap.sdk.ResultCode;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.naming.AuthenticationException;
import javax.naming.NameNotFoundException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.ExtendedResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the user-store jobs of {@link JNDIStore} (iPlanet plugin, one replica) against an in-memory
 * directory server on 127.0.0.1, which also answers the two eDirectory extended operations.
 */
class JNDIStoreTest
{
    /**
     * Every DN below derives from this suffix, which is also the only base DN the in-memory server
     * accepts.
     */
    static final String BASE = "dc=example,dc=com";
    static final String PEOPLE = "ou=people," + BASE;
    static final String ADMIN = "cn=Directory Manager";
    /**
     * Alice has a mail value and bob has none; listsChildren and the login-policy emulation rely
     * on these two DNs.
     */
    static final String ALICE = "uid=alice," + PEOPLE;
    static final String BOB = "uid=bob," + PEOPLE;

    /**
     * Created once in startServerAndStore and stopped in stopServerAndStore, so tests must not
     * leave entries behind that others count.
     */
    private static InMemoryDirectoryServer g_server;
    private static JNDIStore g_store;
    private final StorageCache m_cache = new StorageCacheImpl();

    @BeforeAll
    static void startServerAndStore() throws Exception
    {
        // The emulation handler is added here, so the shared server also answers the eDirectory
        // extended requests that runsExtendedOperations sends.
        g_server = startServer(config -> config.addExtendedOperationHandler(new EDirEmulation()));
        g_store = newStore(DirType.IPLANET, g_server);
    }

    @AfterAll
    static void stopServerAndStore()
    {
        stop(g_store, g_server);
    }

    /**
     * Starts a server on an ephemeral port holding two users under ou=people; the caller may add
     * handlers or interceptors to its configuration.
     */
    static InMemoryDirectoryServer startServer(final Consumer<InMemoryDirectoryServerConfig> configure)
        throws Exception
    {
        final InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        // The admin credentials that newStore passes to every store; bind as this DN succeeds
        // without a directory entry for it.
        config.addAdditionalBindCredentials(ADMIN, "admin-pw");
        // Port 0 lets the system pick a free port; newStore reads the real one back through
        // getListenPort().
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig(
            "ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        // The caller's changes must be applied before the server is constructed, because the
        // server is built from the configuration.
        configure.accept(config);
        final InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // Entries are added parent first: a directory server refuses an entry whose parent does
        // not exist yet.
        server.add("dn: " + BASE, "objectClass: top", "objectClass: domain", "dc: example");
        server.add("dn: " + PEOPLE, "objectClass: top", "objectClass: organizationalUnit", "ou: people");
        server.add("dn: " + ALICE, "objectClass: inetOrgPerson", "uid: alice", "cn: Alice", "sn: A",
            "mail: alice@example.com", "userPassword: alice-pw");
        server.add("dn: " + BOB, "objectClass: inetOrgPerson", "uid: bob", "cn: Bob", "sn: B",
            "userPassword: bob-pw");
        // Until startListening() runs, no client can connect and getListenPort() has no port to
        // return.
        server.startListening();
        return server;
    }

    /**
     * Builds a store of the given type with one replica pointing at the server.
     */
    static JNDIStore newStore(final DirType type, final InMemoryDirectoryServer server)
    {
        final JNDIStore store = new JNDIStore("store-" + type, null, ADMIN,
            new PasswordHolder("admin-pw".toCharArray()), type);
        // The replica is not kept here: its constructor is given the store, and tests later find
        // it through getUserStoreReplicas().
        new JNDIStoreReplica("replica", null, store, new JNDIStoreReplica.JNDIStoreReplicaParams()
            .setConnection("ldap://127.0.0.1:" + server.getListenPort()));
        return store;
    }

    /**
     * Shuts the store, the global connection list and the server down, and the random pools the
     * replica's UUIDs started, whose threads would otherwise keep the JVM alive.
     */
    static void stop(final JNDIStore store, final InMemoryDirectoryServer server)
    {
        // initiateShutdown() runs before shutdown(); the global connection list is then cleaned
        // and the server stopped last, after every client connection is done with it.
        store.initiateShutdown();
        store.shutdown();
        JNDIConnectionList.cleanupIfNecessary();
        // Without closing these random pools, their threads would keep the test JVM from exiting.
        RandomUtil.close(true);
        server.shutDown(true);
    }

    @Test
    void authenticatesUserAndRejectsWrongPassword()
    {
        assertDoesNotThrow(() -> g_store.authenticateUser(ALICE, new PasswordHolder("alice-pw".toCharArray()), m_cache));

        // the iPlanet plugin maps no bind errors, so the failed bind comes back as it is
        final JNDIException wrong = assertThrows(JNDIException.class,
            () -> g_store.authenticateUser(ALICE, new PasswordHolder("nope".toCharArray()), m_cache));
        // A failed bind must surface as a JNDIException whose cause is the JNDI
        // AuthenticationException.
        assertInstanceOf(AuthenticationException.class, wrong.getCause());
    }

    @Test
    void adminSearchReturnsEntries() throws Exception
    {
        final Set<String> uids = new TreeSet<>();
        // Subtree scope under ou=people, asking for the uid attribute only.
        final Iterator<SearchResult> results = g_store.doAdminSearch(PEOPLE, "(objectClass=inetOrgPerson)",
            List.of("uid"), SearchControls.SUBTREE_SCOPE, m_cache);
        while (results.hasNext())
        {
            // Each user here has exactly one uid value, so reading the first value of the
            // attribute is enough.
            uids.add((String) results.next().getAttributes().get("uid").get());
        }
        assertEquals(Set.of("alice", "bob"), uids);
    }

    @Test
    void createsModifiesAndDeletesEntry() throws Exception
    {
        final String carol = "uid=carol," + PEOPLE;
        // The attribute named "uid" forms the new entry's RDN, which gives the DN held in carol.
        g_store.createObject(PEOPLE, "uid", List.of(
            Map.entry("objectClass", List.of("top", "person", "organizationalPerson", "inetOrgPerson")),
            Map.entry("uid", List.of("carol")), Map.entry("cn", List.of("Carol")), Map.entry("sn", List.of("C")),
            Map.entry("mail", List.of("carol@example.com"))), m_cache);

        // a value list replaces the values, an empty one removes the attribute
        g_store.modifyAttribute(carol, "cn", List.of("Caroline"), m_cache);
        // One call both adds description and, through the empty value list for mail, removes mail;
        // the read below checks both.
        g_store.modifyAttributes(carol, List.of(Map.entry("description", List.of("new")),
            Map.entry("mail", List.<String>of())), m_cache);
        final SearchResult read = g_store.getObject(carol, List.of("cn", "description", "mail"), m_cache);
        assertEquals("Caroline", read.getAttributes().get("cn").get());
        assertEquals("new", read.getAttributes().get("description").get());
        assertNull(read.getAttributes().get("mail"));

        g_store.deleteObject(carol, m_cache);
        // After deletion, reading the entry must fail with NameNotFoundException as the cause.
        final JNDIException gone = assertThrows(JNDIException.class, () -> g_store.getObject(carol, null, m_cache));
        assertInstanceOf(NameNotFoundException.class, gone.getCause());
    }

    @Test
    void listsChildren() throws Exception
    {
        final Collection<? extends SimpleWritableDataSource> children =
            g_store.getChildren(PEOPLE, List.of("cn"), "inetOrgPerson", m_cache);
        final Set<String> names = new TreeSet<>();
        for (final SimpleWritableDataSource child : children)
        {
            names.add(child.getName() + "/" + child.getValue("cn"));
        }
        assertEquals(Set.of(ALICE + "/Alice", BOB + "/Bob"), names);
        names.clear();
        // With an empty attribute list the children are still found, and only their names are
        // compared.
        for (final SimpleWritableDataSource child : g_store.getChildren(PEOPLE, List.of(), "inetOrgPerson", m_cache))
        {
            names.add(child.getName());
        }
        assertEquals(Set.of(ALICE, BOB), names);
    }

    @Test
    void readsSchemaAndIdentitySchema() throws Exception
    {
        final SchemaDescriptor schema = g_store.getSchema(BASE);
        // Both the object class and the attribute come from the server's standard schema.
        assertNotNull(schema.getClassDescriptorList().getByName("inetOrgPerson"));
        assertNotNull(schema.getAttributeDescriptorList().getByName("mail"));

        final IdentitySchema identity = g_store.getIdentitySchema(m_cache);
        // createTimestamp is expected as a NUMBER with a number converter, unlike cn, which stays
        // a STRING.
        assertEquals(EvaluationSchema.ValueType.NUMBER, identity.getValueType("createTimestamp"));
        assertEquals(EvaluationSchema.ValueType.STRING, identity.getValueType("cn"));
        assertNotNull(identity.getNumberConverter("createTimestamp"));
    }

    @Test
    void runsExtendedOperations() throws Exception
    {
        // through the iPlanet store: the request value reaches the server, the response is decoded
        final ExtendedResponse response = g_store.extendedOperation(
            new GetEffectiveRightsRequest(ALICE, ADMIN), m_cache);
        assertEquals(NdsEntryRights.BROWSE | NdsEntryRights.ADD,
            ((GetEffectiveRightsResponse) response).getRights().getRights());

        // the eDirectory plugin: effective rights and the login policy check
        final JNDIStore edir = newStore(DirType.EDIR, g_server);
        try
        {
            final int rights = edir.getEntryEffectiveRights(edir.extendedOperation(
                edir.getEntryEffectiveRightsExtendedRequest(ALICE, ADMIN), m_cache));
            assertEquals(NdsEntryRights.BROWSE | NdsEntryRights.ADD, rights);
            // The emulation answers code 0 for alice, which the store maps to ALLOWED.
            assertEquals(LDAPStorePlugin.LoginPolicyResult.ALLOWED, edir.checkLoginPolicy(ALICE, null, 0));
            // The one-argument check logs through the store's logger, so one is set before the
            // call.
            edir.setLogger(NullCommonLogger.INSTANCE);      // the one-argument form logs to it
            // DENIED relies on the emulation receiving bob's DN with flags 1, the only pair it
            // answers with code 1697.
            assertEquals(LDAPStorePlugin.LoginPolicyResult.DENIED, edir.checkLoginPolicy(BOB));
        }
        finally
        {
            edir.initiateShutdown();
            edir.shutdown();
        }
    }

    @Test
    void rootDseReturnsAdminConnectionToPool()
    {
        final JNDIStore store = newStore(DirType.IPLANET, g_server);
        try
        {
            final JNDIStoreReplica replica = store.getUserStoreReplicas().iterator().next();
            // The in-memory server's root DSE has exactly these two object classes, in this order.
            assertEquals(List.of("top", "ds-root-dse"), List.copyOf(replica.getRootDse().get("objectClass")));
            // Reading the root DSE must give its admin connection back to the pool, so none stays
            // in use afterwards.
            assertEquals(0, replica.getConnectionPool().getConnectionsInUse());
        }
        finally
        {
            store.initiateShutdown();
            store.shutdown();
        }
    }

    @Test
    void rebindOfPooledUserConnectionIsAuditedOnce() throws Exception
    {
        // Collects only the audit events whose description starts with the rebind text, so the
        // count below ignores other audits.
        final List<AuditEvent> rebinds = new ArrayList<>();
        final AuditSink sink = new AuditSink()
        {
            @Override
            public boolean isAuditable(final XdasTaxonomy taxonomy, final Level level)
            {
                // Every event is auditable, so no event is filtered out before audit() sees it.
                return true;
            }

            @Override
            public void audit(final AuditEvent event)
            {
                // String.valueOf turns a null description into the text "null" instead of
                // throwing.
                if (String.valueOf(event.getEventDescription()).startsWith("Re-establish connection"))
                {
                    rebinds.add(event);
                }
            }
        };
        // This constructor takes the audit sink; the other arguments match those newStore uses.
        final JNDIStore store = new JNDIStore(null, null, sink, null, "store-audit", null, ADMIN,
            new PasswordHolder("admin-pw".toCharArray()), DirType.IPLANET, null);
        new JNDIStoreReplica("replica", null, store, new JNDIStoreReplica.JNDIStoreReplicaParams()
            .setConnection("ldap://127.0.0.1:" + g_server.getListenPort()));
        try
        {
            // the second login reuses the pooled user connection and rebinds it
            store.authenticateUser(ALICE, new PasswordHolder("alice-pw".toCharArray()), m_cache);
            store.authenticateUser(BOB, new PasswordHolder("bob-pw".toCharArray()), m_cache);
            // The first login opens a user connection and the second rebinds the pooled one, so
            // exactly one rebind event is expected, and it reports success.
            assertEquals(1, rebinds.size());
            assertEquals(XdasOutcome.XDAS_OUT_SUCCESS, rebinds.get(0).getXdasOutcome());
        }
        finally
        {
            store.initiateShutdown();
            store.shutdown();
        }
    }

    @Test
    void rootDseIsEmptyWhenServerIsDown() throws Exception
    {
        // A server without the emulation handler is enough, since it is stopped before the store
        // uses it.
        final InMemoryDirectoryServer server = startServer(config -> { });
        final JNDIStore store = newStore(DirType.IPLANET, server);
        server.shutDown(true);
        try
        {
            // With the server down, the replica's root DSE is an empty map instead of an
            // exception.
            assertEquals(Map.of(), store.getUserStoreReplicas().iterator().next().getRootDse());
        }
        finally
        {
            store.initiateShutdown();
            store.shutdown();
        }
    }

    @Test
    void refusedExtendedOperationThrows()
    {
        // the server has no handler for this request name and refuses it
        final javax.naming.ldap.ExtendedRequest unknown = new javax.naming.ldap.ExtendedRequest()
        {
            @Override
            public String getID()
            {
                return "1.3.6.1.4.1.99999.1";
            }

            @Override
            public byte[] getEncodedValue()
            {
                return null;
            }

            @Override
            public ExtendedResponse createExtendedResponse(final String id, final byte[] berValue,
                final int offset, final int length)
            {
                return null;
            }
        };
        // The refusal reaches the caller as a JNDIException.
        assertThrows(JNDIException.class, () -> g_store.extendedOperation(unknown, m_cache));
    }

    @Test
    void ldapsConnectionWithoutPortUsesPort636()
    {
        // Without a port, an ldaps URL gets 636 and an ldap URL 389.
        assertEquals(636, new JNDIStoreReplica.JNDIStoreReplicaParams().setConnection("ldaps://ldap.example.com").getPort());
        assertEquals(389, new JNDIStoreReplica.JNDIStoreReplicaParams().setConnection("ldap://ldap.example.com").getPort());
    }

    /**
     * Answers effective rights with BROWSE|ADD when the request names alice and the admin, and the
     * login policy check with code 0, or 1697 for the first check of bob.
     */
    static class EDirEmulation extends InMemoryExtendedOperationHandler
    {
        /**
         * Both IDs must equal the ones the store's requests carry;
         * getSupportedExtendedRequestOIDs() lists exactly these two.
         */
        static final String RIGHTS_OID = "2.16.840.1.113719.1.27.100.33";
        static final String POLICY_OID = "2.16.840.1.113719.1.39.42.100.25";

        @Override
        public String getExtendedOperationHandlerName()
        {
            return "eDirectory emulation";
        }

        @Override
        public List<String> getSupportedExtendedRequestOIDs()
        {
            return Arrays.asList(RIGHTS_OID, POLICY_OID);
        }

        @Override
        public ExtendedResult processExtendedOperation(final InMemoryRequestHandler handler, final int messageID,
            final ExtendedRequest request)
        {
            try
            {
                // The rights request checks its value; any other request is read as a login-policy
                // check.
                if (RIGHTS_OID.equals(request.getOID()))
                {
                    // The expected value is three BER octet strings laid end to end, not wrapped
                    // in a sequence: the entry DN, the trustee DN and the rights attribute name.
                    final byte[] expected = concat(new ASN1OctetString(ALICE).encode(),
                        new ASN1OctetString(ADMIN).encode(), new ASN1OctetString("[Entry Rights]").encode());
                    // A mismatch throws AssertionError inside the server, which the catch below
                    // turns into a PROTOCOL_ERROR result the client sees.
                    assertArrayEquals(expected, request.getValue().getValue());
                    // The response value is the rights as a BER integer: BROWSE and ADD combined
                    // with bitwise or.
                    return new ExtendedResult(messageID, ResultCode.SUCCESS, null, null, null,
                        "2.16.840.1.113719.1.27.100.34", new ASN1OctetString(
                            new ASN1Integer(NdsEntryRights.BROWSE | NdsEntryRights.ADD).encode()), null);
                }
                // The policy value is read as a sequence; the third field holds the flags and the
                // fourth the DN, and a value with fewer fields throws into the catch.
                final ASN1Element[] fields = ASN1Sequence.decodeAsSequence(request.getValue().getValue()).elements();
                final int flags = ASN1Integer.decodeAsInteger(fields[2]).intValue();
                final String dn = ASN1OctetString.decodeAsOctetString(fields[3]).stringValue();
                // Example: bob's DN with flags 1 gives 1697, while bob with other flags, or alice,
                // gives 0.
                final int code = (BOB.equals(dn) && 1 == flags) ? 1697 : 0;
                // The response value is a sequence of the integer 1 and the code.
                return new ExtendedResult(messageID, ResultCode.SUCCESS, null, null, null,
                    "2.16.840.1.113719.1.39.42.100.26", new ASN1OctetString(
                        new ASN1Sequence(new ASN1Integer(1), new ASN1Integer(code)).encode()), null);
            }
            catch (final Exception | AssertionError e)
            {
                // Any decoding failure or failed assertion becomes a PROTOCOL_ERROR result
                // carrying the exception text, so the client sees it as a failed operation.
                return new ExtendedResult(messageID, ResultCode.PROTOCOL_ERROR, e.toString(), null, null, null, null, null);
            }
        }

        private static byte[] concat(final byte[]... parts)
        {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (final byte[] part : parts)
            {
                // Writes each array whole, in argument order.
                out.writeBytes(part);
            }
            return out.toByteArray();
        }
    }
}
