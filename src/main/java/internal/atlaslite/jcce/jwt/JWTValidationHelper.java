/*
 * Checks a decoded JWT's time claims and its proof-of-possession binding through static methods
 * that share one table of confirmation checkers. validateTimeWindow compares exp, nbf and iat with
 * the current time, widened both ways by a clock-skew allowance. verifyKeyBinding collects the
 * token's confirmation values, then asks each matching checker to confirm them against the
 * request. One checker compares TLS client-certificate thumbprints and the other parses a single
 * DPoP header.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.jwt.claims.JWTClaim;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.oauth2.rfc9449.DPoPToken;
import internal.atlaslite.jcce.oauth2.rfc9449.DPoPTokenFactory;
import internal.atlaslite.jcce.oauth2.rfc9449.StandardDPoPTokenFactory;
import internal.atlaslite.jcce.util.CertificateUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class provides helper methods related to validation of JWT claims.
 */
abstract class JWTValidationHelper {

  /**
   * Maps each confirmation key a token may carry to its checker. The jwk entry has no checker, so
   * a value under it is collected but can never confirm possession by itself.
   */
  protected static final Map<? extends String, ? extends ConfirmKeyPossession> KNOWN_POP_METHODS = CollectionUtil.finalHashMap(
      CollectionUtil.newEntry("jwk", null),
      CollectionUtil.newEntry("x5t#S256", new ConfirmRFC8705()), CollectionUtil.newEntry("jkt", new ConfirmRFC9449()));

  static void validateTimeWindow(JWT<?, ?> jwt, long maxClockSkew) throws JWValidationException {

    final long now = System.currentTimeMillis();

    // The skew widens the window both ways. For example, now 1000000 and skew 60000 give bounds
    // 940000 and 1060000, and claim values are compared directly with these millisecond figures.
    final long startBoundary = now - maxClockSkew;
    final long endBoundary = now + maxClockSkew;

    // Expired tokens
    JWTClaim<Long> exp = jwt.getClaims().getClaim(JWTClaimDefinition.EXPIRATION_TIME);
    // The lower bound counts as expired: with the bounds above, exp 940000 fails and 940001
    // passes.
    if (exp != null && exp.getValue() <= startBoundary) {

      throw new JWTExpiredException();
    }

    // Tokens before their start time
    JWTClaim<Long> nbf = jwt.getClaims().getClaim(JWTClaimDefinition.NOT_BEFORE);
    if (nbf != null && nbf.getValue() > endBoundary) {

      throw new JWTIsBeforeException();
    }

    // iat out of range
    JWTClaim<Long> iat = jwt.getClaims().getClaim(JWTClaimDefinition.ISSUED_AT);
    if (iat != null) {

      long iatClaim = iat.getValue();
      if (iatClaim > endBoundary) {

        // Carries how far ahead of now iat lies; for example, iat 1070000 at now 1000000 gives
        // 70000.
        throw new JWTInvalidIssuedAtException(iatClaim - now);
      }
    }
  }

  static void verifyKeyBinding(JWT<?, ?> jwt, HasHttpRequestData httpRequest) throws
      JWTPoPNoDataException,
      JWTPoPNoPossessionException, JWTPoPTokenNotBound {

    Map<String, String> popData = null;

    for (String confirmKey : KNOWN_POP_METHODS.keySet()) {

      String value = jwt.getClaims().getConfirmation(confirmKey);
      if (StringUtil.isDefined(value)) {

        if (popData == null) {

          popData = new LinkedHashMap<>(CollectionUtil.getHashInitialCapacity(KNOWN_POP_METHODS.size()));
        }

        popData.put(confirmKey, value);
      }
    }

    // A token with no confirmation values passes unless the JWT demands a key-bound token.
    if (CollectionUtil.isEmpty(popData) && jwt.isRequireKeyBoundToken()) {

      throw new JWTPoPTokenNotBound();
    }
    else if (!CollectionUtil.isEmpty(popData)) {

      if (httpRequest == null) {

        // Only the first collected key is reported, because there is no request data to check any
        // of them against.
        throw new JWTPoPNoDataException(null, CollectionUtil.getFirst(popData.keySet()));
      }

      Throwable error = null;
      for (Map.Entry<? extends String, ? extends String> entry : popData.entrySet()) {

        ConfirmKeyPossession popCheck = KNOWN_POP_METHODS.get(entry.getKey());
        if (popCheck != null) {

          try {
            // The JWT itself serves as the configuration that supplies clock skew and proof
            // lifetime, and one successful method is enough to return.
            if (popCheck.confirm(entry.getKey(), entry.getValue(), httpRequest, jwt)) {

              return;
            }
          }
          catch (Throwable x) {

            // Only the first failure is kept, and it is thrown only when no method confirmed.
            if (error == null) {

              error = x;
            }
          }
        }
      }

      if (error != null) {

        throw new JWTPoPNoPossessionException(
            "An unexpected error occurred while attempting to confirm key proof-of-possession", error);
      }

      throw new JWTPoPNoPossessionException(popData.keySet());
    }
  }

  private interface ConfirmKeyPossession {

    boolean confirm(String claim, String claimData, HasHttpRequestData httpRequest, HasProofOfPossessionConfig config);
  }

  private static class ConfirmRFC8705 implements ConfirmKeyPossession {

    @Override
    public boolean confirm(
        String claim, String claimData, HasHttpRequestData httpRequest, HasProofOfPossessionConfig config) {

      // Succeeds when any presented client certificate's SHA-256 thumbprint equals the
      // Base64url-decoded claim value.
      Collection<? extends X509Certificate> certs = httpRequest.getTlsClientCerts();
      if (CollectionUtil.isEmpty(certs) || !"x5t#S256".equals(claim)) {

        return false;
      }

      byte[] reference = Base64Url.decode(claimData);
      for (X509Certificate cert : certs) {

        if (Arrays.equals(reference, CertificateUtil.getSha256Thumbprint(cert))) {

          return true;
        }
      }

      return false;
    }
  }

  private static class ConfirmRFC9449 implements ConfirmKeyPossession {

    @Override
    public boolean confirm(
        String claim, String claimData, HasHttpRequestData httpRequest, HasProofOfPossessionConfig config) {

      // Zero DPoP headers and several DPoP headers both fail, so exactly one proof is accepted.
      Collection<? extends String> headerValues = httpRequest.getHeaderValues("DPoP");
      if (CollectionUtil.isEmpty(headerValues)) {

        return false;
      }
      else if (headerValues.size() > 1) {

        return false;
      }

      DPoPToken dPoPToken;
      try {

        // A factory is created on each call and given this token's clock skew and maximum proof
        // lifetime before the header is parsed.
        DPoPTokenFactory dPoPTokenFactory = StandardDPoPTokenFactory.getNewInstance();
        dPoPTokenFactory.setMaxClockSkew(config.getMaxClockSkew());
        dPoPTokenFactory.setMaxLifetime(config.getMaxProofLifetime());

        dPoPToken = dPoPTokenFactory.newInstance(
            CollectionUtil.getFirst(headerValues), httpRequest);
      }
      catch (JWValidationException | JSONParseException x) {

        // Parse and validation failures count as no proof. Other exceptions propagate to the
        // Throwable catch in verifyKeyBinding.
        return false;
      }

      // Possession holds when the JWK thumbprint in the proof's header equals the jkt confirmation
      // value.
      return dPoPToken.getHeader().getJWK().getJKT().equals(claimData);
    }
  }

  /**
   * The private constructor, together with abstract, keeps the helper from being instantiated.
   */
  private JWTValidationHelper() {
  }
  }
