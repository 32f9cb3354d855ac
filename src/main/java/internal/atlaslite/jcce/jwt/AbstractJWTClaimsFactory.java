/*
 * Builds the name-to-definition registry that JWT claim sets use. The superclass receives value
 * factories for the default claims plus any standard claims a subclass passes in. Each constructor
 * then registers the object-valued act and may_act claims, bound to this factory. A separate map,
 * m_claimNamesToDefs, holds the same definitions together with act and may_act and answers
 * getClaimDefinition. While those two registrations run, a flag makes checkMutable skip the
 * superclass check.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.collections.DeuceSet;
import internal.atlaslite.jcce.jw.AbstractJWBodyFactory;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.jwt.claims.JWTClaimObject;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractJWTClaimsFactory<T extends JWTClaims> extends AbstractJWBodyFactory<T> implements JWTClaimsFactory<T>
{
	/**
	 * Header parameters and registered claim names share one table, so any of these names resolves
	 * to its definition in both the superclass registry and m_claimNamesToDefs.
	 */
	static final Collection<? extends JWTClaimDefinition<?>> DEFAULT_CLAIMS =
		CollectionUtil.finalCollection(JWTClaimDefinition.ALGORITHM,
									   JWTClaimDefinition.KEY_ID,
									   JWTClaimDefinition.X509_URL,
									   JWTClaimDefinition.X509_CERT_CHAIN,
									   JWTClaimDefinition.X509_CERT_SHA1_THUMBPRINT,
									   JWTClaimDefinition.X509_CERT_SHA256_THUMBPRINT,
									   JWTClaimDefinition.ENCRYPTION_ALGORITHM,
									   JWTClaimDefinition.ZIP_ALGORITHM,
									   JWTClaimDefinition.AUDIENCE,
									   JWTClaimDefinition.EXPIRATION_TIME,
									   JWTClaimDefinition.ISSUED_AT,
									   JWTClaimDefinition.ISSUER,
									   JWTClaimDefinition.JWT_ID,
									   JWTClaimDefinition.NOT_BEFORE,
									   JWTClaimDefinition.SUBJECT);

	/**
	 * Set once at construction. Claims added later through registerClaim go only to the superclass
	 * registry, so getClaimDefinition does not find them.
	 */
	private final Map<? extends String, ? extends JWTClaimDefinition<?>> m_claimNamesToDefs;

	private boolean m_registrationHack;

	protected AbstractJWTClaimsFactory(final boolean immutable)
	{
		super(toMap(DEFAULT_CLAIMS), immutable);
		m_registrationHack = false;
		// HACK: allow registration after registration is closed, but only from the constructor
		m_registrationHack = true;
		final JWTClaimDefinition<?> act;
		final JWTClaimDefinition<?> mayAct;
		try
		{
			act = registerActor();
			mayAct = registerMayAct();
		}
		finally
		{
			// The finally block clears the flag even if a registration throws, so checkMutable
			// goes back to the superclass check.
			m_registrationHack = false;
		}
		// act and may_act come after the default set, so they would replace any default definition
		// that shared either name.
		m_claimNamesToDefs = toMap(DEFAULT_CLAIMS, new DeuceSet<JWTClaimDefinition<?>>(act, mayAct));
		return;
	}

	@SafeVarargs
	protected AbstractJWTClaimsFactory(final boolean immutable,
									   final Collection<? extends JWTClaimDefinition<?>>... standardClaims)
	{
		super(toMap(DEFAULT_CLAIMS, standardClaims), immutable);
		m_registrationHack = false;
		m_registrationHack = true;
		final JWTClaimDefinition<?> act;
		final JWTClaimDefinition<?> mayAct;
		try
		{
			act = registerActor();
			mayAct = registerMayAct();
		}
		finally
		{
			m_registrationHack = false;
		}
		if (!ArrayUtil.isEmpty(standardClaims))
		{
			// The array is copied one slot longer and the act/may_act pair is placed last. For
			// example, two standard collections give a three-element array, and toMap lets later
			// entries override earlier ones by name.
			final Collection<? extends JWTClaimDefinition<?>>[] sc = Arrays.copyOf(standardClaims, standardClaims.length + 1);
			sc[standardClaims.length] = new DeuceSet<JWTClaimDefinition<?>>(act, mayAct);
			m_claimNamesToDefs = toMap(DEFAULT_CLAIMS, sc);
		}
		else
			m_claimNamesToDefs = toMap(DEFAULT_CLAIMS, new DeuceSet<JWTClaimDefinition<?>>(act, mayAct));
		return;
	}

	@SafeVarargs
	public static Map<? extends String, ? extends JWTClaimDefinition<?>> toMap(final Collection<? extends JWTClaimDefinition<?>> base,
																			   final Collection<? extends JWTClaimDefinition<?>> ... add)
	{
		// If both inputs are empty, an immutable empty map is returned. Otherwise the total
		// element count sizes the HashMap so it does not need to grow while it is filled.
		if (CollectionUtil.isEmpty(base) && ArrayUtil.isEmpty(add))
			return Collections.emptyMap();
		int size = base.size();
		if (add != null)
		{
			for (final Collection<? extends JWTClaimDefinition<?>> c : add)
				size += c.size();
		}
		final Map<String, JWTClaimDefinition<?>> sce = new HashMap<String, JWTClaimDefinition<?>>(CollectionUtil.getHashInitialCapacity(size));
		// Insertion order sets precedence: base first, then each added collection in turn. A later
		// definition with the same claim name replaces an earlier one, so a base iss followed by
		// an added iss keeps the added one.
		for (final JWTClaimDefinition<?> sc : base)
			sce.put(sc.getClaimName(), sc);
		if (add != null)
			for (final Collection<? extends JWTClaimDefinition<?>> c : add)
				for (final JWTClaimDefinition<?> sc : c)
					sce.put(sc.getClaimName(), sc);
		return sce;
	}

	private JWTClaimDefinition<JWTClaims> registerActor()
	{
		// The definition is given this factory, so values of the act claim are tied to the same
		// factory as the enclosing claim set.
		final JWTClaimObject<JWTClaims, JWTClaimsFactory<JWTClaims>> act = new JWTClaimObject<>("act", JWTClaims.class, (JWTClaimsFactory<JWTClaims>) this);
		registerClaim(act);
		return act;
	}

	private JWTClaimDefinition<JWTClaims> registerMayAct()
	{
		final JWTClaimObject<JWTClaims, JWTClaimsFactory<JWTClaims>> act = new JWTClaimObject<>("may_act", JWTClaims.class, (JWTClaimsFactory<JWTClaims>) this);
		registerClaim(act);
		return act;
	}

	@Override
	public void registerClaim(final JWTClaimDefinition<?> claimDef)
	{
		// A null definition is ignored; otherwise it is registered as the value factory for its
		// claim name.
		if (claimDef != null)
			registerValueFactory(claimDef.getClaimName(), claimDef);
		return;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <C> JWTClaimDefinition<C> getClaimDefinition(final String claimName,
														final Class<? extends C> claimType)
																				throws IllegalStateException
	{
		final JWTClaimDefinition<?> def = m_claimNamesToDefs.get(claimName);
		if (def != null)
		{
			// Succeeds when the requested type is the definition's value class or a supertype of
			// it. An unknown name returns null, while a known name with an incompatible type
			// throws IllegalArgumentException.
			if (claimType.isAssignableFrom(def.getValueClass()))
				return (JWTClaimDefinition<C>) def;
			else
			{
				throw new IllegalArgumentException("JWT claim '" + claimName +
												   "' value type does not match that specified by class '" +
												   claimType.getName() + "'.");
			}
		}
		return null;
	}

	@Override
	protected void checkMutable()
	{
		// HACK: if m_registrationHack is true, then we're coming from the constructor, so return regardless of
		// mutability state
		if (!m_registrationHack)
			super.checkMutable();
		return;
	}
}
