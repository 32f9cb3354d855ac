package internal.atlaslite.jcce.oauth2.discovery;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;
import internal.atlaslite.jcce.jw.JWJsonParserFactory;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.logging.NullCommonLogger;
import internal.atlaslite.jcce.net.HttpException;
import internal.atlaslite.jcce.net.JsonRequest;
import internal.atlaslite.jcce.net.content.JsonContentReader;
import internal.atlaslite.jcce.net.content.JsonLoggingContentFormatter;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.uri.UriDeconstructor;
import internal.atlaslite.jcce.util.HttpUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * Base for factories that build OAuth 2.0 provider metadata, either empty, copied, parsed from
 * JSON or fetched from the provider. F is the concrete factory type, so every setter can return it
 * for chaining.
 */
public abstract class OAuth2ProviderMetadataFactoryBase
<T extends OAuth2ProviderMetadataBase<?>,
 F extends OAuth2ProviderMetadataFactoryBase<T, F>>
{
  private final CommonLogger    m_logger;
  private final boolean         m_immutable;
  /**
   * Both validation flags default to true; turning them off leaves checking of the returned
   * metadata to the caller.
   */
  private boolean               m_validate   = true;
  private boolean               m_validateIssuer   = true;
  private JSONParserFactory     m_parserFactory;
  private LocationOrder         m_locationOrder = LocationOrder.RFC_8414_THEN_LEGACY;
  private SSLSocketFactory      m_socketFactory;
  private HostnameVerifier      m_hostnameVerifier;
  
  /**
   * Constructs a new object without a logger. This is equivalent to
   * {@code OAuth2ProviderMetadataFactoryBase(immutable, null)}.
   * @param immutable Specifies whether or not this instance is immutable. An immutable
   * instance may not be modified after it has been fully configured.
   */
  protected OAuth2ProviderMetadataFactoryBase(boolean immutable)
  {
    this(immutable, null);
  }
  /**
   * Constructs a new object using the specified logger. 
   * @param immutable Specifies whether or not this instance is immutable. An immutable
   * instance may not be modified after it has been fully configured.
   * @param logger The logger to use. This argument may be {@code null}, which
   * implies the use of a {@link NullCommonLogger}.
   */
  protected OAuth2ProviderMetadataFactoryBase(boolean immutable, CommonLogger logger)
  {
    // This must run before m_immutable is assigned: checkMutable() still reads false here, so even
    // an immutable instance gets its default parser factory.
    setParserFactory(null);   // To set to default as needed.
    m_immutable = immutable;
    m_logger = (logger != null)
             ? logger
             : NullCommonLogger.INSTANCE;
  }

  /**
   * Throws an {@link UnsupportedOperationException} if this instance is immutable.
   * Subclasses should call this from the setter methods of any properties.
   * @throws UnsupportedOperationException Thrown to indicate that this instance
   * is immutable.
   */
  protected void checkMutable()
  {
    // Every setter calls this first, so an immutable factory rejects changes before any field is
    // touched.
    if (isImmutable())
    {
      throw new UnsupportedOperationException("Factory instance is immutable");
    }
  }
  /**
   * Gets the logger for this instance.
   * @return A {@link CommonLogger}. This may be a {@link NullCommonLogger}
   * if no actual logger was specified.
   */
  protected CommonLogger getLogger()
  {
    return m_logger;
  }
  /**
   * Specifies whether or not this instance is immutable. An immutable
   * instance may not be modified after it has been fully configured.
   * @return {@code true} if the instance is immutable; {@code false} if it may 
   * be modified.
   */
  public boolean isImmutable()
  {
    return m_immutable;
  }
  /**
   * Specifies whether or not to validate OAuth 2.0 provider metadata. The default
   * is {@code true}.<p>
   * Specifying {@code true} will cause the {@link OAuth2ProviderMetadataBase#validate()}
   * method to be invoked on a newly created metadata instance before it is 
   * returned to the caller. If no metadata is created, or an exception is
   * throw, this setting has no effect.
   * @return {@code true} if the metadata for this instance should be validated;
   * {@code false} if not.
   * @see #isValidateIssuer()
   * @see #setValidate(boolean)
   */
  public boolean isValidate()
  {
    return m_validate;
  }
  /**
   * Sets a value indicating whether or not OAuth 2.0 provider metadata for
   * this instance should be validated.
   * @param newValue {@code true} if the metadata for this instance should be
   * validated; {@code false} if not.
   * @return A reference to this object.
   * @throws UnsupportedOperationException Thrown to indicate that this instance
   * is immutable.
   * @see #isValidate()
   * @see #isValidateIssuer()
   * @see #setValidateIssuer(boolean)
   */
  @SuppressWarnings("unchecked")
  public F setValidate(boolean newValue)
  throws UnsupportedOperationException
  {
    checkMutable();
    m_validate = newValue;
    return (F)this;
  }
  /**
   * Specifies whether or not to verify that the OIDC provider URI
   * matches the {@code "issuer"} value in the received metadata. The default
   * is {@code true}.
   * @return {@code true} if the metadata for this instance should be validated;
   * {@code false} if not.
   * @see #isValidate()
   * @see #setValidateIssuer(boolean)
   */
  public boolean isValidateIssuer()
  {
    return m_validateIssuer;
  }
  /**
   * Sets a value indicating whether or not the we should check to see
   * that the OIDC provider URI matches the {@code "issuer"} value in the
   * received metadata.
   * @param newValue {@code true} if the metadata for this instance should be
   * validated; {@code false} if not.
   * @return A reference to this object.
   * @throws UnsupportedOperationException Thrown to indicate that this instance
   * is immutable.
   * @see #isValidate()
   * @see #isValidateIssuer()
   * @see #setValidate(boolean)
   */
  @SuppressWarnings("unchecked")
  public F setValidateIssuer(boolean newValue)
  throws UnsupportedOperationException
  {
    checkMutable();
    m_validateIssuer = newValue;
    return (F)this;
  }
  /**
   * Gets the relative order of attempts to locate provider metadata using the 
   * legacy base OIDC location and the RFC-8414-type location.
   * @return The {@code LocationOrder} value, only used when performing the
   * {@link #newInstanceFromProvider(String)} method. Defaults to 
   * {@link LocationOrder#RFC_8414_THEN_LEGACY}.
   * @see #setLocationOrder(LocationOrder)
   */
  public LocationOrder getLocationOrder()
  {
    return m_locationOrder;
  }
  /**
   * Sets the relative order of attempts to locate provider metadata using the 
   * legacy OIDC location and the RFC-8414-type location.
   * @return A reference to this object.
   * @param newOrder The new order to set. If this value is {@code null}, defaults
   * to {@link LocationOrder#RFC_8414_THEN_LEGACY}.
   * @throws UnsupportedOperationException Thrown to indicate that this instance
   * is immutable.
   * @see #getLocationOrder()
   */
  @SuppressWarnings("unchecked")
  public F setLocationOrder(LocationOrder newOrder)
  throws UnsupportedOperationException
  {
    checkMutable();
    // A null order falls back to the default order, so the field is never null and the switch in
    // newInstanceFromProvider always has a value.
    m_locationOrder = (newOrder != null)
                    ? newOrder
                    : LocationOrder.RFC_8414_THEN_LEGACY;
    return (F)this;
  }
  /**
   * Gets the JSON parser factory to use to parse OAuth 2.0 provider metadata.
   * @return The {@link JSONParserFactory} to use. If no factory was set, this
   * is the default parser factory.
   */
  public JSONParserFactory getParserFactory()
  {
    return m_parserFactory;
  }
  /**
   * Sets the JSON parser factory to use to parse OAuth 2.0 provider metadata.
   * @param factory The factory to set. May be {@code null}, which indicates to 
   * use the default parser factory when deserializing a set of claims.
   * @return A reference to this object.
   * @throws UnsupportedOperationException Thrown to indicate that this instance
   * is immutable.
   */
  @SuppressWarnings("unchecked")
  public F setParserFactory(JSONParserFactory factory)
  throws UnsupportedOperationException
  {
    checkMutable();
    // A null factory is replaced here, so getParserFactory() never returns null and
    // newInstance(String, Reader) can call it without a check.
    if (factory == null)
    {
      factory = JWJsonParserFactory.getInstance();
    }
    m_parserFactory = factory;
    return (F)this;
  }
  /**
   * Gets the SSL socket factory to use for HTTPS connections to the 
   * OAuth/OIDC service.
   * @return Either a customized {@link SSLSocketFactory} or {@code null}. A
   * value of {@code null} indicates to use whatever default socket factory
   * is in effect at the time.
   */
  public SSLSocketFactory getSocketFactory()
  {
    return m_socketFactory;
  }
  /**
   * Sets the SSL socket factory to use for HTTPS connections to the 
   * OAuth/OIDC service.
   * @param newFactory Either a customized {@link SSLSocketFactory} or {@code null}. A
   * value of {@code null} indicates to use whatever default socket factory
   * is in effect at the time.
   * @return A reference to this object.
   * @throws UnsupportedOperationException Thrown to indicate that this instance
   * is immutable.
   */
  @SuppressWarnings("unchecked")
  public F setSocketFactory(SSLSocketFactory newFactory)
  throws UnsupportedOperationException
  {
    checkMutable();
    m_socketFactory = newFactory;
    return (F)this;
  }
  /**
   * Gets the hostname verifier to use for HTTPS connections to the 
   * OAuth/OIDC service.
   * @return Either a customized {@link HostnameVerifier} or {@code null}. A
   * value of {@code null} indicates to use whatever default verifier
   * is in effect at the time.
   */
  public HostnameVerifier getHostnameVerifier()
  {
    return m_hostnameVerifier;
  }
  /**
   * Sets the hostname verifier to use for HTTPS connections to the 
   * OAuth/OIDC service.
   * @param newVerifier Either a customized {@link HostnameVerifier} or {@code null}. A
   * value of {@code null} indicates to use whatever default verifier
   * is in effect at the time.
   * @return A reference to this object.
   * @throws UnsupportedOperationException Thrown to indicate that this instance
   * is immutable.
   */
  @SuppressWarnings("unchecked")
  public F setHostnameVerifier(HostnameVerifier newVerifier)
  throws UnsupportedOperationException
  {
    checkMutable();
    m_hostnameVerifier = newVerifier;
    return (F)this;
  }

// Operations
  /**
   * Creates a new metadata instance for the specified OIDC provider.
   * @param oidcProviderUrl The URL associated with the OAuth/OIDC service
   * provider.
   * @return A new, empty instance of an {@link OAuth2ProviderMetadataBase}
   * subclass for the associated OIDC provider.
   */
  public abstract T newInstance(String oidcProviderUrl);
  /**
   * Creates a copy of the given metadata instance. Note that the copy is 
   * functionally equivalent to the previous object, but will probably not
   * equal the previous object by value (via {@code equals()}).
   * @param source The source metadata instance to copy.
   * @return A copy of the source instance.
   */
  public abstract T copyInstance(T source);

  /**
   * Creates a new metadata instance by contacting the OAuth/OIDC provider
   * at the specified URL, assuming no metadata URL is specified. This method is
   * functionally equivalent to 
   * {@code newInstanceFromProvider(providerOrigin, null)}.
   * @param providerOrigin The origin (scheme and host) URI associated with the 
   * OIDC provider. May not be {@code null} or undefined.
   * @return The new metadata instance. If validation has been disabled, the 
   * caller should explicitly call {@link OAuth2ProviderMetadataBase#validate()}
   * to ensure its correctness.
   * @throws MalformedURLException Thrown if the specified URL is invalid in any 
   * way.
   * @throws IOException Thrown to indicate an I/O error occurred while 
   * contacting the OAuth/OIDC provider.
   * @throws HttpException Thrown to indicate a malformed request or an HTTP
   * or low-level protocol error occurred.
   * @throws WrongIssuerException Thrown if the instance was created but issuer
   * validation failed. The exception message contains the expected and
   * received issuers.
   * @see #newInstanceFromProvider(String, String)
   */
  public T newInstanceFromProvider(String providerOrigin)
  throws MalformedURLException,
         IOException,
         HttpException,
         ProviderMetadataValidationException
  {
    return this.newInstanceFromProvider(providerOrigin, null);
  }
  /**
   * Creates a new metadata instance by contacting the OAuth/OIDC provider
   * at the specified URI and using the specified metadata URI, performing its 
   * processing.
   * @param providerOrigin The origin (scheme and host) URL, including supported 
   * context path, associated with the OAuth/OIDC provider. May not be 
   * {@code null} or undefined.
   * @param metadataUrl Either a URL (as a string) to use to locate the OAuth/OIDC provider's 
   * metadata or {@code null}. If this value is not {@code null}, this string 
   * is interpreted as a URL (optionally including the port).
   * @return The new metadata instance. If validation has been disabled, the 
   * caller should explicitly call {@link OAuth2ProviderMetadataBase#validate()}
   * to ensure its correctness.
   * @throws MalformedURLException Thrown if the specified URL is invalid in any 
   * way.
   * @throws IOException Thrown to indicate an I/O error occurred while 
   * contacting the OAuth/OIDC provider.
   * @throws HttpException Thrown to indicate a malformed request or an HTTP
   * or low-level protocol error occurred.
   * @throws WrongIssuerException Thrown if the instance was created but issuer
   * validation failed. The exception message contains the expected and
   * received issuers.
   * @see #newInstanceFromProvider(String)
   */
  public T newInstanceFromProvider
  (String providerOrigin,
   String metadataUrl)
  throws MalformedURLException,
         IOException,
         HttpException,
         ProviderMetadataValidationException
  {
    Collection<LocationBuilder> builders;
    // With no explicit metadata URL, one or two candidate locations are built from the origin, in
    // the configured order. A defined URL replaces them all.
    if (!StringUtil.isDefined(metadataUrl))
    {
      builders = new ArrayList<>(2);
      switch (getLocationOrder())
      {
      case LEGACY_ONLY:
        builders.add(new LegacyLocationBuilder(providerOrigin));
        break;
        
      case RFC_8414_ONLY:
        builders.add(new Rfc8414LocationBuilder(providerOrigin));
        break;
        
      case LEGACY_THEN_RFC_8414:
        builders.add(new LegacyLocationBuilder(providerOrigin));
        builders.add(new Rfc8414LocationBuilder(providerOrigin));
        break;
        
      case RFC_8414_THEN_LEGACY:
      // An unknown order value falls through to the default order, so the list always ends up with
      // at least one candidate.
      default:
        builders.add(new Rfc8414LocationBuilder(providerOrigin));
        builders.add(new LegacyLocationBuilder(providerOrigin));
      }
    }
    else
    {   // Bizarre force fit
      // A single explicit URL is wrapped as a one-element collection so that the retry loop below
      // can handle both cases the same way.
      builders = Collections.singleton(new SpecifiedLocationBuilder(metadataUrl));
    }
    
    T result = null;
    Iterator<LocationBuilder> iter = builders.iterator();
    try (LogMessageBuilder logBuilder = new LogMessageBuilder(Level.FINER, Level.FINEST, getLogger()))
    {
      StringUtil.labelTerse(logBuilder, "Requesting OAuth/OpenID Connect provider configuration", 0);
      JsonLoggingContentFormatter formatter = null;
      // The formatter is built only when verbose logging is on. In debug mode it also indents the
      // JSON it logs, so the extra work is skipped otherwise.
      if (logBuilder.isLoggableVerbose())
      {
        formatter = new JsonLoggingContentFormatter();
        if (logBuilder.isDebugMode())
        {
          formatter.setIndent(true);
          formatter.setWhitespace("  ");
        }
      }
      JsonContentReader<T> reader = new JsonContentReader<>(this.newInstance(providerOrigin));
      if (formatter != null)
      {
        reader.setFormatter(formatter);
      }
      // Candidates are tried in order until one returns metadata. A failure moves on to the next
      // candidate; only the failure of the last one reaches the caller.
      while ((result == null)
          && (iter.hasNext()))
      {
        try
        {
          JsonRequest<T, HttpException> req = new JsonRequest<>
                                   (HttpUtil.HttpMethod.GET,
                                    iter.next().getLocation(),
                                    reader,
                                    null,
                                    this.getSocketFactory(),
                                    this.getHostnameVerifier());
          req.setLogMessageBuilder(logBuilder);
          req.setLogIndentLevel(1);
          result = req.issue();
        }
        catch (IOException | HttpException e)
        {
          // Errors from earlier candidates are dropped without being rethrown. When every
          // candidate fails, the caller sees only the last exception.
          if (!iter.hasNext())
          {
            throw e;
          }
        }
      }
    }
    // These checks run after the log builder has been closed, so validation failures are not part
    // of the request log.
    if (isValidate())
    {
      result.validate();
    }
    // The issuer check is controlled separately from isValidate(). It compares the origin string
    // exactly as the caller passed it.
    if (isValidateIssuer())
    {
      this.validateIssuer(providerOrigin, result);
    }
    return result;
  }
  
  /**
   * Creates a new metadata instance using the specified JSON-formatted payload.
   * If validation is enabled, the metadata will be validated before being 
   * returned to the caller. If no metadata is created, validation is disabled,
   * or an exception is thrown, the issuer is not validated.
   * @param providerOrigin The provider origin associated with the request. May
   * not be {@code null} or empty.
   * @param jsonData The JSON-formatted data to parse. If this data is not valid 
   * JSON, a {@link JSONParseException} will be thrown.
   * @return The new metadata instance, if there were no errors during parsing.
   * If validation has been disabled, the caller should explicitly call 
   * {@link OAuth2ProviderMetadataBase#validate()}
   * to ensure its correctness.
   * @throws JSONParseException Thrown to indicate an error occurred during 
   * parsing the specified data. If the JSON is invalid in and of itself,
   * this will be raised by the factory's {@link JSONParserFactory}.
   * @throws ProviderMetadataValidationException Thrown to indicate an error
   * occurred validating the metadata. If the error concerns the 
   * {@code "issuer"} claim associated with the data, the exception metadata
   * contains the expected and actual values.
   * @see #newInstance(String, Reader)
   * @see #newInstance(String, InputStream, Charset)
   * @see #setParserFactory(JSONParserFactory)
   */
  public T newInstance(String providerOrigin, String jsonData)
  throws JSONParseException,
         ProviderMetadataValidationException
  {
    StringReader reader = new StringReader(jsonData);
    return this.newInstance(providerOrigin, reader);
  }
  /**
   * Creates a new metadata instance using the specified input stream and using
   * the default character encoding (UTF-8). If validation is enabled, the metadata 
   * will be validated before being returned to the caller. If no metadata is 
   * created, validation is disabled, or an exception is thrown, the issuer is 
   * not validated. 
   * <p>
   * This method is equivalent to {@code newInstance(providerOrigin, inStream, null)}.
   * @param providerOrigin The provider origin associated with the request. May
   * not be {@code null} or empty.
   * @param inStream The input stream for the data to parse. If the data is not valid 
   * JSON, a {@link JSONParseException} will be thrown.
   * @return The new metadata instance, if there were no errors during parsing.
   * If validation has been disabled, the caller should explicitly call 
   * {@link OAuth2ProviderMetadataBase#validate()}
   * to ensure its correctness.
   * @throws JSONParseException Thrown to indicate an error occurred during 
   * parsing the specified data. If the JSON is invalid in and of itself,
   * this will be raised by the factory's {@link JSONParserFactory}.
   * @throws ProviderMetadataValidationException Thrown to indicate an error
   * occurred validating the metadata. If the error concerns the 
   * {@code "issuer"} claim associated with the data, the exception metadata
   * contains the expected and actual values.
   * @see #newInstance(String, String)
   * @see #newInstance(String, Reader)
   * @see #setParserFactory(JSONParserFactory)
   */
  public T newInstance(String providerOrigin, InputStream inStream)
  throws JSONParseException,
         ProviderMetadataValidationException
  {
    return this.newInstance(providerOrigin, inStream, null);
  }
  /**
   * Creates a new metadata instance using the specified input stream and 
   * character encoding. If validation is enabled, the metadata will be 
   * validated before being returned to the caller. If no metadata is created, 
   * validation is disabled, or an exception is thrown, the issuer is not 
   * validated.
   * @param providerOrigin The provider origin associated with the request. May
   * not be {@code null} or empty.
   * @param inStream The input stream for the data to parse. If the data is not valid 
   * JSON, a {@link JSONParseException} will be thrown.
   * @param charset The character encoding to use for the input data. If this value 
   * is {@code null}, defaults to UTF-8.
   * @return The new metadata instance, if there were no errors during parsing.
   * If validation has been disabled, the caller should explicitly call 
   * {@link OAuth2ProviderMetadataBase#validate()}
   * to ensure its correctness.
   * @throws JSONParseException Thrown to indicate an error occurred during 
   * parsing the specified data. If the JSON is invalid in and of itself,
   * this will be raised by the factory's {@link JSONParserFactory}.
   * @throws ProviderMetadataValidationException Thrown to indicate an error
   * occurred validating the metadata. If the error concerns the 
   * {@code "issuer"} claim associated with the data, the exception metadata
   * contains the expected and actual values.
   * @see #newInstance(String, String)
   * @see #setParserFactory(JSONParserFactory)
   */
  public T newInstance
  (String providerOrigin,
   InputStream inStream,
   Charset charset)
  throws JSONParseException,
         ProviderMetadataValidationException
  {
    // With a null charset the stream is decoded as UTF-8. The reader wraps the caller's stream and
    // is not closed here.
    InputStreamReader reader = new InputStreamReader
                                   (inStream, (charset != null) ? charset : StringUtil.UTF_8);
    return this.newInstance(providerOrigin, reader);
  }
  /**
   * Creates a new metadata instance using the specified character input stream. 
   * This method is useful for large input objects.
   * @param reader The character input stream to use for the data.
   * @param providerOrigin The provider origin associated with the request. May
   * not be {@code null} or empty.
   * @return The new metadata instance, if there were no errors during parsing.
   * If validation has been disabled, the caller should explicitly call 
   * {@link OAuth2ProviderMetadataBase#validate()}
   * to ensure its correctness.
   * @throws JSONParseException Thrown to indicate an error occurred during 
   * parsing the specified data. If the JSON is invalid in and of itself,
   * this will be raised by the factory's {@link JSONParserFactory}.
   * @throws ProviderMetadataValidationException Thrown to indicate an error
   * occurred validating the metadata. If the error concerns the 
   * {@code "issuer"} claim associated with the data, the exception metadata
   * contains the expected and actual values.
   * @see #newInstance(String, String)
   * @see #setParserFactory(JSONParserFactory)
   */
  public T newInstance(String providerOrigin, Reader reader)
  throws JSONParseException,
         ProviderMetadataValidationException
  {
    // The handler of a fresh empty instance receives the parse events, so the fields are filled
    // while the JSON is read.
    JSONParser p = getParserFactory().newParser(reader);
    T result = this.newInstance(providerOrigin);
    p.setHandler(result.getHandler());
    p.parse();
    // On this path the issuer is checked only when isValidate() is true. The separate issuer flag
    // is not read here.
    if (isValidate())
    {
      result.validate();
      this.validateIssuer(providerOrigin, result);
    }
    return result;
  }
  /**
   * Gets the URL path segment for the service.
   * @return The URL path segment. Note that there are <i>no</i> forward slash
   * characters embedded in this string.
   */
  public abstract String getUrlPathSegment();
  
  /**
   * Determines if the specified provided origin is identical to that contained in 
   * the value of the {@code "issuer"} field. If not, an {@link WrongIssuerException} 
   * is thrown.
   * @param expectedIssuer The expected value of the {@code "issuer"} claim.
   * @param metadata The metadata to check.
   * @throws WrongIssuerException Thrown if the specified objects do not match.
   */
  private void validateIssuer (String expectedIssuer, T metadata)
  throws WrongIssuerException
  {
    // A null or empty expected issuer is treated as a caller error rather than a mismatch, which
    // is why it raises IllegalArgumentException.
    if (!StringUtil.isDefined(expectedIssuer))
    {
      throw new IllegalArgumentException("Expected issuer may not be null or empty");
    }
    if (!expectedIssuer.equals(metadata.getIssuer()))
    {
      throw new WrongIssuerException(expectedIssuer, metadata.getIssuer());
    }
  }

// Inner Classes
  public enum LocationOrder
  implements XMLEnum<LocationOrder>
  {
    /** 
     * Indicates to attempt a search using the RFC 8414-compliant path first and
     * fall back to the legacy location. This value is the default and
     * should be used in the absence of any compelling, local requirement to the
     * contrary.
     */
    RFC_8414_THEN_LEGACY("RFC-8414-then-legacy"),
    /** Indicates to attempt a search using the legacy path first and
     * fall back to the RFC 8414-compliant location. 
     */
    LEGACY_THEN_RFC_8414("legacy-then-RFC-8414"),
    /** Indicates to use only the RFC 8414-compliant path. */
    RFC_8414_ONLY("RFC-8414-only"),
    /** Indicates to use only the legacy path. */
    LEGACY_ONLY("legacy-only"),
    ;

  // Fields
    private final String    m_xml;

  // Constructor
    private LocationOrder (String xml)
    {
      m_xml = xml;
    }

  // Operations
    @Override
    public LocationOrder fromXml(String xml)
    {
      return XMLEnumImpl.fromXml(xml, this);
    }
    @Override
    public String toXml()
    {
      return m_xml;
    }
    @Override
    public LocationOrder[] enumValues()
    {
      return this.values();
    }
    
  }
  
  /**
   * Parses the issuer URI once so that subclasses can rebuild a discovery location from its
   * scheme, host, port and path.
   */
  private abstract class LocationBuilder
  {
  // Fields
    private final GenericURI    m_parsedIssuer;
  
  // Constructor
    protected LocationBuilder (String issuerUri)
    {
      m_parsedIssuer = new GenericURI (issuerUri);
    }

  // Accessors
    protected UriDeconstructor getParsedIssuer()
    {
      return m_parsedIssuer;
    }
    
  // Operations
    public abstract String getLocation();
  }
  
  /**
   * Returns the caller's URL unchanged. Passing it to the superclass constructor still parses it
   * as a URI.
   */
  private class SpecifiedLocationBuilder
  extends LocationBuilder
  {
  // Field
    private final String m_url;
    
  // Constructor
    SpecifiedLocationBuilder (String url)
    {
      super (url);
      m_url = url;
    }

  // Operations
    public String getLocation()
    {
      return m_url;
    }
    
  }
  
  private class LegacyLocationBuilder
  extends LocationBuilder
  {
  // Constructor
    LegacyLocationBuilder (String issuerUri)
    {
      super (issuerUri);
    }
  // Operations
    public String getLocation()
    {
      // http://localhost:8081/[auth-service]/.well-known/openid-configuration
      GenericURI result = new GenericURI();
      result.setScheme(this.getParsedIssuer().getScheme())
            .setHost(this.getParsedIssuer().getHost())
            .setPort(this.getParsedIssuer().getPort());
      result.appendPath(this.getParsedIssuer().getPathComponents());
      result.appendPathComponent(WELL_KNOWN_COMPONENT);
      result.appendPathComponent(OAuth2ProviderMetadataFactoryBase.this.getUrlPathSegment());
      return result.toString();
    }
  }
  
  private class Rfc8414LocationBuilder
  extends LocationBuilder
  {
  // Constructor
    Rfc8414LocationBuilder (String issuerUri)
    {
      super (issuerUri);
    }
  // Operations
    public String getLocation()
    {
      // http://localhost:8081/.well-known/openid-configuration/[auth-service]
      GenericURI result = new GenericURI();
      result.setScheme(this.getParsedIssuer().getScheme())
            .setHost(this.getParsedIssuer().getHost())
            .setPort(this.getParsedIssuer().getPort());
      result.appendPathComponent(WELL_KNOWN_COMPONENT);
      result.appendPathComponent(OAuth2ProviderMetadataFactoryBase.this.getUrlPathSegment());
      result.appendPath(this.getParsedIssuer().getPathComponents());
      return result.toString();
    }
  }

// Class Constants
  private static final  String  WELL_KNOWN_COMPONENT = ".well-known";
}  // End class OAuth2ProviderMetadataFactoryBase
