/*
 * Typed accessors for the registered and profile claims of a JWT claims set. They sit on top of
 * the definition-keyed access of HasJWTClaims and the body contract of JWBody. Time claims come in
 * Date and long forms, and scope comes in collection and string forms. Confirmation is a JSON node
 * with lookup by key, a map of methods, and ways to add entries.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.JWBody;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

public interface JWTClaims extends JWBody, HasJWTClaims {

    String getIssuer();
    void setIssuer(final String value);

    String getSubject();
    void setSubject(final String value);

    Collection<? extends String> getAudience();
    void setAudience(final Collection<? extends String> values);
    /**
     * Wraps one audience value as a singleton collection; a null value becomes a one-element
     * collection holding null.
     */
    default void setAudience(final String value) {
        setAudience(Collections.singleton(value));
    }

    Date getExpirationDate();
    long getExpiration();
    void setExpiration(final Date value);
    void setExpiration(final long value);

    Date getNotBeforeDate();
    long getNotBefore();
    void setNotBefore(final Date value);
    void setNotBefore(final long value);

    Date getIssuedAtDate();
    long getIssuedAt();
    void setIssuedAt(final Date value);
    void setIssuedAt(final long value);

    String getJWTId();
    void setJWTId(final String value);

    /**
     * Actor and may-act claims hold a nested claims set rather than a plain string.
     */
    JWTClaims getActor();
    void setActor(final JWTClaims value);

    Collection<? extends String> getScope();
    void setScope(final Collection<? extends String> values);
    String getScopeAsString();
    void setScopeAsString(final String values);

    String getClientId();
    void setClientId(final String value);

    JWTClaims getMayAct();
    void setMayAct(final JWTClaims value);

    JSONNode getConfirmation();
    String getConfirmation(final String key);
    Map<? extends String, ? extends String> getConfirmationMethods();
    /**
     * setConfirmation replaces the whole value, while the addToConfirmation overloads add one
     * keyed entry as either a JSON-convertible object or a string.
     */
    void setConfirmation(final HasToJson value);
    void addToConfirmation(final String key, final HasToJson subValue);
    void addToConfirmation(final String key, final String value);
}
