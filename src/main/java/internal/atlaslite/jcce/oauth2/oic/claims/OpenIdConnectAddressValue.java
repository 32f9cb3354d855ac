/*
 * Binds the address claim name to AddressValue so the JWT claim code can create, wrap and
 * type-check address values. Each method returns a constant or a new JWCustomValue, so instances
 * hold no state.
 */
package internal.atlaslite.jcce.oauth2.oic.claims;

import internal.atlaslite.jcce.jw.value.JWCustomValue;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.oauth2.oic.OpenIdConnectDefinitions;

public class OpenIdConnectAddressValue
	implements JWTClaimDefinition<AddressValue>, OpenIdConnectDefinitions
{
	@Override
	public String getClaimName()
	{
		return CLAIM_ADDRESS;
	}

	@Override
	public JWValue<AddressValue> newValue()
	{
		return new JWCustomValue<>(AddressValue.class);
	}

	@Override
	public JWValue<AddressValue> newValue(AddressValue value)
	{
		return new JWCustomValue<>(value, AddressValue.class);
	}

	/**
	 * Must name the same class that both newValue methods pass to JWCustomValue.
	 */
	@Override
	public Class<? extends AddressValue> getValueClass()
	{
		return AddressValue.class;
	}
}
