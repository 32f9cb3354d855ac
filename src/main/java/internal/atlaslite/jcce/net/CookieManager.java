package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CookieManager {

	/**
	 * Keyed by domain, path and name in a TreeMap, so compareTo alone decides which cookies count
	 * as the same entry.
	 */
	private final Map<CookieKey, Cookie> m_cookies = new TreeMap<>();

	public void setCookie(final String testUrl, final String value){
		final Cookie cookie = new Cookie(value);

		String path = cookie.getPath();
		GenericURI uri = null;

		// The request URI is parsed only when the cookie lacks a Path or a Domain.
		if(!StringUtil.isDefined(path)){
			uri = new GenericURI(testUrl);
			path = uri.getRawPath();
			final int lastSlash = path != null ? path.lastIndexOf('/') : -1;
			path = lastSlash > 0 ? path.substring(0, lastSlash) : "/";
		}

		if(!StringUtil.isDefined(path)) {
			path = "/";
		}

		final CookieKey key;
		if(StringUtil.isDefined(cookie.getDomain())) {
			if(uri == null) {
				uri = new GenericURI(testUrl);
			}
			// A Domain attribute is accepted only when it equals the request host or is a
			// dot-suffix of it; otherwise the cookie is dropped.
			if(!domainMatches(uri.getHost(), cookie.getDomain())) {
				// the Domain attribute does not cover the host that sent the cookie
				return;
			}
			// The key holds the Domain attribute as given, which may keep a leading dot.
			key = new CookieKey(cookie.getDomain(), true, path, cookie.getName());
		} else {
			if(uri == null) {
				uri = new GenericURI(testUrl);
			}
			key = new CookieKey(uri.getHost(), false, path, cookie.getName());
		}

		// replaces any cookie already stored for the same domain, path and name
		this.m_cookies.put(key, cookie);
	}

	public Collection<? extends String> getCookies(final String url){
		Collection<String> output = null;

		final GenericURI uri = new GenericURI(url);
		final String host = uri.getHost();
		final List<String> pathComponents = uri.getPathComponents();

		final Iterator<Map.Entry<CookieKey, Cookie>> iter = this.m_cookies.entrySet().iterator();
		while(iter.hasNext()) {
			final Map.Entry<CookieKey, Cookie> entry = iter.next();
			final Cookie cookie = entry.getValue();

			// An expiry of -1 means no expiry; expired entries are removed while iterating through
			// the iterator, which a TreeMap allows.
			if (cookie.getExpiration() != -1 && System.currentTimeMillis() >= cookie.getExpiration()) {
				// the cookie has expired so get rid of it and keep going.
				iter.remove();
				continue;
			}

			final CookieKey key = entry.getKey();

			// need to verify the domain; an explicit Domain also covers its subdomains
			if (key.isDomainExplicit() ? !domainMatches(host, key.getDomain()) : !host.equalsIgnoreCase(key.getDomain())) {
				continue;
			}

			// need to verify the path
			if (!comparePath(key.getPath(), pathComponents)) {
				continue;
			}

			if (output == null) {
				output = new ArrayList<>();
			}

			// The order follows the TreeMap key order, not insertion order.
			output.add(cookie.getName() + '=' + cookie.getValue());
		}

		return output != null ? output : Collections.emptyList();
	}

	private static boolean domainMatches(final String host, final String domain) {
		if(!StringUtil.isDefined(host)) {
			return false;
		}
		final String d = domain.startsWith(".") ? domain.substring(1) : domain;
		if(d.isEmpty()) {
			return false;
		}
		if(host.equalsIgnoreCase(d)) {
			return true;
		}
		final String suffix = "." + d;
		return host.length() > suffix.length()
				&& host.regionMatches(true, host.length() - suffix.length(), suffix, 0, suffix.length());
	}

	protected static boolean comparePath(final String cookiePathStr, final Collection<? extends String> testPathColl) {
		if ("/".equals(cookiePathStr)) {
			// The most common case;
			return true;
		}

		final GenericURI cookiePath = new GenericURI(cookiePathStr);
		final Iterator<? extends String> cookieIter = cookiePath.getPathComponents().iterator();
		final Iterator<? extends String> testIter = testPathColl.iterator();

		while(cookieIter.hasNext() && testIter.hasNext()) {
			// Path segments are compared with case-sensitive equality.
			if(!StringUtil.areReferencesEqual(cookieIter.next(), testIter.next())) {
				return false;
			}
		}

		// The cookie path matches when it is a segment prefix of the request path: "/a" matches
		// "/a/b", but "/a/b" does not match "/a".
		return !cookieIter.hasNext(); // as long as we have gone through the entire cookie path (for comparison) then the path matches.
	}

	public void clearCookies(final String pageUrl){
		if(StringUtil.isDefined(pageUrl)){
			final String host = new GenericURI(pageUrl).getHost();

			final Iterator<Map.Entry<CookieKey, Cookie>> iter = this.m_cookies.entrySet().iterator();
			while(iter.hasNext()) {
				// Only entries whose stored domain equals the page host are removed.
				if(host.equalsIgnoreCase(iter.next().getKey().getDomain())) {
					iter.remove();
				}
			}
		}
	}

	private static class CookieKey implements Comparable<CookieKey> {
		private final String m_domain;
		private final boolean m_domainExplicit;
		private final String m_path;
		private final String m_name;

		public CookieKey(final String domain, final boolean domainExplicit, final String path, final String name) {
			this.m_domain = domain;
			this.m_domainExplicit = domainExplicit;
			this.m_path = path;
			this.m_name = name;
		}

		public String getDomain() {
			return this.m_domain;
		}

		public boolean isDomainExplicit() {
			return this.m_domainExplicit;
		}

		public String getPath() {
			return this.m_path;
		}

		@Override
		public int compareTo(final CookieKey other) {
			// compare domain ignoring case, then path, then name
			int result = getDomain().compareToIgnoreCase(other.getDomain());
			// This branch has an empty body, so whether a domain is explicit never affects
			// ordering.
			if(result != 0 && !isDomainExplicit() && other.isDomainExplicit()){
			}

			if(result == 0){
				// same domain: order by path, case sensitively
				result = getPath().compareTo(other.getPath());
			}

			if(result == 0){
				// same domain and path: order by name, case sensitively
				result = this.m_name.compareTo(other.m_name);
			}

			return result;
		}
	}

}
