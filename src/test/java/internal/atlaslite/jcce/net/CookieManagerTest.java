/*
 * Feeds Set-Cookie header values to a CookieManager together with the URL they came from. It then
 * checks which name=value pairs getCookies returns for later URLs and in what order, including
 * after replacement, expiry and clearing. Separate tests cover a Cookie built directly with a
 * negative Max-Age and the default path taken from the request URL.
 */
package internal.atlaslite.jcce.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Tests storing cookies from Set-Cookie headers in {@link CookieManager} and returning them for
 * later requests.
 */
class CookieManagerTest
{
    @Test
    void returnsCookiesByHostAndPath()
    {
        final CookieManager cookies = new CookieManager();
        cookies.setCookie("http://example.com/app/login", "sid=abc; Path=/app; HttpOnly");
        cookies.setCookie("http://example.com/", "theme=dark; Domain=example.com");
        // A Domain attribute naming a host other than the request's is dropped, since no later
        // lookup returns evil=1.
        cookies.setCookie("http://example.com/", "evil=1; Domain=other.org");
        // The Expires date is in the past, so old=1 is not returned for /old/x below.
        cookies.setCookie("http://example.com/", "old=1; Path=/old; Expires=Wed, 21 Oct 2015 07:28:00 GMT");
        cookies.setCookie("http://other.org/", "o=1");

        // The host matches case-insensitively and the query is ignored. The expected order puts
        // theme=dark, with path /, before sid=abc, with path /app.
        assertEquals(List.of("theme=dark", "sid=abc"), new ArrayList<>(cookies.getCookies("http://EXAMPLE.com/app/page?q=1")));
        // /apple starts with the characters /app but is not under that path, so sid=abc is left
        // out.
        assertEquals(List.of("theme=dark"), new ArrayList<>(cookies.getCookies("http://example.com/apple")));
        assertEquals(List.of("theme=dark"), new ArrayList<>(cookies.getCookies("http://example.com/old/x")));

        // the same host and path replaces the value
        cookies.setCookie("http://example.com/app", "sid=new; Path=/app");
        assertEquals(List.of("theme=dark", "sid=new"), new ArrayList<>(cookies.getCookies("http://example.com/app")));

        // Clearing by any example.com URL removes all of that host's cookies whatever their path,
        // while other.org keeps its own.
        cookies.clearCookies("http://example.com/any");
        assertEquals(List.of(), new ArrayList<>(cookies.getCookies("http://example.com/app")));
        assertEquals(List.of("o=1"), new ArrayList<>(cookies.getCookies("http://other.org/x")));
    }

    @Test
    void keepsCookiesByNameDropsMaxAgeZeroAndSendsDomainCookiesToSubdomains()
    {
        final CookieManager cookies = new CookieManager();
        cookies.setCookie("http://www.shop.test/", "a=1; Path=/");
        // Max-Age=0 discards gone=1 at once, so it never appears below.
        cookies.setCookie("http://www.shop.test/", "gone=1; Path=/; Max-Age=0");
        cookies.setCookie("http://www.shop.test/", "b=2; Path=/");
        cookies.setCookie("http://www.shop.test/", "s=1; Domain=shop.test");

        // s=1, which has a Domain attribute, comes first; a=1 and b=2 keep the order in which they
        // were set.
        assertEquals(List.of("s=1", "a=1", "b=2"), new ArrayList<>(cookies.getCookies("http://www.shop.test/x")));
        assertEquals(List.of("s=1"), new ArrayList<>(cookies.getCookies("http://api.shop.test/")));
    }

    @Test
    void cookieWithNegativeMaxAgeBuildsItsHeader()
    {
        final Cookie cookie = new Cookie("gone=1; Max-Age=-1");
        // A negative Max-Age gives an expiration of 0, yet toHeader still writes the attribute as
        // it was given.
        assertEquals(0L, cookie.getExpiration());
        assertEquals("gone=1; Max-Age=-1", cookie.toHeader());
    }

    @Test
    void cookieWithoutPathGoesToTheRequestDirectory()
    {
        final CookieManager cookies = new CookieManager();
        // With no Path, the cookie takes the request's directory, /app for /app/login, so /other
        // does not get it.
        cookies.setCookie("http://example.com/app/login", "sid=abc");

        assertEquals(List.of("sid=abc"), new ArrayList<>(cookies.getCookies("http://example.com/app/page")));
        assertEquals(List.of(), new ArrayList<>(cookies.getCookies("http://example.com/other")));
    }
}
