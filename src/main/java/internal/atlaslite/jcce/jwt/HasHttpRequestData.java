/*
 * Supplies HTTP request details for JWT validation. Every default reports no data: a null method
 * and URI, and empty header and certificate collections. Implementers therefore override only what
 * they have.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.util.HttpUtil;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;

public interface HasHttpRequestData {
    default HttpUtil.HttpMethod getMethod() { return null; }
    default String getUri() { return null; }
    default Collection<? extends String> getHeaderValues(String header) {
        return Collections.emptyList();
    }
    default Collection<? extends X509Certificate> getTlsClientCerts() {
        return Collections.emptyList();
    }
}
