/*
 * Represents a client JWT that requires the inherited OAuth2 claim names plus "jti". The merged
 * list is built once, when the class loads. Every instance hands the same list to the base class
 * through getRequiredClaimNames.
 */
package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.oauth2.AbstractOAuth2ClientJWT;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;

public class OpenIdClientJWT
    extends AbstractOAuth2ClientJWT<OpenIdClientJWT, OpenIdClientJWTFactory>
{
    private static final Collection<? extends String> OPENID_REQUIRED_CLAIM_NAMES;

    static {
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(OAUTH2_REQUIRED_CLAIM_NAMES);
        list.add("jti");

        OPENID_REQUIRED_CLAIM_NAMES = CollectionUtil.finalize(list);
    }

    /**
     * Package-private, so instances come from OpenIdClientJWTFactory.newInstance.
     */
    OpenIdClientJWT(OpenIdClientJWTFactory factory)
    {
        super(factory);
    }

    @Override
    protected Collection<? extends String> getRequiredClaimNames()
    {
        return OPENID_REQUIRED_CLAIM_NAMES;
    }
}
