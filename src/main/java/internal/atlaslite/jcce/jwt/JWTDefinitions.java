/*
 * Collects JWT claim names as string constants, beside the inherited JWS and JWE definitions. All
 * of them are gathered into one fixed set that isStandardJwtClaim checks against. The constants
 * cover registered claims, profile claims, SIP and identity claims, and credential claims, plus a
 * token-type URN. Of these, only the claim names enter the set.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jwe.JWEDefinitions;
import internal.atlaslite.jcce.jws.JWSDefinitions;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;

public interface JWTDefinitions extends JWSDefinitions, JWEDefinitions {

    // registered JWT claims
    public static final String CLAIM_ISSUER           = "iss";
    public static final String CLAIM_SUBJECT          = "sub";
    public static final String CLAIM_AUDIENCE         = "aud";
    public static final String CLAIM_EXPIRATION_TIME  = "exp";
    public static final String CLAIM_NOT_BEFORE       = "nbf";
    public static final String CLAIM_ISSUED_AT        = "iat";
    public static final String CLAIM_JWT_ID           = "jti";

    /**
     * Token-type URN rather than a claim name, so it is left out of JWT_STANDARD_CLAIMS.
     */
    public static final String TOKEN_TYPE_JWT = "urn:ietf:params:oauth:token-type:jwt";

    // JWT profile claims
    public static final String CLAIM_ACTOR            = "act";
    public static final String CLAIM_SCOPE            = "scope";
    public static final String CLAIM_CLIENT_ID        = "client_id";
    public static final String CLAIM_MAY_ACT          = "may_act";
    public static final String CLAIM_CONFIRMATION     = "cnf";

    /**
     * The sip_ names and the identity, event and trust claims that follow are all listed in
     * JWT_STANDARD_CLAIMS, so isStandardJwtClaim accepts each of them.
     */
    public static final String CLAIM_SIP_FROM_TAG     = "sip_from_tag";
    public static final String CLAIM_SIP_DATE         = "sip_date";
    public static final String CLAIM_SIP_CALLID       = "sip_callid";
    public static final String CLAIM_SIP_CSEQ_NUM     = "sip_cseq_num";
    public static final String CLAIM_SIP_VIA_BRANCH   = "sip_via_branch";
    public static final String CLAIM_ORIG_IDENTITY    = "orig";
    public static final String CLAIM_DEST_IDENTITY    = "dest";
    public static final String CLAIM_MEDIA_KEY_FINGERPRINT  = "mky";
    public static final String CLAIM_EVENTS           = "events";
    public static final String CLAIM_TRANSACTION_ID   = "txn";
    public static final String CLAIM_TIME_OF_EVENT    = "toe";
    public static final String CLAIM_RESOURCE_PRIORITY = "rph";
    public static final String CLAIM_SESSION_ID       = "sid";
    public static final String CLAIM_VECTOR_OF_TRUST  = "vot";
    public static final String CLAIM_VECTOR_OF_TRUST_MARK  = "vtm";
    public static final String CLAIM_ATTESTATION_LEVEL = "attest";
    public static final String CLAIM_ORIG_IDENTIFIER  = "origid";
    public static final String CLAIM_JCARD = "jcard";

    /**
     * These three names are also in the standard set, like every claim constant here.
     */
    public static final String CLAIM_ACCESS_TOKEN_USE_NUMBER = "at_use_nbr";
    public static final String CLAIM_DIVERTED_CALL_TARGET    = "div";
    public static final String CLAIM_ORIGINAL_PASSPORT       = "opt";

    /**
     * Credential claims, both counted as standard.
     */
    public static final String CLAIM_VERIFIABLE_CREDENTIAL     = "vc";
    public static final String CLAIM_VERIFIABLE_PRESENTATION   = "vp";

    /**
     * The last constant in the set; a claim constant added after it must also be appended to
     * JWT_STANDARD_CLAIMS below.
     */
    public static final String CLAIM_SIP_PRIORITY_HEADER       = "sph";

    /**
     * Built by CollectionUtil.finalHashSet from all 36 claim constants. A claim constant declared
     * but not listed here makes isStandardJwtClaim return false for it.
     */
    public static final Collection<? extends String> JWT_STANDARD_CLAIMS = CollectionUtil.finalHashSet(
            CLAIM_ISSUER,
            CLAIM_SUBJECT,
            CLAIM_AUDIENCE,
            CLAIM_EXPIRATION_TIME,
            CLAIM_NOT_BEFORE,
            CLAIM_ISSUED_AT,
            CLAIM_JWT_ID,
            CLAIM_ACTOR,
            CLAIM_SCOPE,
            CLAIM_CLIENT_ID,
            CLAIM_MAY_ACT,
            CLAIM_CONFIRMATION,
            CLAIM_SIP_FROM_TAG,
            CLAIM_SIP_DATE,
            CLAIM_SIP_CALLID,
            CLAIM_SIP_CSEQ_NUM,
            CLAIM_SIP_VIA_BRANCH,
            CLAIM_ORIG_IDENTITY,
            CLAIM_DEST_IDENTITY,
            CLAIM_MEDIA_KEY_FINGERPRINT,
            CLAIM_EVENTS,
            CLAIM_TRANSACTION_ID,
            CLAIM_TIME_OF_EVENT,
            CLAIM_RESOURCE_PRIORITY,
            CLAIM_SESSION_ID,
            CLAIM_VECTOR_OF_TRUST,
            CLAIM_VECTOR_OF_TRUST_MARK,
            CLAIM_ATTESTATION_LEVEL,
            CLAIM_ORIG_IDENTIFIER,
            CLAIM_JCARD,
            CLAIM_ACCESS_TOKEN_USE_NUMBER,
            CLAIM_DIVERTED_CALL_TARGET,
            CLAIM_ORIGINAL_PASSPORT,
            CLAIM_VERIFIABLE_CREDENTIAL,
            CLAIM_VERIFIABLE_PRESENTATION,
            CLAIM_SIP_PRIORITY_HEADER
    );

    /**
     * Example: isStandardJwtClaim("jti") returns true, while a custom name such as "role", or the
     * token-type URN, returns false.
     */
    static boolean isStandardJwtClaim(final String name) {
        return JWT_STANDARD_CLAIMS.contains(name);
    }
}
