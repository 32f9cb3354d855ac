/*
 * Implements the claim-set side of a JWT body on top of the value store inherited from
 * AbstractJWBody. Each claim is kept as a JWValue under its claim name, and a JWTClaimDefinition
 * supplies that name and the expected value class. Typed protected getters and setters wrap
 * getClaim, setClaim and removeClaim: each getter turns an absent claim into a sentinel, default
 * or null, and most setters remove the claim when given that sentinel or an empty value. The
 * public accessors for standard claims pick a definition and delegate to those helpers, while the
 * confirmation accessors go straight to the inherited generic-value methods under the key cnf.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.AbstractJWBody;
import internal.atlaslite.jcce.jw.JWBody;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.jw.value.JWValueFactory;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.jwt.claims.JWTClaim;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * T is the concrete claims type that factory F builds. The factory also maps each claim name to
 * its value factory, which getRegisteredClaims, getActor and getMayAct rely on.
 */
public abstract class AbstractJWTClaims<T extends JWTClaims, F extends JWTClaimsFactory<T>> extends AbstractJWBody<JWTClaims, F> implements JWTClaims
{
	protected AbstractJWTClaims(final F factory)
	{
		super(factory);
		return;
	}

	@Override
	public void validate() throws JWValidationException
	{
		// Accepts every claim set as it stands. Because the method is not final, a subclass can
		// override it to add checks and throw JWValidationException.
		return;
	}

	@Override
	public Collection<? extends JWTClaim<?>> getRegisteredClaims()
	{
		// Returns a shared immutable empty list, so no ArrayList is allocated for an empty body.
		if (getValues().isEmpty())
			return Collections.emptyList();
		final Collection<JWTClaim<?>> c = new ArrayList<JWTClaim<?>>(getValues().size());
		for (final Map.Entry<? extends String, ? extends JWValue> e : getValues().entrySet())
		{
			// Only names whose value factory is a JWTClaimDefinition are returned. A value under a
			// name mapped to some other kind of factory, or to none, is skipped, so the result can
			// be smaller than getValues().
			final JWValueFactory vf = getFactory().getValueFactory(e.getKey());
			if (vf instanceof JWTClaimDefinition)
				c.add(new JWTClaim<Object>((JWTClaimDefinition<Object>) vf, (JWValue<Object>) e.getValue()));
		}
		return c;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <V> JWTClaim<V> getClaim(final JWTClaimDefinition<? extends V> def)
	{
		if (def != null)
		{
			// Looks the value up by claim name and by the definition's value class. A null from
			// getJWValue makes the method return null, and so does a null def.
			final JWValue wv = getJWValue(def.getClaimName(), (Class<? extends JWValue>) def.getValueClass());
			if (wv != null)
				return new JWTClaim<V>((JWTClaimDefinition<V>) def, (JWValue<V>) wv);
		}
		return null;
	}

	@Override
	public void setClaim(final JWTClaim<?> claim)
	{
		if (claim != null)
			setJWValue(claim.getDefinition().getClaimName(), claim.getJWValue());
		return;
	}

	@Override
	public <V> JWTClaim<V> removeClaim(final JWTClaimDefinition<? extends V> def)
	{
		JWTClaim<V> claim = null;
		if (def != null)
		{
			// The claim is read before it is cleared so the removed value can be handed back; the
			// result is null when nothing was stored.
			claim = getClaim(def);
			clearValue(def.getClaimName());
		}
		return claim;
	}

	protected String getStringClaim(final JWTClaimDefinition<? extends String> def)
	{
		final JWTClaim<? extends String> claim = getClaim(def);
		if (claim != null)
			return claim.getValue();
		return null;
	}

	protected void setStringClaim(final JWTClaimDefinition<String> def,
								  final String claim)
	{
		// A string that StringUtil.isDefined rejects deletes the claim instead of being stored, so
		// getStringClaim then returns null for it.
		if (StringUtil.isDefined(claim))
			setClaim(new JWTClaim<String>(def, claim));
		else
			removeClaim(def);
		return;
	}

	protected long getLongClaim(final JWTClaimDefinition<? extends Long> def)
	{
		final Number claim = getNumberClaim(def);
		if (claim != null)
			return claim.longValue();
		// Long.MIN_VALUE stands for an absent claim. setLongClaim treats the same value as a
		// request to remove, so absent claims stay absent through a read and write back.
		return Long.MIN_VALUE;
	}

	protected void setLongClaim(final JWTClaimDefinition<Long> def,
								final long claim)
	{
		if (claim != Long.MIN_VALUE)
			setClaim(new JWTClaim<Long>(def, claim));
		else
			removeClaim(def);
		return;
	}

	protected int getIntClaim(final JWTClaimDefinition<? extends Long> def)
	{
		final Number claim = getNumberClaim(def);
		// Narrows the stored number with intValue, so a stored 5 returns 5. An absent claim
		// returns Integer.MIN_VALUE, which setIntClaim in turn treats as a request to remove.
		if (claim != null)
			return claim.intValue();
		return Integer.MIN_VALUE;
	}

	protected void setIntClaim(final JWTClaimDefinition<Long> def,
							   final int claim)
	{
		if (claim != Integer.MIN_VALUE)
			setClaim(new JWTClaim<Long>(def, Integer.valueOf(claim).longValue()));
		else
			removeClaim(def);
		return;
	}

	protected Number getNumberClaim(final JWTClaimDefinition<? extends Number> def)
	{
		final JWTClaim<? extends Number> claim = getClaim(def);
		if (claim != null)
			return claim.getValue();
		return null;
	}

	protected void setNumberClaim(final JWTClaimDefinition<Number> def,
							  	  final Number claim)
	{
		if (claim != null)
			setClaim(new JWTClaim<Number>(def, claim));
		else
			removeClaim(def);
		return;
	}

	protected boolean getBooleanClaim(final JWTClaimDefinition<? extends Boolean> def,
									  final boolean defaultValue)
	{
		final JWTClaim<? extends Boolean> claim = getClaim(def);
		// Unboxes the stored Boolean; the caller's defaultValue is returned only when the claim is
		// missing.
		if (claim != null)
			return claim.getValue();
		return defaultValue;
	}

	protected void setBooleanClaim(final JWTClaimDefinition<Boolean> def,
								   final boolean claim)
	{
		// Unlike the other setters there is no removal path: false is stored as an explicit claim
		// rather than deleting it.
		setClaim(new JWTClaim<Boolean>(def, claim));
		return;
	}

	protected Collection<? extends String> getArrayOfStringsClaim(final JWTClaimDefinition<? extends Collection<? extends String>> def)
	{
		final JWTClaim<? extends Collection<? extends String>> claim = getClaim(def);
		if (claim != null)
			return claim.getValue();
		// Returns an empty list rather than null. Because setArrayOfStringsClaim removes the claim
		// for an empty collection, a missing claim and an empty one read back the same.
		return Collections.emptyList();
	}

	protected void setArrayOfStringsClaim(final JWTClaimDefinition<Collection<? extends String>> def,
										  final Collection<? extends String> claim)
	{
		if (!CollectionUtil.isEmpty(claim))
			setClaim(new JWTClaim<Collection<? extends String>>(def, claim));
		else
			removeClaim(def);
		return;
	}

	protected Date getJWTDateClaim(final JWTClaimDefinition<? extends Long> def)
	{
		final JWTClaim<? extends Long> claim = getClaim(def);
		// The stored long is passed to Date as milliseconds since the epoch, which matches
		// setJWTDateClaim storing Date.getTime() directly.
		if (claim != null)
			return new Date(claim.getValue());
		return null;
	}

	protected void setJWTDateClaim(final JWTClaimDefinition<Long> def,
								   final Date claim)
	{
		// A null Date maps to -1, which setJWTTimeClaim turns into removal of the claim.
		setJWTTimeClaim(def, (claim != null) ? claim.getTime() : -1);
		return;
	}

	protected long getJWTTimeClaim(final JWTClaimDefinition<? extends Long> def)
	{
		final JWTClaim<? extends Long> claim = getClaim(def);
		if (claim != null)
			return claim.getValue();
		// -1 marks an absent claim, mirrored by setJWTTimeClaim, which removes the claim when
		// given -1.
		return -1;
	}

	public void setJWTTimeClaim(final JWTClaimDefinition<Long> def,
							   	final long claim)
	{
		if (claim != -1)
			setClaim(new JWTClaim<Long>(def, claim));
		else
			removeClaim(def);
		return;
	}

	protected byte[] getByteArrayClaim(final JWTClaimDefinition<byte[]> def)
	{
		final JWTClaim<byte[]> claim = getClaim(def);
		if (claim != null)
			return claim.getValue();
		return null;
	}

	protected void setByteArrayClaim(final JWTClaimDefinition<byte[]> def,
									 final byte[] claim)
	{
		// An array that ArrayUtil.isEmpty reports as empty, null included, removes the claim
		// instead of storing it.
		if (!ArrayUtil.isEmpty(claim))
			setClaim(new JWTClaim<byte[]>(def, claim));
		else
			removeClaim(def);
		return;
	}

	protected JWKey getJWKeyClaim(final JWTClaimDefinition<JWKey> def)
	{
		final JWTClaim<? extends JWKey> claim = getClaim(def);
		if (claim != null)
			return claim.getValue();
		return null;
	}

	protected void setJWKeyClaim(final JWTClaimDefinition<JWKey> def,
							 	 final JWKey claim)
	{
		if (claim != null)
			setClaim(new JWTClaim<JWKey>(def, claim));
		else
			removeClaim(def);
		return;
	}

	protected <C extends JWBody> C getJWBodyClaim(final JWTClaimDefinition<C> def)
	{
		final JWTClaim<C> claim = getClaim(def);
		if (claim != null)
			return claim.getValue();
		return null;
	}

	protected <C extends JWBody> void setJWBodyClaim(final JWTClaimDefinition<C> def,
													 final C claim)
	{
		// A body that reports isEmpty() is treated like null and removes the claim, so an empty
		// nested object is never stored.
		if ((claim != null) && !claim.isEmpty())
			setClaim(new JWTClaim<C>(def, claim));
		else
			removeClaim(def);
		return;
	}

	@Override
	public String getIssuer()
	{
		return getStringClaim(JWTClaimDefinition.ISSUER);
	}

	@Override
	public void setIssuer(final String issuer)
	{
		setStringClaim(JWTClaimDefinition.ISSUER, issuer);
		return;
	}

	@Override
	public String getSubject()
	{
		return getStringClaim(JWTClaimDefinition.SUBJECT);
	}

	@Override
	public void setSubject(final String subject)
	{
		setStringClaim(JWTClaimDefinition.SUBJECT, subject);
		return;
	}

	@Override
	public Collection<? extends String> getAudience()
	{
		return getArrayOfStringsClaim(JWTClaimDefinition.AUDIENCE);
	}

	@Override
	public void setAudience(final Collection<? extends String> audience)
	{
		setArrayOfStringsClaim(JWTClaimDefinition.AUDIENCE, audience);
		return;
	}

	@Override
	public Date getExpirationDate()
	{
		return getJWTDateClaim(JWTClaimDefinition.EXPIRATION_TIME);
	}

	@Override
	public long getExpiration()
	{
		return getJWTTimeClaim(JWTClaimDefinition.EXPIRATION_TIME);
	}

	@Override
	public void setExpiration(final Date expiration)
	{
		setJWTDateClaim(JWTClaimDefinition.EXPIRATION_TIME, expiration);
		return;
	}

	@Override
	public void setExpiration(final long expiration)
	{
		setJWTTimeClaim(JWTClaimDefinition.EXPIRATION_TIME, expiration);
		return;
	}

	@Override
	public Date getNotBeforeDate()
	{
		return getJWTDateClaim(JWTClaimDefinition.NOT_BEFORE);
	}

	@Override
	public long getNotBefore()
	{
		return getJWTTimeClaim(JWTClaimDefinition.NOT_BEFORE);
	}

	@Override
	public void setNotBefore(final Date notbefore)
	{
		setJWTDateClaim(JWTClaimDefinition.NOT_BEFORE, notbefore);
		return;
	}

	@Override
	public void setNotBefore(final long notbefore)
	{
		setJWTTimeClaim(JWTClaimDefinition.NOT_BEFORE, notbefore);
		return;
	}

	@Override
	public Date getIssuedAtDate()
	{
		return getJWTDateClaim(JWTClaimDefinition.ISSUED_AT);
	}

	@Override
	public long getIssuedAt()
	{
		return getJWTTimeClaim(JWTClaimDefinition.ISSUED_AT);
	}

	@Override
	public void setIssuedAt(final Date issuedAt)
	{
		setJWTDateClaim(JWTClaimDefinition.ISSUED_AT, issuedAt);
		return;
	}

	@Override
	public void setIssuedAt(final long issuedAt)
	{
		setJWTTimeClaim(JWTClaimDefinition.ISSUED_AT, issuedAt);
		return;
	}

	@Override
	public String getJWTId()
	{
		return getStringClaim(JWTClaimDefinition.JWT_ID);
	}

	@Override
	public void setJWTId(final String jwtID)
	{
		setStringClaim(JWTClaimDefinition.JWT_ID, jwtID);
		return;
	}

	@Override
	public JWTClaims getActor()
	{
		// The act definition is fetched by name from the factory on each call. With
		// AbstractJWTClaimsFactory it is registered in the constructor, and getClaimDefinition
		// throws if its value class is not assignable to JWTClaims.
		return getJWBodyClaim(getFactory().getClaimDefinition("act", JWTClaims.class));
	}

	@Override
	public void setActor(final JWTClaims actor)
	{
		// Goes through setJWBodyClaim, so a null or empty actor removes the act claim.
		setJWBodyClaim(getFactory().getClaimDefinition("act", JWTClaims.class), actor);
		return;
	}

	@Override
	public Collection<? extends String> getScope()
	{
		final String scope = getScopeAsString();
		// Scope is held as one string and split on a single space by StringUtil.fromSingleString.
		// When StringUtil.isDefined rejects the stored string, an empty list is returned.
		if (StringUtil.isDefined(scope))
			return StringUtil.fromSingleString(scope, " ");
		return Collections.emptyList();
	}

	@Override
	public void setScope(final Collection<? extends String> scope)
	{
		// The entries are joined with single spaces and stored through setScopeAsString, so a
		// joined string that StringUtil.isDefined rejects removes the claim.
		setScopeAsString(StringUtil.toSingleString(scope, " "));
		return;
	}

	@Override
	public String getScopeAsString()
	{
		return getStringClaim(JWTClaimDefinition.SCOPE);
	}

	@Override
	public void setScopeAsString(final String scope)
	{
		setStringClaim(JWTClaimDefinition.SCOPE, scope);
		return;
	}

	@Override
	public String getClientId()
	{
		return getStringClaim(JWTClaimDefinition.CLIENT_ID);
	}

	@Override
	public void setClientId(final String clientId)
	{
		setStringClaim(JWTClaimDefinition.CLIENT_ID, clientId);
		return;
	}

	@Override
	public JWTClaims getMayAct()
	{
		return getJWBodyClaim(getFactory().getClaimDefinition("may_act", JWTClaims.class));
	}

	@Override
	public void setMayAct(final JWTClaims mayAct)
	{
		setJWBodyClaim(getFactory().getClaimDefinition("may_act", JWTClaims.class), mayAct);
		return;
	}

	@Override
	public JSONNode getConfirmation()
	{
		// The cnf value is handled as a JSON node through the inherited generic-value methods
		// rather than through a claim definition.
		return getGenericValue("cnf");
	}

	@Override
	public String getConfirmation(final String typeKey)
	{
		return getGenericValueField("cnf", typeKey);
	}

	@Override
	public Map<? extends String, ? extends String> getConfirmationMethods()
	{
		return getGenericValueFields("cnf");
	}

	@Override
	public void setConfirmation(final HasToJson confirmation)
	{
		setGenericValue("cnf", confirmation);
		return;
	}

	@Override
	public void addToConfirmation(final String key, final HasToJson value)
	{
		// Adds one member under key to the cnf object; the next overload does the same for a plain
		// string value.
		addToGenericValue("cnf", key, value);
		return;
	}

	@Override
	public void addToConfirmation(final String key, final String value)
	{
		addToGenericValue("cnf", key, value);
		return;
	}
}
