/*
 * Creates JWKeySet instances from JSON text, byte or character streams, an HTTP GET to a key set
 * URL, or a Java KeyStore, and writes sets back out as JSON. Parsing installs the set's own JSON
 * handler on a parser from the configured parser factory. When validation is on, the finished set
 * is then validated against the trust store held by this factory. Settings change through chained
 * setters. The shared instance from getInstance is immutable, so its setters throw, while
 * getNewInstance returns a mutable factory with an optional logger.
 */
package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.collections.DeuceSet;
import internal.atlaslite.jcce.exception.PreSerializationValidationException;
import internal.atlaslite.jcce.interfaces.security.HasPasswords;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.jw.JWJsonParserFactory;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.logging.NullCommonLogger;
import internal.atlaslite.jcce.net.HttpException;
import internal.atlaslite.jcce.net.JsonRequest;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.content.JsonContentReader;
import internal.atlaslite.jcce.net.content.JsonLoggingContentFormatter;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CertificateUtil;
import internal.atlaslite.jcce.util.HttpUtil;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;

import javax.crypto.SecretKey;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class JWKeySetFactory {
	/**
	 * Decides which keystore entries become keys; unless overridden, thumbprints are added and
	 * each key id is the entry alias.
	 */
	public interface KeyStoreOptions {
		boolean wantPrivateKeys();
		boolean wantSecretKeys();
		default boolean wantThumbprints() {
			return true;
		}
		default String mapAliasToKeyId(String alias) {
			return alias;
		}
	}

	/**
	 * Used for null options: private key entries become certificate-based keys and secret key
	 * entries are skipped.
	 */
	private static final KeyStoreOptions DEFAULT_KEYSTORE_OPTIONS = new KeyStoreOptions() {
		@Override
		public boolean wantPrivateKeys() {
			return false;
		}

		@Override
		public boolean wantSecretKeys() {
			return false;
		}
	};
	/**
	 * Built on first use by getInstance with immutable set to true, so every setter on the shared
	 * instance throws.
	 */
	private static final LazyAllocator<JWKeySetFactory> SINGLETON = new LazyAllocator<>(new LazyAllocator.HasAllocate<JWKeySetFactory>() {
		@Override
		public JWKeySetFactory allocate() {
			return new JWKeySetFactory(true, null);
		}
	});
	public static JWKeySetFactory getInstance() {
		return SINGLETON.get();
	}
	public static JWKeySetFactory getNewInstance() {
		return getNewInstance(null);
	}
	public static JWKeySetFactory getNewInstance(CommonLogger logger) {
		return new JWKeySetFactory(false, logger);
	}

	private final boolean m_immutable;
	private final CommonLogger m_logger;
	/**
	 * Copied into each new set by newInstance(), which reaches the set's JSON handler.
	 */
	private boolean m_ignoreBadKeys = false;
	private boolean m_validate = true;
	private JSONParserFactory m_parserFactory;
	private KeyStore m_trustStore = null;
	private SSLSocketFactory m_socketFactory;
	private HostnameVerifier m_hostnameVerifier;

	private JWKeySetFactory(boolean immutable, CommonLogger logger) {
		super();
		m_logger = (logger != null ? logger : NullCommonLogger.INSTANCE);
		// This runs before m_immutable is assigned, while the field still holds false, so
		// checkMutable passes even for the immutable singleton; moving the assignment above this
		// call would make building the singleton throw.
		setParserFactory(null);
		m_immutable = immutable;
	}

	protected CommonLogger getLogger() {
		return m_logger;
	}

	protected void checkMutable() {
		if (isImmutable()) {
			throw new UnsupportedOperationException("Factory instance is immutable");
		}
	}

	public boolean isImmutable() {
		return m_immutable;
	}

	public boolean isIgnoreBadKeys() {
		return m_ignoreBadKeys;
	}

	public JWKeySetFactory setIgnoreBadKeys(boolean ignoreBadKeys) throws UnsupportedOperationException {
		checkMutable();
		m_ignoreBadKeys = ignoreBadKeys;
		return this;
	}

	public boolean isValidate() {
		return m_validate;
	}

	public JWKeySetFactory setValidate(boolean validate) throws UnsupportedOperationException {
		checkMutable();
		m_validate = validate;
		return this;
	}

	public KeyStore getTrustStore() {
		return m_trustStore;
	}

	public JWKeySetFactory setTrustStore(KeyStore trustStore) throws UnsupportedOperationException {
		checkMutable();
		m_trustStore = trustStore;
		return this;
	}

	public JSONParserFactory getParserFactory() {
		return m_parserFactory;
	}

	public JWKeySetFactory setParserFactory(JSONParserFactory parserFactory) throws UnsupportedOperationException {
		checkMutable();
		// Passing null restores the default JWJsonParserFactory, so the parser factory is never
		// null.
		if (parserFactory == null) {
			parserFactory = JWJsonParserFactory.getInstance();
		}
		m_parserFactory = parserFactory;
		return this;
	}

	public SSLSocketFactory getSocketFactory() {
		return m_socketFactory;
	}

	public JWKeySetFactory setSocketFactory(SSLSocketFactory socketFactory) throws UnsupportedOperationException {
		checkMutable();
		m_socketFactory = socketFactory;
		return this;
	}

	public HostnameVerifier getHostnameVerifier() {
		return m_hostnameVerifier;
	}

	public JWKeySetFactory setHostnameVerifier(HostnameVerifier hostnameVerifier) throws UnsupportedOperationException {
		checkMutable();
		m_hostnameVerifier = hostnameVerifier;
		return this;
	}

	/**
	 * Every parsing and keystore path starts from this, so the bad-key setting always reaches the
	 * new set.
	 */
	public JWKeySet newInstance() {
		return new JWKeySet()
				.setIgnoreBadKeys(isIgnoreBadKeys());
	}

	public JWKeySet newInstanceFromProvider(String url)
			throws MalformedURLException, IOException,
				   HttpException, JWValidationException {
		try (LogMessageBuilder log = new LogMessageBuilder(Level.FINER, Level.FINEST, getLogger())) {
			int level = 0;
			StringUtil.labelTerse(log, "Issue request to obtain JSON Web Key Set (JWKS)", level);

			// The reader parses the response body into this fresh set, which becomes the request's
			// result.
			KeySetContentReader reader = new KeySetContentReader(newInstance());
			// Response JSON is formatted for the log only at the verbose level, and indented with
			// two spaces in debug mode.
			if (log.isLoggableVerbose()) {
				JsonLoggingContentFormatter formatter = new JsonLoggingContentFormatter();
				if (log.isDebugMode()) {
					formatter.setIndent(true);
					formatter.setWhitespace("  ");
				}
				reader.setFormatter(formatter);
			}
			JWKeySet result;
			try {
				JsonRequest<JWKeySet, HttpException> request = new JsonRequest<>(HttpUtil.HttpMethod.GET, url, reader, null, getSocketFactory(), getHostnameVerifier());
				request.setLogMessageBuilder(log);
				request.setLogIndentLevel(1);
				result = request.issue();
			}
			catch (PreSerializationValidationException e) {
				throw (JWValidationException)e.getCause();
			}

			// Validation runs once the whole set has been parsed and stops at a missing "keys"
			// member or at the first invalid key.
			if (isValidate()) {
				result.validate(new ValidationParamsImpl());
			}
			return result;
		}
	}
	public JWKeySet newInstance(String s)
			throws JSONParseException, JWValidationException {
		return newInstance(new StringReader(s));
	}
	public JWKeySet newInstance(InputStream in)
			throws JSONParseException, JWValidationException {
		return newInstance(in, null);
	}
	public JWKeySet newInstance(InputStream in, Charset charset)
			throws JSONParseException, JWValidationException {
		// A null charset means UTF-8.
		return newInstance(new InputStreamReader(in, (charset != null ? charset : StringUtil.UTF_8)));
	}
	public JWKeySet newInstance(Reader reader)
			throws JSONParseException, JWValidationException {
		JSONParser parser = getParserFactory().newParser(reader);
		JWKeySet result = newInstance();
		parser.setHandler(result.getHandler());
		try {
			parser.parse();
		}
		catch (JSONParseException e) {
			// A JSONParseException whose cause is a JWValidationException is rethrown as that
			// cause; any other parse error propagates unchanged.
			if (e.getCause() instanceof JWValidationException) {
				throw (JWValidationException)e.getCause();
			}
			throw e;
		}
		if (isValidate()) {
			result.validate(new ValidationParamsImpl());
		}
		return result;
	}

	public JWKeySet newInstance(String keyStorePath, String type, char[] storePwd, HasPasswords pwdGet, KeyStoreOptions options)
			throws FileNotFoundException, IOException, GeneralSecurityException {
		File keystoreFile = new File(keyStorePath);
		if (!StringUtil.isDefined(type)) {
			// derive the keystore type from the file extension
			String name = keystoreFile.getName();
			int dot = name.lastIndexOf('.');
			// At least two characters must follow a dot that is not the first character. Example:
			// "keys.p12" gives "p12", while "keys.x", ".jks" or a name without a dot fall back to
			// "JKS".
			if (dot > 0 && dot < name.length() - 2) {
				type = name.substring(dot + 1);
			}
			else {
				type = "JKS";
			}
		}

		// KeyStore.getInstance throws KeyStoreException when no provider supports the type, such
		// as one taken from an unfamiliar extension.
		KeyStore keystore = KeyStore.getInstance(type);
		try (InputStream in = new BufferedInputStream(new FileInputStream(keystoreFile))) {
			keystore.load(in, storePwd);
		}
		return newInstance(keystore, pwdGet, options);
	}
	public JWKeySet newInstance(KeyStore keyStore, HasPasswords pwdGet, KeyStoreOptions options)
			throws GeneralSecurityException {
		if (options == null) {
			options = DEFAULT_KEYSTORE_OPTIONS;
		}

		JWKeySet result = newInstance();
		// Each alias adds at most one key: a private-key entry yields a private JWK when private
		// keys are wanted, and a certificate-only JWK otherwise.
		for (String alias : Collections.list(keyStore.aliases())) {
			//
			// private keys
			if (options.wantPrivateKeys() && keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
				// A private key entry without a usable X.509 chain adds nothing, because the
				// certificate branch below is skipped whenever private keys are wanted.
				X509Certificate[] chain = CertificateUtil.toX509Chain(keyStore.getCertificateChain(alias));
				if (!ArrayUtil.isEmpty(chain)) {
					// The password source is consulted per alias, so pwdGet must be non-null
					// whenever private or secret keys are wanted.
					PrivateKey key = (PrivateKey)keyStore.getKey(alias, pwdGet.getPassword(alias));
					if (key != null) {
						JWKey jwk = new JWKey(key, chain);
						jwk.setKeyId(options.mapAliasToKeyId(alias));
						if (options.wantThumbprints()) {
							jwk.setCertificateThumbprint();
							jwk.setCertificateThumbprint_S256();
						}
						result.addKey(jwk);
					}
				}
			}
			//
			// secret keys
			if (options.wantSecretKeys() && keyStore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class)) {
				SecretKey key = (SecretKey)keyStore.getKey(alias, pwdGet.getPassword(alias));
				if (key != null) {
					JWKey jwk = new JWKey(key);
					jwk.setKeyId(options.mapAliasToKeyId(alias));
					result.addKey(jwk);
				}
			}
			//
			// certificates
			else if (keyStore.isCertificateEntry(alias) ||
					(!options.wantPrivateKeys() && keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class))) {
				// This branch is the else of the secret-key check, so it handles trusted
				// certificate entries, and private key entries only when private keys are not
				// wanted; secret key entries are skipped when secret keys are not wanted.
				Certificate[] chain = keyStore.getCertificateChain(alias);
				// Trusted certificate entries carry no chain, so their single certificate is used
				// as a one-element chain.
				if (chain == null) {
					Certificate cert = keyStore.getCertificate(alias);
					if (cert != null) {
						chain = new Certificate[] { cert };
					}
				}
				X509Certificate[] x509chain = CertificateUtil.toX509Chain(chain);
				if (!ArrayUtil.isEmpty(x509chain)) {
					JWKey jwk = new JWKey(x509chain);
					// Key ids are not checked for uniqueness; with duplicates, JWKeySet.getKey
					// returns the key added first.
					jwk.setKeyId(options.mapAliasToKeyId(alias));
					if (options.wantThumbprints()) {
						jwk.setCertificateThumbprint();
						jwk.setCertificateThumbprint_S256();
					}
					result.addKey(jwk);
				}
			}
		}
		return result;
	}

	public void validate(JWKeySet set)
			throws JWValidationException {
		// Runs regardless of the validate setting, using this factory's current trust store.
		set.validate(new ValidationParamsImpl());
	}

	public String toString(JWKeySet set, boolean humanReadable)
			throws IOException {
		// Produces the set's JSON form, indented with two-space whitespace when humanReadable is
		// true and without indentation otherwise.
		StringWriter result = new StringWriter();
		JSONSerializer s = new JSONSerializer(result);
		s.setIndent(humanReadable);
		if (humanReadable) {
			s.setWhitespace("  ");
		}
		set.toJson(s);
		return result.toString();
	}

	/**
	 * The trust store is read on each call, so validation sees whatever the factory holds at that
	 * moment.
	 */
	private class ValidationParamsImpl implements ValidationParameters {
		@Override
		public KeyStore getTrustStore() {
			return JWKeySetFactory.this.getTrustStore();
		}
	}

	/**
	 * Accepts responses typed either as plain JSON or as a JWK set.
	 */
	private static class KeySetContentReader extends JsonContentReader<JWKeySet> {
		public KeySetContentReader(JWKeySet contentObject) {
			super(contentObject);
		}

		@Override
		public Collection<? extends MediaType> getSupportedMediaTypes() {
			return new DeuceSet<>(MediaType.APPLICATION_JSON, MediaType.APPLICATION_JWK_SET);
		}
	}
}
