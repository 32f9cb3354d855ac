/*
 * Holds one signature of a JWS: its header, the cached protected-header encoding and signing
 * input, the signature octets and the signing key, and signs, verifies, parses and serializes
 * them. The caches follow change numbers from the header and from the owning JWS's payload, and
 * are rebuilt when either number moves. Signing needs setSigningParameters first; getSignatureData
 * then builds "protected.payload" and signs it only when no octets are stored. Parsing goes
 * through StandardSerializationHandler, which routes the protected string, the unprotected header
 * object and the signature string to this object. Verification chooses its key through findKey.
 */
package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.exception.PreSerializationValidationException;
import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.jose.HasParseUnprotected;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONHandlerWrapper;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.NullJsonHandler;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jw.JWJsonParserFactory;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;
import java.util.Collection;

/**
 * Abstract superclass for JSON Web Signature signatures for generic JSON Web
 * Signature Types.
 */
public abstract class AbstractJWSignature<H extends JWSHeader>
                                    implements JWSignature<H>, JWSDefinitions {

  /* Owning JWS */
  private final JWS<H,?> m_owner;

  /* This signature's header. */
  private final H m_header;

  /* encoded protected header */
  private String m_protectedHeaderEncoding;
  
  /* change sequence number for header */
  private int m_headerChangeNumber;
  
  /* change sequence number for payload */
  private int m_payloadChangeNumber = Integer.MAX_VALUE;

  /* signature data */
  private byte[] m_signatureOctets;

  /* signature input */
  private String m_signatureInput;

  /* Signing key */
  private Key m_signingKey;

  /**
   * Constructs the instance.
   *
   * @param header the header.
   * @param owner The owning JWS.
   */
  protected AbstractJWSignature(final H header,
                                final JWS<H,?> owner) {
    // Null octets mean the signature is computed on the first getSignatureData call.
    this(header, owner, null);
  }
  
  /**
   * Constructs the instance.
   *
   * @param header the header.
   * @param owner The owning JWS.
   * @param signatureOctets Signature octets
   */
  protected AbstractJWSignature(final H header,
                                final JWS<H,?> owner,
                                final byte[] signatureOctets) {
    m_header = header;
    m_owner = owner;
    m_signatureOctets = signatureOctets;
  }

  /**
   * @return the JWS.
   */
  protected JWS<H,?> getOwner() {
    return m_owner;
  }

  @Override
  public H getHeader() {
    return m_header;
  }

  /**
   * @return the signing key.
   */
  protected Key getSigningKey() {
    return m_signingKey;
  }
  
  /**
   * @return the signature octets, if present
   */
  protected byte[] getSignatureOctets() {
    return m_signatureOctets;
  }
  
  @Override
  public String getProtectedHeaderEncoding() throws IOException {
    // The encoding is rebuilt when none is cached or the header changed since it was made;
    // clearing the signing input makes getSignatureInput use the new encoding.
    if (   !StringUtil.isDefined(m_protectedHeaderEncoding)
        || m_headerChangeNumber != getHeader().getChangeNumber()) {
      m_protectedHeaderEncoding = getHeader().getProtectedEncoding();
      m_headerChangeNumber = getHeader().getChangeNumber();
      m_signatureInput = null;  //  reset input if header has changed
    }
    return m_protectedHeaderEncoding;
  }

  @Override
  public void setProtectedHeaderEncoding(String encoding)
      throws JWValidationException, JSONParseException {
    // The received string itself is kept and later used in the signing input, so data signed
    // elsewhere is verified over its exact original bytes.
    m_protectedHeaderEncoding = encoding;
    m_signatureInput = null;  //  reset input when header changes
    if (StringUtil.isDefined(encoding)) {
      MemoryInputStream is;
      try {
        is = new MemoryInputStream(Base64Url.decode(encoding));
      } catch (IllegalArgumentException e) {
        // Base64Url.decode rejects text whose length mod 4 is 1, for example five characters.
        throw new JWValidationException("Invalid base64-encoded protected header data", e);
      }
      JSONParser parser = JWJsonParserFactory.getInstance().newParser(is, StringUtil.UTF_8);
      // The parse events fill the fields of this signature's header.
      parser.setHandler(getHeader().getHandler());
      try {
        parser.parse();
      } catch (JSONParseException e) {
        // Validation errors raised inside the header handler arrive wrapped in a parse exception;
        // they are unwrapped so callers see the JWValidationException.
        if (e.getCause() instanceof JWValidationException) {
          throw (JWValidationException) e.getCause();
        }
        throw e;
      }
      // Recording the header's current number stops getProtectedHeaderEncoding from replacing the
      // received string with its own re-encoding. An empty encoding skips this, so the next get
      // re-encodes from the header.
      m_headerChangeNumber = getHeader().getChangeNumber();
    }
  }


  @Override
  public byte[] getSignatureData() throws JWValidationException {
    // Stored octets are returned unchanged; signing happens only when none are held.
    if (ArrayUtil.isEmpty(getSignatureOctets())) {
      final String alg = getHeader().getAlgorithm();
      if (!StringUtil.isDefined(alg)) {
        throw new IllegalStateException("No algorithm has been set");
      }
      // Only "none" may sign without a key.
      if (getSigningKey() == null && !"none".equals(alg)) {
        throw new IllegalStateException("No signing key has been set");
      }

      /*
       * Get the signature input
       */
      byte[] sigInputData;
      try {
        // The input holds only base64url characters and '.', so US-ASCII is enough.
        sigInputData = StringUtil.toBytes(getSignatureInput(), StringUtil.US_ASCII);
      } catch (PreSerializationValidationException ve) {
        // A validation error wrapped during header encoding is unwrapped; anything else is
        // reported as an unexpected error.
        if (ve.getCause() instanceof JWValidationException) {
          throw (JWValidationException) ve.getCause();
        }
        throw new JWValidationException("Unexpected error generating signature input", ve);
      } catch (IOException e) {
        throw new JWValidationException("Unexpected error generating signature input", e);
      }

      // Compute the signature if the algorithm is not "none"

      if (!"none".equals(alg)) {
        setSignature(JWA.sign(alg, getSigningKey(), sigInputData));
      } else {
        // "none" produces an empty signature rather than calling JWA.
        setSignature(ByteUtil.EMPTY_ARRAY);
      }
    }
    return getSignatureOctets();
  }
  
  @Override
  public void setSignature(final byte[] signatureData) {
    m_signatureOctets = signatureData;
  }
  
  @Override
  public String getSignatureInput() throws IOException, JWValidationException {
    // The cache is rebuilt when the payload or header change number differs; the payload field
    // starts at Integer.MAX_VALUE so the first call always builds it.
    if (m_signatureInput == null || getOwner().getPayloadChangeNumber() != m_payloadChangeNumber
        || getHeader().getChangeNumber() != m_headerChangeNumber) {
      // The input is the protected encoding, a dot, then the base64url payload; for example
      // encoding "eyJh" with payload bytes 1, 2, 3 gives "eyJh.AQID".
      final StringBuilder sb = new StringBuilder();
      // getProtectedHeaderEncoding runs first and refreshes m_headerChangeNumber, so the header
      // test above passes next time; if it clears m_signatureInput, the value is set again two
      // lines later.
      sb.append(getProtectedHeaderEncoding()).append('.').append(
          Base64Url.encode(getOwner().getRawPayload()));
      m_signatureInput = sb.toString();
      m_payloadChangeNumber = getOwner().getPayloadChangeNumber();
    }
    return m_signatureInput;
  }

  @Override
  public String getEncodedSignatureData() throws JWValidationException {
    // Serializing an unsigned signature signs it here, which needs the algorithm and key to be
    // set.
    if (ArrayUtil.isEmpty(getSignatureOctets())) {
      getSignatureData();
    }
    return Base64Url.encode(getSignatureOctets());
  }


  @Override
  public void setSigningParameters(final String alg,
                                   final Key key)
      throws JWValidationException {
    // Unknown algorithms are rejected before any state changes, so a failed call leaves the header
    // and key as they were.
    if (!JWA.isSignatureAlgorithm(alg) && !"none".equals(alg)) {
      throw new JWSignatureAlgorithmException("Not a signature algorithm: "+alg);
    }
    if (key != null) {
      JWA.validateKey(alg, key);
    } else if (!"none".equals(alg)) {
      throw new JWValidationException("Signing key may not be null");
    }
    getHeader().setAlgorithm(alg);
    m_signingKey = key;
  }

  /**
   * Searches for a verification key.
   *
   * @param keySelector JOSE key selector
   * @param alg signing algorithm
   *
   * @return key if found or null
   */
  protected Key findKey(final JOSEKeySelector keySelector, final String alg) {
    // RSA and EC algorithms take public keys; every other algorithm is looked up as a symmetric
    // key.
    final boolean asymmetric = JWA.isRSAAlgorithm(alg) ||
        JWA.isECAlgorithm(alg);
    Key verifyKey = null;

    // Check if the signature header specifies a key id

    final String kid = getHeader().getKeyId();
    if (StringUtil.isDefined(kid)) {
      // A key id is tried first; a null result falls through to the other sources.
      verifyKey = asymmetric ? keySelector.getPublicKey(alg, kid)
          : keySelector.getSymmetricKey(alg, kid);
      if (verifyKey != null) {
        return verifyKey;
      }
    }

    // Symmetric algorithms use only the key id and the algorithm alone; thumbprints, certificate
    // chain and JWK are not consulted.
    if (!asymmetric) {
      return keySelector.getSymmetricKey(alg);
    }

    // Try X509 certificates

    // Try x509 thumbprints (SHA-1 and SHA-256)
    //
    byte[] x5t = getHeader().getX509SHA1Thumbprint();
    // The SHA-256 thumbprint is used only when no SHA-1 thumbprint is present.
    if (x5t == null) {
      x5t = getHeader().getX509SHA256Thumbprint();
    }
    
    if (x5t != null) {
      verifyKey = keySelector.getPublicKey(alg, x5t);
      if (verifyKey != null) {
        return verifyKey;
      }
    }

    // Try x5c chain
    if (!getHeader().getX509CertChain().isEmpty()) {
      // Only the first certificate of the chain is passed to the selector.
      verifyKey = keySelector.getPublicKey(alg, 
                            CollectionUtil.getFirst(getHeader().getX509CertChain()));
      if (verifyKey != null) {
        return verifyKey;
      }
    }

    // Check for JWK

    if (getHeader().getJWK() != null && 
        getHeader().getJWK().getKey() instanceof PublicKey) {
      // The embedded JWK counts only if it holds a public key, and the selector may still decline
      // it by returning null.
      verifyKey = keySelector.getPublicKey(alg, (PublicKey)getHeader().getJWK().getKey());
      if (verifyKey != null) {
        return verifyKey;
      }
    }

    // Try to find a key based on the algorithm only

    return keySelector.getPublicKey(alg);
  }

  @Override
  public void verify(final JOSEAlgValidator algValidator,
                     final JOSEKeySelector keySelector)
      throws JWSignatureValidationException, JWValidationException {

    // Check that the payload is set.

    if (getOwner().getRawPayload() == null) {
      // The signing input includes the payload, so verification cannot proceed without one.
      throw new IllegalStateException("No payload");
    }

    // Check that the algorithm is specified

    final String algorithm = getHeader().getAlgorithm();
    if (!StringUtil.isDefined(algorithm)) {
      throw new JWSignatureAlgorithmException("No algorithm is specified.");
    }
    
    //  Check that the algorithm is for signing or HMAC

    if (!JWA.isSignatureAlgorithm(algorithm) && !"none".equals(algorithm)) {
      throw new JWSignatureAlgorithmException("Algorithm '" + algorithm +
                                              "' is not a digital signature or HMAC  algorithm");
    }
    // The caller's validator runs before any key lookup, so "none" or any other algorithm passes
    // only if the caller allows it.
    if (!algValidator.validateAlgorithm(algorithm)) {
      throw new JWSignatureAlgorithmException("Algorithm '" + algorithm +
                                              "' is not an expected algorithm");
    }

    if (!"none".equals(algorithm)) {
      
      //  Check that there is signature data
    
      if (ArrayUtil.isEmpty(getSignatureOctets())) {
        // Missing octets are a usage error, not a failed verification.
        throw new IllegalStateException("No signature");
      }
  
      //  Get the verification key and algorithm
  
      final Key key = findKey(keySelector, algorithm);
      if (key == null) {
        // No key from any source ends verification with a distinct no-key exception.
        throw new JWSignatureNoKeyException(algorithm);
      }
  
      //  Get the data that was signed
  
      byte[] signed;
      try {
        // The input is rebuilt from the current header encoding and payload; an I/O failure is
        // reported as an invalid signature.
        signed = StringUtil.toBytes(getSignatureInput(), StringUtil.US_ASCII);
      } catch (IOException e) {
        throw new JWSignatureInvalidException();
      }
      
  
      // Now validate the signature
      
      JWA.verify(algorithm, key, signed, getSignatureOctets());
    } else {
      // With "none" the signature must be empty; any octets are rejected.
      if (!ArrayUtil.isEmpty(getSignatureOctets())) {
        throw new IllegalStateException("Signature value with alg \"none\"");
      }
    }
  }

  @Override
  public void validate() throws JWValidationException {
    // The header is checked first; then a missing signature is an error unless the algorithm is
    // "none".
    getHeader().validate();
    if (ArrayUtil.isEmpty(getSignatureOctets())) {
      if (!"none".equals(getHeader().getAlgorithm())) {
        throw new JWValidationException("Missing signature");
      }
    }
  }
  
  @Override
  public void toJson(final JSONHandler s)
      throws IOException {
    //  Validate this signature pre-serialization unless the owning JWS
    //  has validation disabled
    if (   !( getOwner() instanceof AbstractJWS )
           || ((AbstractJWS<?,?,?>)getOwner()).isValidate()) {
      
      // Validation is skipped only when the owner is an AbstractJWS with validation turned off;
      // any other owner is always validated.
      try {
        validate();
      } catch (JWValidationException e) {
        throw new PreSerializationValidationException(e);
      }
    }

    //  Serialize the header
    //
    
    getHeader().toJson(s);
    
    //  Serialize the signature
    //
    
    try {
      // The checked exception from signing is wrapped so it fits the handler's IOException
      // contract.
      s.name(FIELD_SIGNATURE).stringValue(getEncodedSignatureData());
    } catch (JWValidationException e) {
      throw new IOException(e);
    }
  }
  
  @Override
  public JSONHandler getHandler(final JSONHandler delegate) {
    // Without a delegate, events this handler does not consume are discarded.
    return new StandardSerializationHandler(delegate == null ? NullJsonHandler.INSTANCE : delegate);
  }
  
  /** Fields of interest */
  private static final Collection<? extends String> SIGNATURE_FIELDS =
      CollectionUtil.finalHashSet(new String[] {"protected", "header", "signature"});

  /**
   * Handler for standard well-formed JWS JSON serialization.
   */
  protected class StandardSerializationHandler
                              extends JSONHandlerWrapper {
    /* Depth */
    private int m_level = 0;

    /* Field name */
    private String m_valueName;

    /**
     * Constructs the instance.
     * 
     * @param delegate the delegate.
     */
    protected StandardSerializationHandler(final JSONHandler delegate) {
      super(delegate);
    }

    @Override
    public JSONHandler startObject() throws IOException {
      m_level++;
      // m_level is the object depth: 1 is the signature object, 2 an object nested in one of its
      // fields.
      if (m_level == 2) {
        if ("header".equals(m_valueName)) {
          final JSONHandler header = getHeader().getHandler();
          if (header instanceof HasParseUnprotected) {
            ((HasParseUnprotected)header).setUnprotected();
          }
          // The header object's events go to the header handler marked unprotected, so its fields
          // load into the header rather than the delegate.
          pushDelegate(header);
        }
      }
      super.startObject();
      return this;
    }
    
    @Override
    public JSONHandler endObject()
        throws IOException {
      m_level--;
      super.endObject();
      if (m_level ==1 && "header".equals(m_valueName)) {
        // After the header object closes, the delegate is restored and the header number is
        // recorded, so the cached protected encoding is not rebuilt because of the merged
        // unprotected fields.
        popDelegate();
        m_headerChangeNumber = getHeader().getChangeNumber();
        m_valueName = null;
      }
      return this;
    }
    
    @Override
    public JSONHandler name(final String name) throws IOException {
      // Top-level protected, header and signature names are held and not passed to the delegate;
      // all other names pass through.
      if (m_level == 1 && SIGNATURE_FIELDS.contains(name)) {
        m_valueName = name;
      } else {
        super.name(name);
      }
      return this;
    }

    @Override
    public JSONHandler stringValue(final String value) throws IOException {
      if (m_level == 1) {
        
        if ("protected".equals(m_valueName)) {
          try {
            // The protected string is decoded and parsed into the header; both checked failures
            // become a ParsingValidationException.
            setProtectedHeaderEncoding(value);
          } catch (JSONParseException | JWValidationException e) {
            throw new ParsingValidationException(e);
          }
        } else if (FIELD_SIGNATURE.equals(m_valueName)) {
          try {
            // Bad base64url is reported as an invalid value for the signature field.
            setSignature(Base64Url.decode(value));
          } catch (IllegalArgumentException e) {
            throw new ParsingValidationException(new JWInvalidFieldValueException(FIELD_SIGNATURE, 
                                                 "Invalid base64url data: "+value , e));
          }
        } else {          
          super.stringValue(value);
        }
        // The held name applies to one value only.
        m_valueName = null;
      } else {        
        super.stringValue(value);
      }
      return this;
    }
  }

}
