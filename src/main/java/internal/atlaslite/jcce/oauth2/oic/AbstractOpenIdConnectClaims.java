/*
 * Maps each OpenID Connect claim onto typed getters and setters layered over AbstractJWTClaims, so
 * every value lives in the inherited claim store keyed by an OpenIdConnectClaimDefinition
 * constant. Scalar claims go straight to the inherited typed helpers, while the address claim is
 * held as one AddressValue object that the component setters create on demand. The two
 * string-lookup overrides at the end resolve the address claim and its component names locally and
 * hand other names to the superclass. validate only checks the subject claim.
 */
package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.jwt.AbstractJWTClaims;
import internal.atlaslite.jcce.jwt.claims.JWTClaim;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.oauth2.oic.claims.AddressValue;
import internal.atlaslite.jcce.oauth2.oic.claims.OpenIdConnectClaimDefinition;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This is the base class for implementation that fulfill requirements of the
 * {@link OpenIdConnectClaims} interface.
 * 
 * @param <T> The sub-type of this instance. It should own the operations of this interface and be
 * able to produce new instances.
 * @param <F> The specific type of {@link OpenIdConnectClaimsFactory OpenIdConnectClaimsFactory} that will
 * produce new instances.
 */
public abstract class AbstractOpenIdConnectClaims<T extends OpenIdConnectClaims, F extends OpenIdConnectClaimsFactory<T>>
    extends AbstractJWTClaims<T, F> implements OpenIdConnectClaims {
  /**
   * The factory is passed straight up to AbstractJWTClaims; this class declares no fields of its
   * own, so all state lives in the inherited claim store.
   */
  protected AbstractOpenIdConnectClaims(F factory) {
    super(factory);
  }

  @Override
  public void validate() throws JWValidationException {
    // The subject is the only claim checked here; when StringUtil.isDefined rejects it, the
    // exception names the standard JWT subject claim rather than any OpenID Connect one.
    if (!StringUtil.isDefined(getSubject())) {
      throw new JWMissingFieldsException(JWTClaimDefinition.SUBJECT.getClaimName());
    }
  }

  // ---[ Accessor interface implementations ]----------------------------------

  @Override
  public String getAuthorizedParty() {
    // Each plain string accessor below reads or writes through the inherited string helper under
    // one definition constant, so what null or an empty string does is decided by that helper.
    return getStringClaim(OpenIdConnectClaimDefinition.AZP);
  }

  @Override
  public void setAuthorizedParty(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.AZP, value);
  }

  @Override
  public String getNonce() {
    return getStringClaim(OpenIdConnectClaimDefinition.NONCE);
  }

  @Override
  public void setNonce(final String value) {
    setStringClaim(OpenIdConnectClaimDefinition.NONCE, value);
  }

  @Override
  public long getAuthTime() {
    // The long and Date accessors for AUTH_TIME share one claim key, so writing through either
    // form replaces what the other one reads.
    return getJWTTimeClaim(OpenIdConnectClaimDefinition.AUTH_TIME);
  }

  @Override
  public void setAuthTime(final long time) {
    setJWTTimeClaim(OpenIdConnectClaimDefinition.AUTH_TIME, time);
  }

  @Override
  public Date getAuthTimeDate() {
    return getJWTDateClaim(OpenIdConnectClaimDefinition.AUTH_TIME);
  }

  @Override
  public void setAuthTimeDate(final Date date) {
    setJWTDateClaim(OpenIdConnectClaimDefinition.AUTH_TIME, date);
  }

  @Override
  public byte[] getAccessTokenHash() {
    return getByteArrayClaim(OpenIdConnectClaimDefinition.AT_HASH);
  }

  @Override
  public void setAccessTokenHash(final byte[] hash) {
    setByteArrayClaim(OpenIdConnectClaimDefinition.AT_HASH, hash);
  }

  @Override
  public byte[] getCodeHash() {
    return getByteArrayClaim(OpenIdConnectClaimDefinition.C_HASH);
  }

  @Override
  public void setCodeHash(final byte[] hash) {
    setByteArrayClaim(OpenIdConnectClaimDefinition.C_HASH, hash);
  }

  @Override
  public String getAuthenticationContextClassReference() {
    return getStringClaim(OpenIdConnectClaimDefinition.ACR);
  }

  @Override
  public void setAuthenticationContextClassReference(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.ACR, value);
  }

  @Override
  public Collection<? extends String> getAuthenticationMethodsReferences() {
    // AMR is multi-valued, so it is read and written as a collection of strings through the
    // inherited array helper rather than as a single string.
    return getArrayOfStringsClaim(OpenIdConnectClaimDefinition.AMR);
  }

  @Override
  public void setAuthenticationMethodsReferences(final Collection<? extends String> values) {
    setArrayOfStringsClaim(OpenIdConnectClaimDefinition.AMR, values);
  }

  @Override
  public JWKey getSubjectJWK() {
    return getJWKeyClaim(OpenIdConnectClaimDefinition.SUB_JWK);
  }

  @Override
  public void setSubjectJWK(final JWKey key) {
    setJWKeyClaim(OpenIdConnectClaimDefinition.SUB_JWK, key);
  }

  @Override
  public String getName() {
    return getStringClaim(OpenIdConnectClaimDefinition.NAME);
  }

  @Override
  public void setName(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.NAME, value);
  }

  @Override
  public String getGivenName() {
    return getStringClaim(OpenIdConnectClaimDefinition.GIVEN_NAME);
  }

  @Override
  public void setGivenName(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.GIVEN_NAME, value);
  }

  @Override
  public String getFamilyName() {
    return getStringClaim(OpenIdConnectClaimDefinition.FAMILY_NAME);
  }

  @Override
  public void setFamilyName(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.FAMILY_NAME, value);
  }

  @Override
  public String getMiddleName() {
    return getStringClaim(OpenIdConnectClaimDefinition.MIDDLE_NAME);
  }

  @Override
  public void setMiddleName(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.MIDDLE_NAME, value);
  }

  @Override
  public String getNickname() {
    return getStringClaim(OpenIdConnectClaimDefinition.NICKNAME);
  }

  @Override
  public void setNickname(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.NICKNAME, value);
  }

  @Override
  public String getPreferredUsername() {
    return getStringClaim(OpenIdConnectClaimDefinition.PREFERRED_USERNAME);
  }

  @Override
  public void setPreferredUsername(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.PREFERRED_USERNAME, value);
  }

  @Override
  public String getProfile() {
    return getStringClaim(OpenIdConnectClaimDefinition.PROFILE);
  }

  @Override
  public void setProfile(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.PROFILE, value);
  }

  @Override
  public String getPicture() {
    return getStringClaim(OpenIdConnectClaimDefinition.PICTURE);
  }

  @Override
  public void setPicture(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.PICTURE, value);
  }

  @Override
  public String getWebsite() {
    return getStringClaim(OpenIdConnectClaimDefinition.WEBSITE);
  }

  @Override
  public void setWebsite(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.WEBSITE, value);
  }

  @Override
  public String getEmail() {
    return getStringClaim(OpenIdConnectClaimDefinition.EMAIL);
  }

  @Override
  public void setEmail(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.EMAIL, value);
  }

  @Override
  public boolean getEmailVerified(final boolean defaultValue) {
    // The caller supplies the fallback that the inherited helper uses for the plain boolean
    // result; because the setter takes a primitive, removeEmailVerified is the only way here to
    // drop the claim.
    return getBooleanClaim(OpenIdConnectClaimDefinition.EMAIL_VERIFIED, defaultValue);
  }

  @Override
  public void setEmailVerified(final boolean verified) {
    setBooleanClaim(OpenIdConnectClaimDefinition.EMAIL_VERIFIED, verified);
  }

  @Override
  public JWTClaim<Boolean> removeEmailVerified() {
    // The claim is fetched before removeClaim runs so the caller still gets the removed claim
    // back; reversing the two steps would lose it. The phone verification flag uses the same
    // read-then-remove order.
    final JWTClaim<Boolean> result = getClaim(OpenIdConnectClaimDefinition.EMAIL_VERIFIED);
    removeClaim(OpenIdConnectClaimDefinition.EMAIL_VERIFIED);
    return result;
  }

  @Override
  public String getGender() {
    return getStringClaim(OpenIdConnectClaimDefinition.GENDER);
  }

  @Override
  public void setGender(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.GENDER, value);
  }

  @Override
  public String getBirthdate() {
    return getStringClaim(OpenIdConnectClaimDefinition.BIRTHDATE);
  }

  @Override
  public void setBirthdate(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.BIRTHDATE, value);
  }

  @Override
  public String getZoneinfo() {
    return getStringClaim(OpenIdConnectClaimDefinition.ZONEINFO);
  }

  @Override
  public void setZoneinfo(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.ZONEINFO, value);
  }

  @Override
  public String getLocale() {
    return getStringClaim(OpenIdConnectClaimDefinition.LOCALE);
  }

  @Override
  public void setLocale(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.LOCALE, value);
  }

  @Override
  public String getPhoneNumber() {
    return getStringClaim(OpenIdConnectClaimDefinition.PHONE_NUMBER);
  }

  @Override
  public void setPhoneNumber(String value) {
    setStringClaim(OpenIdConnectClaimDefinition.PHONE_NUMBER, value);
  }

  @Override
  public boolean getPhoneNumberVerified(final boolean defaultValue) {
    return getBooleanClaim(OpenIdConnectClaimDefinition.PHONE_NUMBER_VERIFIED, defaultValue);
  }

  @Override
  public void setPhoneNumberVerified(final boolean verified) {
    setBooleanClaim(OpenIdConnectClaimDefinition.PHONE_NUMBER_VERIFIED, verified);
  }

  @Override
  public JWTClaim<Boolean> removePhoneNumberVerified() {
    final JWTClaim<Boolean> result = getClaim(OpenIdConnectClaimDefinition.PHONE_NUMBER_VERIFIED);
    removeClaim(OpenIdConnectClaimDefinition.PHONE_NUMBER_VERIFIED);
    return result;
  }

  @Override
  public AddressValue getAddress() {
    // The address claim may be absent, so the wrapper is null-checked before its AddressValue is
    // unwrapped.
    final JWValue<AddressValue> value = getClaim(OpenIdConnectClaimDefinition.ADDRESS);
    return value != null ? value.getValue() : null;
  }

  @Override
  public void setAddress(AddressValue value) {
    // Null removes the claim instead of storing an empty one, so getAddress afterwards returns
    // null.
    if (value != null) {
      setClaim(new JWTClaim<>(OpenIdConnectClaimDefinition.ADDRESS, value));
    } else {
      removeClaim(OpenIdConnectClaimDefinition.ADDRESS);
    }
  }

  @Override
  public String getAddressFormatted() {
    // Component getters return null both when there is no address and when that component is
    // unset, so the two cases cannot be told apart here.
    final AddressValue address = getAddress();
    return address != null ? address.getFormatted() : null;
  }

  @Override
  public void setAddressFormatted(String formatted) {
    AddressValue address = getAddress();
    // Each address component setter follows this pattern: with no address yet, an undefined value
    // is ignored so no empty address claim appears, while a defined one first creates and
    // registers a fresh AddressValue. When an address already exists, the value is applied even if
    // undefined, which lets a caller clear one component.
    if (address == null) {
      if (!StringUtil.isDefined(formatted)) {
        return;
      }
      address = new AddressValue();
      setAddress(address);
    }
    address.setFormatted(formatted);
  }

  @Override
  public String getAddressStreetAddress() {
    final AddressValue address = getAddress();
    return address != null ? address.getStreetAddress() : null;
  }

  @Override
  public void setAddressStreetAddress(String streetAddress) {
    AddressValue address = getAddress();
    if (address == null) {
      if (!StringUtil.isDefined(streetAddress)) {
        return;
      }
      address = new AddressValue();
      setAddress(address);
    }
    address.setStreetAddress(streetAddress);
  }

  @Override
  public String getAddressLocality() {
    final AddressValue address = getAddress();
    return address != null ? address.getLocality() : null;
  }

  @Override
  public void setAddressLocality(String locality) {
    AddressValue address = getAddress();
    if (address == null) {
      if (!StringUtil.isDefined(locality)) {
        return;
      }
      address = new AddressValue();
      setAddress(address);
    }
    address.setLocality(locality);
  }

  @Override
  public String getAddressRegion() {
    final AddressValue address = getAddress();
    return address != null ? address.getRegion() : null;
  }

  @Override
  public void setAddressRegion(String region) {
    AddressValue address = getAddress();
    if (address == null) {
      if (!StringUtil.isDefined(region)) {
        return;
      }
      address = new AddressValue();
      setAddress(address);
    }
    address.setRegion(region);
  }

  @Override
  public String getAddressPostalCode() {
    final AddressValue address = getAddress();
    return address != null ? address.getPostalCode() : null;
  }

  @Override
  public void setAddressPostalCode(String postalCode) {
    AddressValue address = getAddress();
    if (address == null) {
      if (!StringUtil.isDefined(postalCode)) {
        return;
      }
      address = new AddressValue();
      setAddress(address);
    }
    address.setPostalCode(postalCode);
  }

  @Override
  public String getAddressCountry() {
    final AddressValue address = getAddress();
    return address != null ? address.getCountry() : null;
  }

  @Override
  public void setAddressCountry(String country) {
    AddressValue address = getAddress();
    if (address == null) {
      if (!StringUtil.isDefined(country)) {
        return;
      }
      address = new AddressValue();
      setAddress(address);
    }
    address.setCountry(country);
  }

  @Override
  public long getUpdatedAt() {
    // UPDATED_AT has the same paired long and Date views as AUTH_TIME, both backed by one claim.
    return getJWTTimeClaim(OpenIdConnectClaimDefinition.UPDATED_AT);
  }

  @Override
  public void setUpdatedAt(final long time) {
    setJWTTimeClaim(OpenIdConnectClaimDefinition.UPDATED_AT, time);
  }

  @Override
  public Date getUpdatedAtDate() {
    return getJWTDateClaim(OpenIdConnectClaimDefinition.UPDATED_AT);
  }

  @Override
  public void setUpdatedAtDate(final Date date) {
    setJWTDateClaim(OpenIdConnectClaimDefinition.UPDATED_AT, date);
  }

  private void addComponent(final Collection<String> list, String component) {
    // Null becomes an empty string so every component keeps its fixed slot in the list built by
    // getArrayOfStringsValue.
    if (component == null) {
      component = "";
    }
    list.add(component);
  }

  @Override
  public Collection<? extends String> getArrayOfStringsValue(final String name) {
    if (StringUtil.isDefined(name)) {
      String value = null;
      // The whole-address name is answered locally: a defined formatted string wins as a
      // one-element result, otherwise the five components are listed. With no address, or an
      // address without components, the lookup falls through to the superclass.
      if (OpenIdConnectDefinitions.CLAIM_ADDRESS.equals(name)) {
        final AddressValue address = getAddress();
        if (address != null) {
          value = address.getFormatted();
          if (StringUtil.isDefined(value)) {
            return Collections.singleton(value);
          }
          if (address.haveAnyComponents()) {
            // The order is fixed as street, locality, region, postal code, country. For example, a
            // street of 1 Main St, no locality or region, postal code 12345 and country US yields
            // [1 Main St, "", "", 12345, US].
            final List<String> result = new ArrayList<>(5);
            addComponent(result, address.getStreetAddress());
            addComponent(result, address.getLocality());
            addComponent(result, address.getRegion());
            addComponent(result, address.getPostalCode());
            addComponent(result, address.getCountry());
            return Collections.unmodifiableCollection(result);
          }
        }
      } else {
        // Component names resolve to one getter each; the empty default leaves value null for any
        // other name.
        switch (name) {
        case CLAIM_ADDRESS_COMPONENT_FORMATTED:
          value = getAddressFormatted();
          break;
        case CLAIM_ADDRESS_COMPONENT_STREET_ADDRESS:
          value = getAddressStreetAddress();
          break;
        case CLAIM_ADDRESS_COMPONENT_LOCALITY:
          value = getAddressLocality();
          break;
        case CLAIM_ADDRESS_COMPONENT_REGION:
          value = getAddressRegion();
          break;
        case CLAIM_ADDRESS_COMPONENT_POSTAL_CODE:
          value = getAddressPostalCode();
          break;
        case CLAIM_ADDRESS_COMPONENT_COUNTRY:
          value = getAddressCountry();
          break;
        default:
        }
        // Only a defined component becomes a singleton; a missing or undefined one, like an
        // unknown name, is looked up by the superclass instead.
        if (StringUtil.isDefined(value)) {
          return Collections.singleton(value);
        }
      }
    }
    // Also reached directly for an undefined name, which skips all local handling.
    return super.getArrayOfStringsValue(name);
  }

  @Override
  public String getValueAsString(final String name) {
    if (StringUtil.isDefined(name)) {
      String value;
      // Unlike getArrayOfStringsValue, the whole-address name never reaches the superclass: the
      // stored formatted string is preferred, then the text that AddressValue.buildFormatted
      // produces, and otherwise null.
      if (OpenIdConnectDefinitions.CLAIM_ADDRESS.equals(name)) {
        final AddressValue address = getAddress();
        if (address != null) {
          value = address.getFormatted();
          if (!StringUtil.isDefined(value)) {
            value = address.buildFormatted();
          }
          if (StringUtil.isDefined(value)) {
            return value;
          }
        }
        return null;
      } else {
        // Component names return their getter's result directly, null included, so unlike the list
        // variant an unset component does not fall back to the superclass.
        switch (name) {
        case CLAIM_ADDRESS_COMPONENT_FORMATTED:
          return getAddressFormatted();
        case CLAIM_ADDRESS_COMPONENT_STREET_ADDRESS:
          return getAddressStreetAddress();
        case CLAIM_ADDRESS_COMPONENT_LOCALITY:
          return getAddressLocality();
        case CLAIM_ADDRESS_COMPONENT_REGION:
          return getAddressRegion();
        case CLAIM_ADDRESS_COMPONENT_POSTAL_CODE:
          return getAddressPostalCode();
        case CLAIM_ADDRESS_COMPONENT_COUNTRY:
          return getAddressCountry();
        default:
        }
      }
    }
    // Reached for undefined names and for names matching neither the address claim nor a
    // component.
    return super.getValueAsString(name);
  }
}
