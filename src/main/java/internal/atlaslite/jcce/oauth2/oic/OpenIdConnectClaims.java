package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.jwt.JWTClaims;
import internal.atlaslite.jcce.jwt.claims.JWTClaim;
import internal.atlaslite.jcce.oauth2.oic.claims.AddressValue;

import java.util.Collection;
import java.util.Date;

/**
 * Defines the standard named claims of OpenID Connect.
 */
public interface OpenIdConnectClaims
    extends JWTClaims
{
    /**
     * Dotted names address a single address component, e.g. "address.formatted".
     */
    public static final String CLAIM_ADDRESS_COMPONENT_FORMATTED = OpenIdConnectDefinitions.CLAIM_ADDRESS + "." + OpenIdConnectDefinitions.CLAIM_ADDRESS_FORMATTED;
    public static final String CLAIM_ADDRESS_COMPONENT_STREET_ADDRESS = OpenIdConnectDefinitions.CLAIM_ADDRESS + "." + OpenIdConnectDefinitions.CLAIM_ADDRESS_STREET_ADDRESS;
    public static final String CLAIM_ADDRESS_COMPONENT_LOCALITY = OpenIdConnectDefinitions.CLAIM_ADDRESS + "." + OpenIdConnectDefinitions.CLAIM_ADDRESS_LOCALITY;
    public static final String CLAIM_ADDRESS_COMPONENT_REGION = OpenIdConnectDefinitions.CLAIM_ADDRESS + "." + OpenIdConnectDefinitions.CLAIM_ADDRESS_REGION;
    public static final String CLAIM_ADDRESS_COMPONENT_POSTAL_CODE = OpenIdConnectDefinitions.CLAIM_ADDRESS + "." + OpenIdConnectDefinitions.CLAIM_ADDRESS_POSTAL_CODE;
    public static final String CLAIM_ADDRESS_COMPONENT_COUNTRY = OpenIdConnectDefinitions.CLAIM_ADDRESS + "." + OpenIdConnectDefinitions.CLAIM_ADDRESS_COUNTRY;

    // --------------------------------------------------------------------------
    // ID Token claims
    // --------------------------------------------------------------------------

    /**
     * Gets the {@code azp} claim from the JWT claims set.
     * <p>
     * @return the azp claim.
     */
    public String getAuthorizedParty();

    /**
     * Sets the {@code azp} claim for this Token.
     * <p>
     * @param azp the authorized party value to be asserted.
     */
    public void setAuthorizedParty(String azp);

    /**
     * Gets the {@code nonce} claim from the JWT claims set.
     * <p>
     * @return the nonce claim.
     */
    public String getNonce();

    /**
     * Sets the {@code nonce} claim for this Token.
     * <p>
     * @param nonce the nonce to be asserted.
     */
    public void setNonce(String nonce);

    /**
     * Gets the {@code auth_time} claim from the JWT claims set.
     * <p>
     * @return the time of authentication.
     */
    public long getAuthTime();

    /**
     * Sets the {@code auth_time} claim for this Token.
     * <p>
     * @param milliseconds the time to be asserted.
     */
    public void setAuthTime(long milliseconds);

    /**
     * Gets the {@code auth_time} claim from the JWT claims set.
     * <p>
     * @return the claim value.
     */
    public Date getAuthTimeDate();

    /**
     * Sets the {@code auth_time} claim for this Token.
     * <p>
     * @param time the time to be asserted.
     */
    public void setAuthTimeDate(Date time);

    /**
     * Gets the {@code at_hash} claim from the JWT claims set.
     * <p>
     * @return the access token hash.
     */
    public byte[] getAccessTokenHash();

    /**
     * Sets the {@code at_hash} claim for this Token.
     * <p>
     * @param accessTokenHash the hash value to be asserted.
     */
    public void setAccessTokenHash(byte[] accessTokenHash);

    /**
     * Gets the {@code c_hash} claim from the JWT claims set.
     * <p>
     * @return the code hash.
     */
    public byte[] getCodeHash();

    /**
     * Sets the {@code c_hash} claim for this Token.
     * <p>
     * @param codeHash the hash value to be asserted.
     */
    public void setCodeHash(byte[] codeHash);

    /**
     * Gets the {@code acr} claim from the JWT claims set.
     * <p>
     * @return the ACR value.
     */
    public String getAuthenticationContextClassReference();

    /**
     * Sets the {@code acr} claim for this Token.
     * <p>
     * @param acr the context class reference to be asserted.
     */
    public void setAuthenticationContextClassReference(String acr);

    /**
     * Gets the {@code amr} claim from the JWT claims set.
     * <p>
     * @return the AMR values.
     */
    public Collection<? extends String> getAuthenticationMethodsReferences();

    /**
     * Sets the {@code amr} claim for this Token.
     * <p>
     * @param amr the authentication method references to be asserted.
     */
    public void setAuthenticationMethodsReferences(Collection<? extends String> amr);

    /**
     * Gets the {@code sub_jwk} claim from the JWT claims set.
     * <p>
     * @return the subject's public key.
     */
    public JWKey getSubjectJWK();

    /**
     * Sets the {@code sub_jwk} claim for this Token.
     * <p>
     * @param subjectJWK the public key to be asserted.
     */
    public void setSubjectJWK(JWKey subjectJWK);

    // --------------------------------------------------------------------------
    // Profile standard claims
    // --------------------------------------------------------------------------

    /**
     * Gets the {@code name} claim from the JWT claims set.
     * <p>
     * @return the claim's value.
     */
    public String getName();

    /**
     * Sets the {@code name} claim for this Token.
     * <p>
     * @param name the value to be asserted.
     */
    public void setName(String name);

    /**
     * Gets the {@code given_name} claim from the JWT claims set.
     * <p>
     * @return the claim's value.
     */
    public String getGivenName();

    /**
     * Sets the {@code given_name} claim for this Token.
     * <p>
     * @param givenName the name to be asserted.
     */
    public void setGivenName(String givenName);

    /**
     * Gets the {@code family_name} claim from the JWT claims set.
     * <p>
     * @return the claim's value.
     */
    public String getFamilyName();

    /**
     * Sets the {@code family_name} claim for this Token.
     * <p>
     * @param familyName the name to be asserted.
     */
    public void setFamilyName(String familyName);

    /**
     * Gets the {@code middle_name} claim from the JWT claims set.
     * <p>
     * @return the claim's value.
     */
    public String getMiddleName();

    /**
     * Sets the {@code middle_name} claim for this Token.
     * <p>
     * @param middleName the name to be asserted.
     */
    public void setMiddleName(String middleName);

    /**
     * Gets the {@code nickname} claim from the JWT claims set.
     * <p>
     * @return the claim's value.
     */
    public String getNickname();

    /**
     * Sets the {@code nickname} claim for this Token.
     * <p>
     * @param nickname the value to be asserted.
     */
    public void setNickname(String nickname);

    /**
     * Gets the {@code preferred_username} claim from the JWT claims set.
     * <p>
     * @return the claim's value.
     */
    public String getPreferredUsername();

    /**
     * Sets the {@code preferred_username} claim for this Token.
     * <p>
     * @param preferredUsername the value to be asserted.
     */
    public void setPreferredUsername(String preferredUsername);

    /**
     * Gets the {@code profile} claim from the JWT claims set.
     * <p>
     * @return the claim's value.
     */
    public String getProfile();

    /**
     * Sets the {@code profile} claim for this Token.
     * <p>
     * @param profile the profile to be asserted.
     */
    public void setProfile(String profile);

    /**
     * Gets the {@code picture} claim from the JWT claims set.
     * <p>
     * @return the profile picture URL.
     */
    public String getPicture();

    /**
     * Sets the {@code picture} claim for this Token.
     * <p>
     * @param picture the URL of the profile picture to be asserted.
     * @see #getPicture()
     */
    public void setPicture(String picture);

    /**
     * Gets the {@code website} claim from the JWT claims set.
     * <p>
     * @return the value.
     */
    public String getWebsite();

    /**
     * Sets the {@code website} claim for this Token.
     * <p>
     * @param website the claim value to be asserted.
     */
    public void setWebsite(String website);

    /**
     * Gets the {@code email} claim from the JWT claims set.
     * <p>
     * @return the value.
     */
    public String getEmail();

    /**
     * Sets the {@code email} claim for this Token.
     * <p>
     * @param email the claim value to be asserted.
     */
    public void setEmail(String email);

    /**
     * Gets the {@code email_verified} claim from the JWT claims set.
     * <p>
     * @param defaultValue the default value to return if the claim is not
     * defined.
     * @return the claim value if defined, otherwise the default value.
     */
    public boolean getEmailVerified(boolean defaultValue);

    /**
     * Sets the {@code email_verified} claim for this Token.
     * <p>
     * @param emailVerified the claim value to be asserted.
     */
    public void setEmailVerified(boolean emailVerified);

    /**
     * Removes the {@code email_verified} claim from this Token.
     * <p>
     * @return the claim that was removed.
     */
    public JWTClaim<Boolean> removeEmailVerified();

    /**
     * Gets the {@code gender} claim from the JWT claims set.
     * <p>
     * @return the value.
     */
    public String getGender();

    /**
     * Sets the {@code gender} claim for this Token.
     * <p>
     * @param gender the claim value to be asserted.
     */
    public void setGender(String gender);

    /**
     * Gets the {@code birthdate} claim from the JWT claims set.
     * <p>
     * @return the birthdate, represented as a string.
     */
    public String getBirthdate();

    /**
     * Sets the {@code birthdate} claim for this Token.
     * <p>
     * @param birthdate the claim value to be asserted.
     */
    public void setBirthdate(String birthdate);

    /**
     * Gets the {@code zoneinfo} claim from the JWT claims set.
     * <p>
     * @return the time zone as a string, for example "Europe/Paris".
     */
    public String getZoneinfo();

    /**
     * Sets the {@code zoneinfo} claim for this Token.
     * <p>
     * @param tz the claim value to be asserted.
     */
    public void setZoneinfo(String tz);

    /**
     * Gets the {@code locale} claim from the JWT claims set.
     * <p>
     * @return the locale value, for example "en-US".
     */
    public String getLocale();

    /**
     * Sets the {@code locale} claim for this Token.
     * <p>
     * @param locale the claim value to be asserted.
     */
    public void setLocale(String locale);

    /**
     * Gets the {@code phone_number} claim from the JWT claims set.
     * <p>
     * @return the telephone number value.
     */
    public String getPhoneNumber();

    /**
     * Sets the {@code phone_number} claim for this Token.
     * <p>
     * @param phoneNumber the claim value to be asserted.
     * @see #getPhoneNumber()
     */
    public void setPhoneNumber(String phoneNumber);

    /**
     * Gets the {@code phone_number_verified} claim from the JWT claims set.
     * <p>
     * @param defaultValue the default value to return if the claim is not
     * defined.
     * @return the claim value if defined, otherwise the default value.
     * @see #getPhoneNumber()
     */
    public boolean getPhoneNumberVerified(boolean defaultValue);

    /**
     * Sets the {@code phone_number_verified} claim for this Token.
     * <p>
     * @param phoneNumberVerified the claim value to be asserted.
     */
    public void setPhoneNumberVerified(boolean phoneNumberVerified);

    /**
     * Removes the {@code phone_number_verified} claim from this Token.
     * <p>
     * @return the claim that was removed.
     */
    public JWTClaim<Boolean> removePhoneNumberVerified();

    /**
     * Gets the {@code address} claim from the JWT claims set.
     * <p>
     * The individual components can be read with
     * {@link #getAddressFormatted()} and the related methods of this
     * interface.
     * <p>
     * @return the address value.
     */
    public AddressValue getAddress();

    /**
     * Sets the {@code address} claim for this Token.
     * <p>
     * @param address the address value to be asserted.
     */
    public void setAddress(AddressValue address);

    /**
     * Gets the address {@code formatted} component from the JWT claims set.
     * <p>
     * @return the component value.
     * @see #getAddress()
     */
    public String getAddressFormatted();

    /**
     * Sets the address {@code formatted} component for this Token.
     * <p>
     * @param formatted the component value to be asserted.
     */
    public void setAddressFormatted(String formatted);

    /**
     * Gets the address {@code street_address} component from the JWT claims
     * set.
     * <p>
     * @return the component value.
     * @see #getAddress()
     */
    public String getAddressStreetAddress();

    /**
     * Sets the address {@code street_address} component for this Token.
     * <p>
     * @param streetAddress the component value to be asserted.
     */
    public void setAddressStreetAddress(String streetAddress);

    /**
     * Gets the address {@code locality} component from the JWT claims set.
     * <p>
     * @return the component value.
     * @see #getAddress()
     */
    public String getAddressLocality();

    /**
     * Sets the address {@code locality} component for this Token.
     * <p>
     * @param locality the component value to be asserted.
     */
    public void setAddressLocality(String locality);

    /**
     * Gets the address {@code region} component from the JWT claims set.
     * <p>
     * @return the component value.
     * @see #getAddress()
     */
    public String getAddressRegion();

    /**
     * Sets the address {@code region} component for this Token.
     * <p>
     * @param region the component value to be asserted.
     */
    public void setAddressRegion(String region);

    /**
     * Gets the address {@code postal_code} component from the JWT claims set.
     * <p>
     * @return the component value.
     * @see #getAddress()
     */
    public String getAddressPostalCode();

    /**
     * Sets the address {@code postal_code} component for this Token.
     * <p>
     * @param postalCode the component value to be asserted.
     */
    public void setAddressPostalCode(String postalCode);

    /**
     * Gets the address {@code country} component from the JWT claims set.
     * <p>
     * @return the component value.
     * @see #getAddress()
     */
    public String getAddressCountry();

    /**
     * Sets the address {@code country} component for this Token.
     * <p>
     * @param country the component value to be asserted.
     */
    public void setAddressCountry(String country);

    /**
     * Gets the {@code updated_at} claim from the JWT claims set.
     * <p>
     * @return the time of the last update.
     */
    public long getUpdatedAt();

    /**
     * Sets the {@code updated_at} claim for this Token.
     * <p>
     * @param milliseconds the time to be asserted.
     */
    public void setUpdatedAt(long milliseconds);

    /**
     * Gets the {@code updated_at} claim from the JWT claims set.
     * <p>
     * @return the claim value.
     */
    public Date getUpdatedAtDate();

    /**
     * Sets the {@code updated_at} claim for this Token.
     * <p>
     * @param time the date to be asserted.
     */
    public void setUpdatedAtDate(Date time);

}
