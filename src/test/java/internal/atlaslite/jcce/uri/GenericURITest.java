package internal.atlaslite.jcce.uri;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.uri.acct.AcctURI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Tests parsing and building URIs with {@link GenericURI}, directly and through
 * {@link UriConstructorFactoryImpl}, and parsing acct URIs with {@link AcctURI}.
 */
class GenericURITest
{
    @Test
    void parsesAndRebuilds()
    {
        final String text = "https://user%40x:pw@[2001:db8::1]:8443/a%20b/c?x=1&y=a+b&y=%C3%A9&flag#frag%20ment";
        final GenericURI uri = new GenericURI(text);

        assertEquals("https", uri.getScheme());
        assertEquals("user@x:pw", uri.getUserInfo());
        assertEquals("[2001:db8::1]", uri.getHost());
        assertEquals(8443, uri.getPort());
        assertEquals(Arrays.asList("a b", "c"), uri.getPathComponents());
        assertEquals(Arrays.asList("a b", "\u00e9"), new ArrayList<>(uri.getQueryItem("y")));
        assertEquals(Collections.singletonList(null), new ArrayList<>(uri.getQueryItem("flag")));
        assertEquals("frag ment", uri.getFragment());
        assertEquals(text, uri.toString());

        uri.setHost("::1").setPort(0);
        assertEquals("https://user%40x:pw@[::1]/a%20b/c?x=1&y=a+b&y=%C3%A9&flag#frag%20ment", uri.toString());

        // no port, path or query
        final GenericURI bare = new GenericURI("http://h");
        assertEquals(0, bare.getPort());
        assertNull(bare.getRawPath());
        assertNull(bare.getRawQuery());
        assertEquals("?a=b", new GenericURI("?a=b").toString());
    }

    @Test
    void buildsThroughSetters()
    {
        final GenericURI built = new GenericURI().setScheme("https").setHost("example.org").setPort(8080)
            .appendPath("api/v1").appendPathComponent("a b/c")
            .addQueryItem("q", "x y", "z&w").setQueryItem("empty", (String)null)
            .setFragment("sec 1/\u00e9?");
        assertEquals("https://example.org:8080/api/v1/a%20b%2Fc?q=x+y&q=z%26w&empty#sec%201/%C3%A9?", built.toString());

        // each new instance starts from a copy of the base, repeated items included
        final UriConstructorFactory factory = new UriConstructorFactoryImpl("https://idp.example/auth?scope=a&scope=b");
        final UriConstructor request = factory.newInstance().addQueryItem("state", "s1");
        assertEquals("https://idp.example/auth?scope=a&scope=b&state=s1", request.toString());
        assertEquals("https://idp.example/auth?scope=a&scope=b", factory.newInstance().toString());
        // a copy takes over an item with an empty name as parsed
        assertEquals("https://h.example/p?a=1&&b=2", new UriConstructorFactoryImpl("https://h.example/p?a=1&&b=2").newInstance().toString());

        // a new query string replaces the items read before
        final FormQuery query = new FormQuery("a=1");
        assertEquals(Collections.singleton("a"), query.items().keySet());
        query.set("b=2");
        assertEquals(Collections.singleton("b"), query.items().keySet());
    }

    @Test
    void uriWithReferencesKeepsUserInfo()
    {
        final Properties properties = new Properties();
        properties.setProperty("user", "me");
        final GenericURIWithReferences uri = new GenericURIWithReferences("https://${user}:p%40ss@h.example/p", properties);
        assertTrue(uri.hasReferences());
        assertEquals("https://me:p%40ss@h.example/p", uri.toString());
    }

    @Test
    void acctUriRefusesAFurtherAtSign()
    {
        assertThrows(IllegalArgumentException.class, () -> new AcctURI("acct:a@@example.com"));
    }
}
