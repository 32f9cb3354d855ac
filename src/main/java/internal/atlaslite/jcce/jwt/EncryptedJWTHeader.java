/*
 * A JWE header that also exposes its values as JWT claims, storing each claim as an ordinary
 * header value keyed by its claim name. The owning factory maps names to value factories, and a
 * value counts as a registered claim only when that factory is a JWTClaimDefinition. Reads wrap
 * stored values in a JWTClaim on demand, and removal reads the claim before clearing it so the old
 * value can be returned.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.jw.value.JWValueFactory;
import internal.atlaslite.jcce.jwe.AbstractJWEHeader;
import internal.atlaslite.jcce.jwe.JWEHeader;
import internal.atlaslite.jcce.jwt.claims.JWTClaim;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * A class that represents a JSON Web Encyption (JWE) Header used with JWTs as defined in
 * <a href="https://tools.ietf.org/html/rfc7516.html">RFC 7516</a>.
 */
public class EncryptedJWTHeader
    extends AbstractJWEHeader<EncryptedJWTHeader, EncryptedJWTHeaderFactory> implements
    JWEHeader, JWTHeader
{

    /**
     * Constructs an empty {@link EncryptedJWTHeader} referencing the specified {@link EncryptedJWTHeaderFactory} in order
     * to access metadata.
     *
     * @param factory the {@link EncryptedJWTHeaderFactory} being used to create the header
     */
    EncryptedJWTHeader(final EncryptedJWTHeaderFactory factory)
    {
        super(factory);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<? extends JWTClaim<?>> getRegisteredClaims()
    {
        // With no values, a shared empty list is returned without allocating.
        if (getValues().isEmpty())
            return Collections.emptyList();

        Collection<JWTClaim<?>> claims = new ArrayList<>(getValues().size());
        for (Map.Entry<String, ? extends JWValue> entry: getValues().entrySet()) {
            JWValueFactory valueFactory = getFactory().getValueFactory(entry.getKey());
            // Names with no registered factory, or one that is not a claim definition, are
            // skipped, so the result can be shorter than getValues().
            if (valueFactory instanceof JWTClaimDefinition)
                claims.add(new JWTClaim<>(
                    (JWTClaimDefinition<?>)valueFactory, entry.getValue()
                ));
        }

        return claims;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> JWTClaim<T> getClaim(JWTClaimDefinition<? extends T> claimDefinition)
    {
        if (claimDefinition != null) {
            // The lookup uses both the claim name and the value class from the definition.
            JWValue jwValue = getJWValue(claimDefinition.getClaimName(), claimDefinition.getValueClass());
            // A value already stored as a JWTClaim is returned as is; any other value is wrapped
            // with the given definition.
            if (jwValue instanceof JWTClaim)
                return (JWTClaim<T>)jwValue;
            else if (jwValue != null)
                return new JWTClaim<>(claimDefinition, jwValue);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setClaim(JWTClaim<?> claim)
    {
        // Only the name and JWValue are stored, so a later getClaim rebuilds the claim from the
        // caller's definition.
        if (claim != null)
            setJWValue(claim.getDefinition().getClaimName(), claim.getJWValue());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> JWTClaim<T> removeClaim(JWTClaimDefinition<? extends T> claimDefinition)
    {
        JWTClaim<T> claim = null;
        if (claimDefinition != null) {
            // Read before clearing, because clearValue drops the value; this is null when the
            // claim was absent.
            claim = getClaim(claimDefinition);
            clearValue(claimDefinition.getClaimName());
        }
        return claim;
    }

}
