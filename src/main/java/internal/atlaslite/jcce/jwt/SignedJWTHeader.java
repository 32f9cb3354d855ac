/*
 * Holds a signed JWT's header values and exposes them as claims. For each entry it looks up the
 * value factory registered under that name in the factory that created the header, which decides
 * whether the entry counts as a claim.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.jw.value.JWValueFactory;
import internal.atlaslite.jcce.jws.AbstractJWSHeader;
import internal.atlaslite.jcce.jws.JWSHeader;
import internal.atlaslite.jcce.jwt.claims.JWTClaim;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class SignedJWTHeader extends AbstractJWSHeader<SignedJWTHeader, SignedJWTHeaderFactory> implements JWSHeader,
                                                                                                JWTHeader {

  protected SignedJWTHeader(SignedJWTHeaderFactory factory) {

    super(factory);
  }

  @Override
  public Collection<? extends JWTClaim<?>> getRegisteredClaims() {

    // A header with no values returns a shared empty list rather than a new one.
    if (getValues().isEmpty()) {

      return Collections.emptyList();
    }

    Collection<JWTClaim<?>> claims = new ArrayList<>(getValues().size());
    for (Map.Entry<? extends String, ? extends JWValue<?>> entry : getValues().entrySet()) {

      JWValueFactory<?> factory = getFactory().getValueFactory(entry.getKey());
      // Entries whose registered factory is not a claim definition are skipped.
      if (factory instanceof JWTClaimDefinition) {

        claims.add(new JWTClaim<Object>((JWTClaimDefinition<Object>) factory, (JWValue<Object>) entry.getValue()));
      }
    }

    return claims;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> JWTClaim<T> getClaim(JWTClaimDefinition<? extends T> claim) {

    if (claim != null) {

      // The lookup uses both the claim name and the definition's value class.
      JWValue<?> value = getJWValue(claim.getClaimName(), claim.getValueClass());

      // A stored value that is already a JWTClaim is returned as is, and any other value is
      // wrapped with the given definition. A missing name or a null definition yields null.
      if (value instanceof JWTClaim) {

        return (JWTClaim<T>)value;
      }
      else if (value != null) {

        return new JWTClaim<>((JWTClaimDefinition<T>) claim, (JWValue<T>) value);
      }
    }

    return null;
  }

  @Override
  public void setClaim(JWTClaim<?> claim) {

    if (claim != null) {

      setJWValue(claim.getDefinition().getClaimName(), claim.getJWValue());
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> JWTClaim<T> removeClaim(JWTClaimDefinition<? extends T> claim) {

    JWTClaim<T> removed = null;

    if (claim != null) {

      // Reads the claim before clearing it, so the caller gets the old value, or null when nothing
      // was stored.
      removed = getClaim(claim);
      clearValue(claim.getClaimName());
    }

    return removed;
  }
  }
