package internal.atlaslite.jcce.oauth2.oic.claims;

import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.jwt.claims.JWTArrayOfStrings;
import internal.atlaslite.jcce.jwt.claims.JWTBoolean;
import internal.atlaslite.jcce.jwt.claims.JWTByteArray;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.jwt.claims.JWTJWKey;
import internal.atlaslite.jcce.jwt.claims.JWTNumericDate;
import internal.atlaslite.jcce.jwt.claims.JWTString;
import internal.atlaslite.jcce.oauth2.oic.OpenIdConnectDefinitions;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;

/**
 * OpenID Connect ID token and user info claim definitions, layered on the base JWT claim
 * definitions.
 */
public interface OpenIdConnectClaimDefinition<T>
	extends JWTClaimDefinition<T>, OpenIdConnectDefinitions
{
	/** azp - OPTIONAL - Authorized party - the party to which the ID Token was issued **/
	public static final JWTClaimDefinition<String> AZP = new JWTString("azp");
	
	/** Nonce - value used to associate a Client session with an ID Token, and to mitigate replay attacks. May be omitted, etc. **/
	public static final JWTClaimDefinition<String> NONCE = new JWTString("nonce");
	
	/** auth_time - Time in seconds at which the user authenticated - NumericDate (seconds from 1970-01-01T0:0:0Z) **/
	public static final JWTClaimDefinition<Long> AUTH_TIME = new JWTNumericDate("auth_time");
	
	/** OPTIONAL - access token hash value **/
	public static final JWTClaimDefinition<byte[]> AT_HASH = new JWTByteArray("at_hash");
	
	/** OPTIONAL - authorization code hash **/
	public static final JWTClaimDefinition<byte[]> C_HASH = new JWTByteArray("c_hash");
	
	/** OPTIONAL - authentication context class reference **/
	public static final JWTClaimDefinition<String> ACR = new JWTString("acr");
	
	/** OPTIONAL - authentication methods references **/
	public static final JWTClaimDefinition<Collection<? extends String>> AMR = new JWTArrayOfStrings("amr");
	
	/** OPTIONAL - public key used to check signature of an ID Token **/
	public static final JWTClaimDefinition<JWKey> SUB_JWK = new JWTJWKey("sub_jwk");
	
	/** End-user's full name - can include titles, suffixes and multiple middle names **/
	public static final JWTClaimDefinition<String> NAME = new JWTString("name");
	
	/** Given name (s) of the user **/
	public static final JWTClaimDefinition<String> GIVEN_NAME = new JWTString("given_name");
	/** Surname(s) of the user **/
	public static final JWTClaimDefinition<String> FAMILY_NAME = new JWTString("family_name");
	/** Middle name(s) of the user */
	public static final JWTClaimDefinition<String> MIDDLE_NAME = new JWTString("middle_name");
	/** Casual name of the user, which may or may not be the same as the given_name **/
	public static final JWTClaimDefinition<String> NICKNAME = new JWTString("nickname");
	/** Username by which the user wishes to be referred to **/
	public static final JWTClaimDefinition<String> PREFERRED_USERNAME = new JWTString("preferred_username");
	
	/** URL - user's profile page **/
	public static final JWTClaimDefinition<String> PROFILE = new JWTString("profile");
	/** URL - user's profile picture **/
	public static final JWTClaimDefinition<String> PICTURE = new JWTString("picture");
	/** URL - user's web page or blog **/
	public static final JWTClaimDefinition<String> WEBSITE = new JWTString("website");
	
	/** Preferred email address of the user **/
	public static final JWTClaimDefinition<String> EMAIL = new JWTString("email");
	
	/** True if the e-mail address of the user has been verified **/
	public static final JWTClaimDefinition<Boolean> EMAIL_VERIFIED = new JWTBoolean("email_verified");
	
	/** User's gender **/
	public static final JWTClaimDefinition<String> GENDER = new JWTString("gender");
	
	/** User's birthday. */
	public static final JWTClaimDefinition<String> BIRTHDATE = new JWTString("birthdate");
	
	/** User's time zone **/
	public static final JWTClaimDefinition<String> ZONEINFO = new JWTString("zoneinfo");
	/** User's locale, e.g. en-US **/
	public static final JWTClaimDefinition<String> LOCALE = new JWTString("locale");
	/** Preferred telephone number of the user */
	public static final JWTClaimDefinition<String> PHONE_NUMBER = new JWTString("phone_number");
	/** True if the phone number of the user has been verified */
	public static final JWTClaimDefinition<Boolean> PHONE_NUMBER_VERIFIED = new JWTBoolean("phone_number_verified");
	
	/** Preferred postal address of the user */
	public static final JWTClaimDefinition<AddressValue> ADDRESS = new OpenIdConnectAddressValue();
	
	/** Time when the user's information was last updated */
	public static final JWTClaimDefinition<Long> UPDATED_AT = new JWTNumericDate("updated_at");
	
	/** Returns true if this is a known date/time field */
	public static boolean isKnownNumericDate(String claim)
	{
		// Checks the OpenID Connect date claims first, then falls back to the base JWT set, so
		// both sets count as numeric dates.
		return (KNOWN_DATE_FIELDS.contains(claim)) || JWTClaimDefinition.isKnownNumericDate(claim);
	}
	
	/** our local set of known numeric date fields **/
	public static final Collection<? extends String> KNOWN_DATE_FIELDS = CollectionUtil.finalCollection(new String[] {AUTH_TIME.getClaimName(), UPDATED_AT.getClaimName()});
	
}
