/*
 * Signs and verifies URL query strings with java.security.Signature, alongside constructors that
 * pass names, namespaces, properties or a DOM element to XMLBase. signQuery picks the parameters
 * to sign and appends SigAlg last. It signs the encoded query through signQueryString, then adds
 * SigAlg and a Base64 Signature to a copy of the query. The verifyQueryString overloads parse the
 * raw query into an ordered map and hand it to validateQuery. validateQuery rebuilds the signed
 * text in the requested parameter order, resolves the algorithm from SigAlg or from the key type,
 * and checks the decoded Signature value.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.uri.UriConstructor;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Provides signing methods and reserved names for complex classes which can be signed.
 */
public abstract class Signable extends XMLBase {
    /**
     * Query parameter names: SIGNATURE holds the Base64 signature and SIG_ALG the algorithm; both
     * are written by signQuery and read back by validateQuery.
     */
    public static final String SIGNATURE = "Signature";
    public static final String SIG_ALG = "SigAlg";

    protected Signable(final String name, final Namespace ns) {
        super(name, ns);
    }

    protected Signable(final String name, final Namespace ns, final Properties props) {
        super(name, ns, props);
    }

    protected Signable(final Element datasource) {
        super(datasource);
    }

    protected Signable(final Element datasource, final Properties props) {
        super(datasource, props);
    }

    // Signs the query using the parameters in the order in which they appear in the query.
    public static UriConstructor signQuery(final UriConstructor query,
                                           final PrivateKey privatekey,
                                           final String sigalg,
                                           final Provider provider)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        // A null parameter list makes the other overload sign every query item in the order it
        // appears.
        return signQuery(query, null, privatekey, sigalg, provider);
    }

    public static UriConstructor signQuery(
            final UriConstructor uriQuery,
            final Iterable<? extends String>
                    parameters,
            final PrivateKey privateKey,
            final String sigJavaAlgorithm,
            final Provider provider)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {

        // Parsing the query's string form gives a separate GenericURI, so the signature and
        // algorithm are added to it rather than to the caller's UriConstructor.
        final GenericURI queryToSign = new GenericURI(uriQuery.toString());

        // Order the parameters as given, or as they appear in the query if none are given.
        final GenericURI query = new GenericURI();
        // The signed text follows the order of this iterable, so the verifier must walk the
        // parameters in the same order or the signature will not match.
        final Iterable<? extends String> params = (parameters != null) ? parameters : queryToSign.getQueryItems()
                .keySet();
        for (final String param : params) {
            // SigAlg is skipped here and appended last below; a listed name that the query lacks
            // adds nothing to the signed text.
            if (!SIG_ALG.equals(param) && queryToSign.existsQueryItem(param)) {
                query.addQueryItem(param, queryToSign.getQueryItem(param));
            }
        }
        // The algorithm is recorded as XmlDSig.fromJava maps it, and kept as given when that
        // returns null.
        String sigAlg = XmlDSig.fromJava(sigJavaAlgorithm);
        if (sigAlg == null) {
            sigAlg = sigJavaAlgorithm;
        }
        query.addQueryItem(SIG_ALG, new String[]{sigAlg});
        // Only the selected items plus SigAlg are signed. For example, query a=1&b=2&c=3 with
        // parameters [b, a] signs the encoding of b=2&a=1&SigAlg=..., while c stays unsigned in
        // the returned query.
        final String sigParmValue = signQueryString(query.getEncodedQuery(), privateKey, sigJavaAlgorithm, provider);
        // An existing SigAlg in the query is left as it is and is not replaced by the value that
        // was signed.
        if (!queryToSign.existsQueryItem(SIG_ALG)) {
            queryToSign.addQueryItem(SIG_ALG, new String[]{sigAlg});
        }
        queryToSign.addQueryItem(SIGNATURE, new String[]{sigParmValue});
        return queryToSign;
    }

    public static String signQueryString(
            final String queryString,
            final PrivateKey privateKey,
            final String sigJavaAlgorithm,
            final Provider provider)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        // Accepts either a name that XmlDSig.toJava can map or a name that java.security.Signature
        // already knows.
        String javaAlgorithmId = XmlDSig.toJava(sigJavaAlgorithm);
        if (javaAlgorithmId == null) {
            javaAlgorithmId = sigJavaAlgorithm;
        }
        final Signature signatureEngine;
        // A null provider, or one named SUN in any letter case, falls back to the default provider
        // lookup; any other provider is asked directly.
        if ((provider == null) || ("SUN".equalsIgnoreCase(provider.getName()))) {
            signatureEngine = Signature.getInstance(javaAlgorithmId);
        } else {
            signatureEngine = Signature.getInstance(javaAlgorithmId, provider);
        }
        signatureEngine.initSign(privateKey);
        // The text is encoded as US-ASCII before signing; validateQuery encodes its rebuilt text
        // the same way, so both sides process identical bytes.
        signatureEngine.update(queryString.getBytes(StringUtil.US_ASCII));
        return Base64Util.encode(signatureEngine.sign());
    }

    public static boolean verifyQueryString(final String queryString, final X509Certificate certificate)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {

        final Map<? extends String, ? extends String> params = getParameterMap(queryString);
        // The key set is a live view of params, so validateQuery's removal of Signature also drops
        // it from this iteration, and parameters are checked in their order of appearance.
        final Iterable<? extends String> queryParms = params.keySet();
        final PublicKey publicKey = certificate.getPublicKey();
        return validateQuery(queryString, queryParms, publicKey, params);
    }

    public static boolean verifyQueryString(final String queryString,
                                            final Iterable<? extends String> queryParams,
                                            final X509Certificate cert)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {

        // A null certificate gives a null key, which makes validateQuery return false instead of
        // throwing.
        final PublicKey publicKey = (cert != null) ? cert.getPublicKey() : null;
        return verifyQueryString(queryString, queryParams, publicKey);
    }

    public static boolean verifyQueryString(
            final String queryString,
            final Iterable<? extends String> queryParams,
            final PublicKey publicKey)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {

        final Map<? extends String, ? extends String> params = getParameterMap(queryString);
        return validateQuery(queryString, queryParams, publicKey, params);
    }

    private static boolean validateQuery(
            final String queryString,
            final Iterable<? extends String> queryParams,
            final PublicKey publicKey,
            final Map<? extends String, ? extends String> params)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {

        final String encSig = params.get(SIGNATURE);
        // Without a Signature parameter or a key the result is false, not an exception.
        if (encSig != null && publicKey != null) {
            // Signature is removed so it never enters the rebuilt text, even when the caller's
            // list names it.
            params.remove(SIGNATURE);
            final StringBuilder queryToVerify = new StringBuilder();
            boolean sigAlgSet = false;
            // must be true for the first iteration of the loop
            boolean normalUrlOrder = true;

            // Values are appended as they appear in the raw query, still URL-encoded, matching the
            // encoded query that signQuery signs; a name without a value is appended without '='.
            // For a=1&b&SigAlg=X&Signature=S with the map's own keys this builds a=1&b&SigAlg=X.
            for (final String name : queryParams) {
                if (params.containsKey(name)) {
                    if (!normalUrlOrder) {
                        queryToVerify.append('&');
                    }
                    queryToVerify.append(name);
                    final String value = params.get(name);
                    if (value != null) {
                        queryToVerify.append('=').append(value);
                    }
                    normalUrlOrder = false;
                    if (SIG_ALG.equals(name)) {
                        sigAlgSet = true;
                    }
                }
            }

            // When the caller's list omits SigAlg it is still covered, appended last just where
            // signQuery places it.
            if (!sigAlgSet && params.containsKey(SIG_ALG)) {
                if (!normalUrlOrder) {
                    queryToVerify.append('&');
                }
                queryToVerify.append(SIG_ALG).append('=')
                        .append(params.get(SIG_ALG));
            }
            final String rawSigAlg = params.get(SIG_ALG);
            // defaults to an algorithm matching the key unless it's supplied.
            String javaAlgo = null;
            // With no SigAlg in the query the null javaAlgo passes through unchanged, which
            // triggers the key-based default below.
            javaAlgo = resolveSignatureAlgorithm(rawSigAlg, javaAlgo);

            if (!StringUtil.isDefined(javaAlgo)) {
                // this will keep the algorithm close to the incoming key.
                final String keyAlg = publicKey.getAlgorithm();
                // publicKey is non-null here because of the check above; key algorithms other than
                // DSA, RSA or EC end with IllegalArgumentException.
                switch (keyAlg) {
                    case "DSA":
                        javaAlgo = "SHA1withDSA";
                        break;
                    case "RSA":
                        javaAlgo = "SHA1withRSA";
                        break;
                    case "EC":
                        javaAlgo = "SHA256withECDSA";
                        break;
                    default:
                        throw new IllegalArgumentException("Unable to determine signature algorithm for key algorithm "
                                + publicKey.getAlgorithm());
                }
            }

            // Verification uses the default provider lookup, without the Provider choice offered
            // when signing.
            final Signature sig = Signature.getInstance(javaAlgo);
            sig.initVerify(publicKey);
            sig.update(queryToVerify.toString().getBytes(StringUtil.US_ASCII));
            try {
                // The signature value is URL-decoded before Base64 decoding because it travels as
                // a query parameter; a mismatch returns false.
                return sig.verify(Base64Util.decode(URLDecoder.decode(encSig, StandardCharsets.UTF_8.name())));
            } catch (final UnsupportedEncodingException ue) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * URL-decodes the raw value, then maps a URI algorithm through XmlDSig.toJava or otherwise
     * returns the decoded text as a Java algorithm name. When rawSigAlg is null the incoming
     * javaAlgo is returned unchanged, and if decoding fails the undecoded value is used.
     */
    private static String resolveSignatureAlgorithm(String rawSigAlg, String javaAlgo) {
        if (null != rawSigAlg) {
            try {
                rawSigAlg = URLDecoder.decode(rawSigAlg, StandardCharsets.UTF_8.name());
            } catch (final UnsupportedEncodingException ue) {
                // Don't allow an exception here since we have nothing to throw
            }
            // If rawSigAlg is not null it can be either of:
            // o URI signature algorithm
            // o java.security.Signature algorithm.
            final String tmp = XmlDSig.toJava(rawSigAlg);
            if (tmp != null) {
                // This was a valid URI signature algorithm
                javaAlgo = tmp;
            } else {
                javaAlgo = rawSigAlg;
            }
        }
        return javaAlgo;
    }

    /**
     * Splits on '&' and then on '=' without URL-decoding, into a LinkedHashMap that keeps
     * first-appearance order; a repeated key keeps its first position but takes the last value.
     * Empty segments are skipped by StringTokenizer.
     */
    private static Map<? extends String, ? extends String> getParameterMap(final String queryString) {
        final Map<String, String> params;
        params = new LinkedHashMap<>();
        final StringTokenizer stTkn = new StringTokenizer(queryString, "&");
        while (stTkn.hasMoreTokens()) {
            final String entry = stTkn.nextToken();
            String key = entry;
            String value = null;
            // Only the first two '='-separated tokens count: a=1 gives a→1, a gives a→null, and
            // a=x=y gives a→x.
            final StringTokenizer stEntry = new StringTokenizer(entry, "=");
            if (stEntry.hasMoreTokens()) {
                key = stEntry.nextToken();
                if (stEntry.hasMoreTokens()) {
                    value = stEntry.nextToken();
                }
            }
            if (key != null) {
                params.put(key, (value != null) ? value : null);
            }
        }
        return params;
    }
}
