/*
 * Builds, serializes, parses and decrypts JSON Web Encryption objects with one shared header and
 * any number of recipients, each with its own header. To encrypt, getEncryptedPayload lazily
 * obtains a content key through ensureCEK, deflates the payload when zip is "DEF", and encrypts it
 * under the IV with AAD built from the protected-header encoding. Ciphertext and tag are cached
 * until the payload's change number moves, and getCompactSerialization or toJson then writes them
 * out. Parsing goes through JSONSerializationHandler, which routes members to setters and header
 * handlers; setCEK(validator, selector) finds a recipient that unwraps the key before
 * decryptPayload runs. Keys registered for destruction are wiped by cleanup, which also runs
 * automatically after serializing or decrypting when auto-cleanup is enabled.
 */
package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.enumerations.TernaryValue;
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
import internal.atlaslite.jcce.json.JsonHandlerBase;
import internal.atlaslite.jcce.json.NullJsonHandler;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jw.JWJsonParserFactory;
import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.jwa.ContentEncryptionOutput;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.RandomUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.zip.Flate;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

/**
 * Generic over header, recipient and concrete JWE types so that factory and recipient calls return
 * the subclass's own types.
 */
public abstract class AbstractJWE<H extends JWEHeader, R extends JWERecipient<H>, T extends JWE<H, R>>
	implements JWE<H, R>, JWEDefinitions, JWEHeaderUnion.HasJWEHeaders
{
	/**
	 * Header fields that shape the one ciphertext all recipients share, so validate requires that
	 * every per-recipient header giving one of them gives the same value.
	 */
	private static final Collection<? extends String> ENC_PARAMETERS = CollectionUtil
		.finalHashSet("enc", "zip");

	private final JWEFactory<H, R, T> m_factory;

	/**
	 * Kept in insertion order, appended to only by newRecipient(), and handed out only as an
	 * unmodifiable view.
	 */
	private final Collection<R> m_recipients = new ArrayList<R>();

	/**
	 * A JWEHeaderUnion over this object's getJWEHeaders, used to read "enc", "zip" and "crit"
	 * whether they sit in the shared header or in a recipient header.
	 */
	private final JWEHeader m_logicalHeader;

	private final boolean m_validate;

	private final boolean m_autoCleanup;

	/**
	 * Replacing this with a different key object discards cached ciphertext, see setCEK.
	 */
	private SecretKey m_cek;

	private H m_header;

	/**
	 * Cached base64url protected header; it is returned unchanged while the header's change number
	 * still equals m_headerChangeNumber.
	 */
	private String m_protectedHeaderEncoding;

	private int m_headerChangeNumber;

	/**
	 * Payload change number the cached ciphertext matches; Integer.MIN_VALUE marks ciphertext that
	 * was set directly, such as parsed input.
	 */
	private int m_encryptedPayloadChangeNumber = Integer.MIN_VALUE;

	private byte[] m_encryptedPayload;

	private byte[] m_tag;

	private byte[] m_iv;

	/**
	 * Caller-supplied JWE AAD, distinct from the full AAD byte string that getAAD builds.
	 */
	private byte[] m_jweAAD;

	/**
	 * Recipient whose key unwrap succeeded; cleared when the ciphertext changes or decryption
	 * fails.
	 */
	private R m_decryptingRecipient;

	/**
	 * Created on the first registration and set back to null once cleanup has destroyed its
	 * entries.
	 */
	private Collection<Destroyable> m_toBeDestroyed;

	/**
	 * The validate and auto-cleanup flags are copied once, so later changes on the factory do not
	 * affect this instance.
	 */
	protected AbstractJWE(final JWEFactory<H, R, T> factory)
	{
		m_factory = factory;
		m_validate = factory.isValidate();
		m_autoCleanup = factory.isAutoCleanup();
		m_logicalHeader = new JWEHeaderUnion(this);
	}

	/**
	 * Subclasses wrap the given fresh header in a recipient; the public newRecipient() is what
	 * adds it to the list.
	 */
	protected abstract R newRecipient(H header);

	protected JWEFactory<H, R, T> getFactory()
	{
		return m_factory;
	}

	protected boolean isValidate()
	{
		return m_validate;
	}

	protected boolean isAutoCleanup()
	{
		return m_autoCleanup;
	}

	protected void addForDestruction(final Destroyable destroyable)
	{
		// Null is ignored, so callers can pass a possibly absent key without checking.
		if (destroyable != null) {
			if (m_toBeDestroyed == null) {
				m_toBeDestroyed = new ArrayList<Destroyable>(2);
			}
			m_toBeDestroyed.add(destroyable);
		}
	}

	@Override
	public void cleanup()
	{
		// A DestroyFailedException on a SecretKeySpec falls back to overwriting its bytes; any
		// other throwable is swallowed so one key cannot stop the rest from being destroyed.
		if (!CollectionUtil.isEmpty(m_toBeDestroyed)) {
			for (final Destroyable destroyable : m_toBeDestroyed) {
				try {
					destroyable.destroy();
				} catch (final DestroyFailedException e) {
					if (destroyable instanceof SecretKeySpec) {
						destroySecretKeySpec((SecretKeySpec) destroyable);
					}
				} catch (final Throwable t) {
					// unlikely to happen, but this will prevent it to blow up
					// the current JVM
				}
			}
			// Dropping the list makes a second cleanup skip keys that were already handled.
			m_toBeDestroyed = null;
		}
		// Recipients hold their own key material, so each gets its own cleanup, with failures
		// swallowed per recipient.
		for (final JWERecipient<?> recipient : getRecipients()) {
			try {
				recipient.cleanup();
			} catch (final Throwable t) {
				// unlikely to happen, but this will prevent it to blow up the
				// current JVM
			}
		}
	}

	/**
	 * Yields the shared header first, then each recipient header in order; with two recipients
	 * that is three headers. hasNext is true before the first next, and the recipient iterator is
	 * only taken on that first call.
	 */
	@Override
	public Iterable<? extends JWEHeader> getJWEHeaders()
	{
		return new Iterable<JWEHeader>() {

			@Override
			public Iterator<JWEHeader> iterator()
			{
				return new Iterator<JWEHeader>() {

					Iterator<? extends JWERecipient<?>> m_recipients = null;

					@Override
					public boolean hasNext()
					{
						return m_recipients == null ? true : m_recipients.hasNext();
					}

					@Override
					public JWEHeader next()
					{
						final JWEHeader next;
						if (m_recipients == null) {
							next = getHeader();
							m_recipients = getRecipients().iterator();
						} else {
							if (m_recipients.hasNext()) {
								next = m_recipients.next().getHeader();
							} else {
								throw new NoSuchElementException();
							}
						}
						return next;
					}
				};
			}
		};

	}

	@Override
	@SuppressWarnings("unchecked")
	public H getHeader()
	{
		// Created lazily from the factory, after which the same instance is returned every time.
		if (m_header == null) {
			m_header = (H) getFactory().getHeaderFactory().newInstance();
		}
		return m_header;
	}

	protected JWEHeader getLogicalHeader()
	{
		return m_logicalHeader;
	}

	protected boolean haveEncryptedPayload()
	{
		return m_encryptedPayload != null;
	}

	protected int getEncryptedPayloadChangeNumber()
	{
		return m_encryptedPayloadChangeNumber;
	}

	protected void setEncryptedPayloadChangeNumber(final int encryptedPayloadChangeNumber)
	{
		m_encryptedPayloadChangeNumber = encryptedPayloadChangeNumber;
	}

	@Override
	public R newRecipient()
	{
		// Each recipient gets its own fresh header rather than sharing the JWE header.
		@SuppressWarnings("unchecked")
		final H header = (H) getFactory().getHeaderFactory().newInstance();
		final R recipient = newRecipient(header);
		m_recipients.add(recipient);
		return recipient;
	}

	@Override
	public R getRecipient()
	{
		// Creates a recipient when there are none, so an empty list still yields a first recipient
		// instead of null.
		if (CollectionUtil.isEmpty(getRecipients())) {
			newRecipient();
		}
		return CollectionUtil.getFirst(getRecipients());
	}

	@Override
	public Collection<? extends R> getRecipients()
	{
		return Collections.unmodifiableCollection(m_recipients);
	}

	@Override
	public R getDecryptingRecipient()
	{
		return m_decryptingRecipient;
	}

	@Override
	public String getProtectedHeaderEncoding() throws IOException
	{
		// Re-encodes when nothing is cached or the header changed since; setting a header field
		// moves its change number and forces a new encoding.
		if (!StringUtil.isDefined(m_protectedHeaderEncoding)
			|| m_headerChangeNumber != getHeader().getChangeNumber()) {
			m_protectedHeaderEncoding = getHeader().getProtectedEncoding();
			m_headerChangeNumber = getHeader().getChangeNumber();
		}
		return m_protectedHeaderEncoding;
	}

	@Override
	public void setProtectedHeaderEncoding(final String protectedHeaderEncoding)
		throws JWValidationException, JSONParseException
	{
		// The string is kept exactly as given because getAAD uses it verbatim; an undefined value
		// is stored without parsing.
		m_protectedHeaderEncoding = protectedHeaderEncoding;
		if (StringUtil.isDefined(protectedHeaderEncoding)) {
			final byte[] encodedData;
			try {
				encodedData = Base64Url.decode(protectedHeaderEncoding);
			} catch (final IllegalArgumentException e) {
				throw new JWValidationException("Invalid base64-encoded protected header data", e);
			}
			final MemoryInputStream stream = new MemoryInputStream(encodedData);
			final JSONParser parser =
				JWJsonParserFactory.getInstance().newParser(stream, StringUtil.UTF_8);
			parser.setHandler(getHeader().getHandler());
			try {
				parser.parse();
			} catch (final JSONParseException e) {
				// A validation error raised inside the header handler arrives wrapped as the
				// cause, and is unwrapped so callers see the JWValidationException itself.
				if (e.getCause() instanceof JWValidationException) {
					throw (JWValidationException) e.getCause();
				} else {
					throw e;
				}
			}
			// Recording the change number after parsing makes getProtectedHeaderEncoding return
			// the received string rather than a re-encoding, so the AAD matches the sender's.
			m_headerChangeNumber = getHeader().getChangeNumber();
		}
	}

	@Override
	public String getEncodedPayload() throws IllegalStateException, JWValidationException
	{
		return Base64Url.encode(getEncryptedPayload());
	}

	/**
	 * The AAD is the ASCII of the protected encoding, or "<protected>.<base64url JWE AAD>" when
	 * JWE AAD is non-empty; for protected "eyJ" and AAD bytes 01 02 03 the result is "eyJ.AQID".
	 */
	protected byte[] getAAD() throws JWValidationException
	{
		String rslt;
		try {
			rslt = getProtectedHeaderEncoding();
		} catch (final IOException e) {
			throw new JWValidationException("Error serializing protected header", e);
		}
		if (!ArrayUtil.isEmpty(getAdditionalAuthenticatedData())) {
			final String enc = Base64Url.encode(getAdditionalAuthenticatedData());
			final StringBuilder sb = new StringBuilder(rslt.length() + enc.length() + 1);
			sb.append(rslt).append('.').append(enc);
			rslt = sb.toString();
		}
		return StringUtil.toBytes(rslt, StringUtil.US_ASCII);
	}

	@Override
	public byte[] getEncryptedPayload() throws IllegalStateException, JWValidationException
	{
		byte[] contentBytes = getRawPayload();
		if (contentBytes == null) {
			throw new IllegalStateException("Payload has not been set.");
		}
		// The payload changed since the last encryption, so the cached ciphertext and its tag are
		// stale, and the IV that produced them is not used again.
		if (getEncryptedPayloadChangeNumber() != getPayloadChangeNumber()) {
			// The IV is cleared only when earlier ciphertext existed, so an IV set before the
			// first encryption survives.
			if (m_encryptedPayload != null) {
				m_iv = null;
			}
			m_encryptedPayload = null;
		}
		if (m_encryptedPayload == null) {
			// "enc" and "zip" are read through the logical header, so either may come from a
			// recipient header.
			final String enc = getLogicalHeader().getEncryptionAlgorithm();
			if (enc == null) {
				throw new JWMissingFieldsException("enc");
			}
			ensureCEK();

			// Compression must happen before encryption because ciphertext does not compress;
			// decryptPayload inflates after decrypting.
			if ("DEF".equals(getLogicalHeader().getZipAlgorithm())) {
				contentBytes = Flate.deflate(contentBytes);
			}

			final byte[] aad = getAAD();

			final ContentEncryptionOutput cto =
				JWA.encryptContent(enc, ensureCEK(), getInitializationVector(), contentBytes, aad);
			// Recording the change number lets later calls return the cached ciphertext until the
			// payload changes again.
			setEncryptedPayloadChangeNumber(getPayloadChangeNumber());
			m_encryptedPayload = cto.getCipherText();
			m_tag = cto.getTag();
		}
		return m_encryptedPayload;
	}

	@Override
	public void setEncryptedPayload(final byte[] encryptedPayload)
	{
		// Arrays.equals treats two nulls as equal, so clearing an absent payload keeps the
		// decrypting recipient.
		if (!Arrays.equals(m_encryptedPayload, encryptedPayload)) {
			m_decryptingRecipient = null;
		}
		m_encryptedPayload = encryptedPayload;
		// Integer.MIN_VALUE marks the ciphertext as not produced from the current payload.
		setEncryptedPayloadChangeNumber(Integer.MIN_VALUE);
	}

	@Override
	public void decryptPayload() throws JWValidationException
	{
		// Ciphertext, tag and key must all be present, normally from parsing and setCEK(validator,
		// selector).
		if (m_encryptedPayload == null) {
			throw new IllegalStateException("No encrypted payload is available.");
		}
		if (m_tag == null) {
			throw new IllegalStateException("No authentication tag is available");
		}
		if (getCEK() == null) {
			throw new IllegalStateException("No content encryption key is available.");
		}
		byte[] content;
		try {
			content =
				JWA.decryptContent(getHeader().getEncryptionAlgorithm(), getCEK(),
					getInitializationVector(), getAAD(), m_encryptedPayload, m_tag);
		} catch (final JWValidationException e) {
			m_decryptingRecipient = null;
			throw e;
		} finally {
			// Runs whether decryption succeeds or fails, so with auto-cleanup the registered keys
			// are destroyed after a single attempt.
			if (isAutoCleanup()) {
				cleanup();
			}
		}

		// Inflation undoes the deflate done before encryption. Like encryption, this reads the
		// logical header.
		if ("DEF".equals(getLogicalHeader().getZipAlgorithm())) {
			content = Flate.inflate(content);
		}

		setRawPayload(content);
		// Aligning the change numbers makes getEncryptedPayload return the received ciphertext
		// instead of encrypting the decrypted payload again.
		m_encryptedPayloadChangeNumber = getPayloadChangeNumber();
	}

	@Override
	public String getCompactSerialization() throws IllegalStateException, IOException,
		JWValidationException
	{
		// Compact form has no place for JWE AAD or for a second recipient, so both are rejected
		// before any work is done.
		if (getAdditionalAuthenticatedData() != null) {
			throw new JWValidationException("Compact serialization cannot contain any JWE AAD value");
		}
		if (getRecipients().size() > 1) {
			throw new JWValidationException(
				"Cannot generate a compact serialization with more than one recipient");
		}

		// The algorithm may sit in either the shared header or the single recipient header.
		String alg = getHeader().getAlgorithm();
		if (!StringUtil.isDefined(alg)) {
			alg = getRecipient().getHeader().getAlgorithm();
		}

		try {
			final String encryptedKey;
			// With "dir" the encrypted-key segment stays empty, giving
			// "header..iv.ciphertext.tag".
			if ("dir".equals(alg)) {
				encryptedKey = null;
			} else {
				getRecipient().setCEK(ensureCEK());
				encryptedKey = getRecipient().getEncodedCEK();
			}

			// Compact form has only one header, so recipient fields are moved into it; a field
			// already in the shared header stays put and, with validation on, is rejected as a
			// duplicate.
			if (!CollectionUtil.isEmpty(getRecipient().getHeader().getValueNames())) {
				// move per-recipient header fields into the core header if
				// there are no conflicts
				for (final String fieldName : new ArrayList<String>(getRecipient().getHeader()
					.getValueNames())) {
					if (!getHeader().hasValue(fieldName)) {
						getHeader()
							.setJWValue(
								fieldName,
								getRecipient().getHeader()
									.getJWValue(fieldName, Object.class));
						getRecipient().getHeader().clearValue(fieldName);
					}
				}
			}

			// Encryption runs after the fields move so the AAD covers the final protected header.
			final String encodedPayload = getEncodedPayload();

			if (isValidate()) {
				validate();
			}

			final StringBuilder sb = new StringBuilder(2048);
			// Segments are joined in the order header, encrypted key, IV, ciphertext, tag, each
			// separated by a dot.
			sb.append(getHeader().getProtectedEncoding()).append('.');
			if (StringUtil.isDefined(encryptedKey)) {
				sb.append(encryptedKey);
			}
			sb.append('.');
			sb.append(Base64Url.encode(getInitializationVector())).append('.');

			sb.append(encodedPayload).append('.');

			sb.append(getEncodedTag());
			return sb.toString();
		} finally {
			// Runs even when serialization throws, so registered keys do not outlive the call.
			if (isAutoCleanup()) {
				cleanup();
			}
		}
	}

	@Override
	public void validate() throws JWValidationException
	{
		getHeader().validate();

		// Counts fields across the shared header and every recipient header; zero means no header
		// was given anywhere.
		int headerValueCount = getHeader().getValueNames().size();
		for (final JWERecipient<?> recipient : getRecipients()) {
			headerValueCount += recipient.getHeader().getValueNames().size();
		}
		if (headerValueCount == 0) {
			throw new JWMissingFieldsException(JWE_JSON_AT_LEAST_ONE_OF, "At least one of the following must be present");
		}

		// Collects fields that appear both in the shared header and in a recipient header, plus
		// "enc" or "zip" values that differ between recipients, for example A128GCM in one
		// recipient and A256GCM in another.
		Collection<String> duplicateHeaderFields = null;
		Map<String, JWValue> encParams = null;
		Collection<String> encParamConflicts = null;
		for (final JWERecipient<?> recipient : getRecipients()) {
			recipient.validate();

			for (final String fieldName : recipient.getHeader().getValueNames()) {
				if (getHeader().hasValue(fieldName)) {
					if (duplicateHeaderFields == null) {
						duplicateHeaderFields = new LinkedHashSet<String>();
					}
					duplicateHeaderFields.add(fieldName);
				}
				if (ENC_PARAMETERS.contains(fieldName)) {
					if (encParams == null) {
						encParams = new HashMap<String, JWValue>();
					}
					final JWValue value = recipient.getHeader().getJWValue(fieldName, Object.class);
					final JWValue existingValue = encParams.get(fieldName);
					if (existingValue == null) {
						encParams.put(fieldName, value);
					} else if (!existingValue.equals(value)) {
						if (encParamConflicts == null) {
							encParamConflicts = new LinkedHashSet<String>();
						}
						encParamConflicts.add(fieldName);
					}
				}
			}
		}
		if (duplicateHeaderFields != null) {
			throw new JWValidationException(
				"The following header parameters appear in more than one header: "
					+ StringUtil.toSingleString(duplicateHeaderFields));
		}
		if (encParamConflicts != null) {
			throw new JWValidationException(
				"The following content encryption parameters appear in more than one per-recipient "
					+ "header and have different values: "
					+ StringUtil.toSingleString(encParamConflicts));
		}

		// Every name listed in "crit" must be present somewhere in the logical header.
		Collection<String> missingFields = null;
		for (final String critValue : getLogicalHeader().getCritical()) {
			if (!getLogicalHeader().hasValue(critValue)) {
				if (missingFields == null) {
					missingFields = new LinkedHashSet<String>();
				}
				missingFields.add(critValue);
			}
		}
		if (missingFields != null) {
			throw new JWInvalidFieldValueException("crit",
				"The following values must appear as header fields: "
					+ StringUtil.toSingleString(missingFields));
		}

		final String enc = getLogicalHeader().getEncryptionAlgorithm();
		if (enc == null) {
			throw new JWMissingFieldsException("enc");
		}
		if (!JWA.isContentEncryptionAlgorithm(enc)) {
			throw new JWInvalidFieldValueException("enc",
				"Not a supported content encryption algorithm: " + enc);
		}
		// The key is checked against "enc" only when one is already set, since it may still be
		// generated later.
		if (getCEK() != null) {
			JWA.validateKey(enc, getCEK());
		}

		// Either plaintext or ciphertext is needed, and ciphertext must come with a non-empty tag.
		if (getRawPayload() == null && m_encryptedPayload == null) {
			throw new JWMissingFieldsException("ciphertext");
		}
		if (m_encryptedPayload != null && ArrayUtil.isEmpty(m_tag)) {
			throw new JWMissingFieldsException("tag");
		}

		if (CollectionUtil.isEmpty(getRecipients()) && getLogicalHeader().getValueNames().isEmpty()) {
			throw new JWMissingFieldsException("recipients");
		}
	}

	protected SecretKey ensureCEK() throws JWValidationException
	{
		// The shared header must carry "enc" here even though encryption itself reads it through
		// the logical header.
		if (getCEK() == null) {
			if (getHeader().getEncryptionAlgorithm() == null) {
				throw new JWValidationException("No content encryption algorithm has been set");
			}
			// With ECDH-ES in the shared or first recipient header the key comes from the
			// recipient's key agreement; otherwise the factory creates a new key for "enc".
			if ("ECDH-ES".equals(getHeader().getAlgorithm())
				|| "ECDH-ES".equals(getRecipient().getHeader().getAlgorithm())) {
				setCEK(getRecipient().deriveCEK());
			} else {
				setCEK(getFactory().newCEK(getHeader().getEncryptionAlgorithm()));
			}
			// When the shared algorithm is "dir" the key is not registered, so cleanup leaves it
			// intact.
			if (!"dir".equals(getHeader().getAlgorithm())) {
				addForDestruction(getCEK());
			}
		}

		return getCEK();
	}

	@Override
	public SecretKey getCEK()
	{
		return m_cek;
	}

	@Override
	public void setCEK(final SecretKey cek)
	{
		// Compared by identity, so setting the same object again keeps the cached ciphertext.
		if (m_cek != null && m_cek != cek) {
			// new CEK, any existing encrypted content should be discarded
			setEncryptedPayload(null);
		}

		m_cek = cek;
	}

	@Override
	public void setCEK(final JOSEAlgValidator algValidator, final JOSEKeySelector keySelector)
		throws JWValidationException
	{
		// Creates a recipient when none exist, so the loop below always runs at least once.
		if (CollectionUtil.isEmpty(getRecipients())) {
			getRecipient();
		}

		JWValidationException exception = null;
		// Recipients are tried in order and the first one that yields a key wins; only the first
		// failure is kept for reporting.
		for (final R recipient : getRecipients()) {
			try {
				final SecretKey cek = recipient.getCEK(algValidator, keySelector);
				if (cek != null) {
					m_decryptingRecipient = recipient;
					setCEK(cek);
					if (!"dir".equals(getHeader().getAlgorithm())) {
						addForDestruction(cek);
					}
					return;
				}
			} catch (final JWValidationException e) {
				if (exception == null) {
					exception = e;
				}
			}
		}
		if (exception != null) {
			// Any failure is reported as a key-management error, wrapping it unless it already is
			// one.
			if (!(exception instanceof JWEKeyManagementException)) {
				exception = new JWEKeyManagementException("Unable to unwrap key", exception);
			}
			throw exception;
		} else {
			throw new JWEKeyManagementException("No recipient was able to decode CEK");
		}
	}

	@Override
	public byte[] getInitializationVector()
	{
		// The IV is generated lazily with the length the "enc" algorithm needs, and stays null
		// until "enc" is set. Once generated, it is kept until replaced or until a changed payload
		// is encrypted again.
		if ((m_iv == null) && StringUtil.isDefined(getHeader().getEncryptionAlgorithm())) {
			m_iv = RandomUtil.generateRandomByteArray(JWA.getIVOctetCount(getHeader()
				.getEncryptionAlgorithm()));
		}

		return m_iv;
	}

	@Override
	public void setInitializationVector(final byte[] initializationVector)
	{
		m_iv = initializationVector;
	}

	@Override
	public byte[] getAdditionalAuthenticatedData()
	{
		return m_jweAAD;
	}

	@Override
	public void setAdditionalAuthenticatedData(final byte[] aad)
	{
		m_jweAAD = aad;
	}

	@Override
	public byte[] getAuthenticationTag() throws JWValidationException
	{
		// Triggers encryption, which produces the tag, only when there is neither a tag nor
		// ciphertext; parsed ciphertext without a tag yields null.
		if (m_tag == null && m_encryptedPayload == null) {
			getEncryptedPayload();
		}
		return m_tag;
	}

	@Override
	public void setAuthenticationTag(final byte[] tag)
	{
		m_tag = tag;
	}

	@Override
	public String getEncodedTag() throws JWValidationException
	{
		return Base64Url.encode(getAuthenticationTag());
	}

	@Override
	public void toJson(final JSONHandler json) throws IOException
	{
		// Wraps the key for every recipient, encrypts and validates before any JSON is written, so
		// a failure leaves the handler untouched.
		for (final R recipient : getRecipients()) {
			try {
				recipient.setCEK(ensureCEK());
			} catch (final JWValidationException e) {
				throw new PreSerializationValidationException(e);
			}
			try {
				recipient.getEncodedCEK();
			} catch (final JWValidationException e) {
				throw new PreSerializationValidationException(e);
			}
		}

		try {
			getEncodedPayload();
		} catch (final IllegalArgumentException e) {
			throw new PreSerializationValidationException(new JWValidationException(e));
		} catch (final JWValidationException e) {
			throw new PreSerializationValidationException(e);
		}

		if (isValidate()) {
			try {
				validate();
			} catch (final JWValidationException e) {
				throw new PreSerializationValidationException(e);
			}
		}

		try {
			json.startObject();

			final String encodedProtectedHeader = getProtectedHeaderEncoding();
			if (StringUtil.isDefined(encodedProtectedHeader)) {
				json.name("protected").stringValue(encodedProtectedHeader);
			}

			if (getHeader().hasUnprotectedFields()) {
				json.name("unprotected").startObject();
				for (final String fieldName : getHeader().getValueNames()) {
					if (!getHeader().isProtected(fieldName)) {
						json.name(fieldName);
						getHeader().getJWValue(fieldName, Object.class).toJson(json);
					}
				}
				json.endObject();
			}

			// With zero or one recipient the flattened form is used, writing the recipient's
			// members directly into the top-level object.
			final boolean flattened = getRecipients().size() <= 1;

			if (!flattened) {
				json.name("recipients").startArray();
			}
			for (final R recipient : getRecipients()) {
				// cek should have been derived by here
				recipient.setCEK(getCEK());

				if (!flattened) {
					json.startObject();
				}
				recipient.toJson(json);
				if (!flattened) {
					json.endObject();
				}
			}
			if (!flattened) {
				json.endArray();
			}

			// Written only when non-null, so a present but empty array still produces an "aad"
			// member.
			if (getAdditionalAuthenticatedData() != null) {
				json.name("aad").stringValue(Base64Url.encode(getAdditionalAuthenticatedData()));
			}

			json.name("iv").stringValue(Base64Url.encode(getInitializationVector()));

			try {
				json.name("ciphertext").stringValue(getEncodedPayload());
				json.name("tag").stringValue(getEncodedTag());
			} catch (final JWValidationException e) {
				throw new PreSerializationValidationException(e);
			}
			json.endObject();

		} finally {
			if (isAutoCleanup()) {
				cleanup();
			}

		}
	}

	@Override
	public JSONHandler getHandler(final JSONHandler delegate)
	{
		// A non-null delegate is always installed so forwarded calls always have a target.
		return new JSONSerializationHandler(delegate != null ? delegate : NullJsonHandler.INSTANCE);
	}

	/**
	 * Top-level members whose value must be a JSON string.
	 */
	private static final Collection<? extends String> JWE_JSON_STRING_FIELDS = CollectionUtil
		.finalHashSet("protected", "iv", "ciphertext", "tag",
			"aad");

	/**
	 * Members that may not be an empty string or empty object; "ciphertext" is absent, so empty
	 * ciphertext is accepted.
	 */
	private static final Collection<? extends String> JWE_JSON_NON_EMPTY_FIELDS = CollectionUtil
		.finalHashSet("protected", "unprotected", "iv", "tag",
			"aad");

	private static final Collection<? extends String> JWE_JSON_OBJECT_FIELDS = CollectionUtil
		.finalHashSet("unprotected");

	private static final Collection<? extends String> JWE_JSON_ARRAY_FIELDS = CollectionUtil
		.finalHashSet("recipients");

	private static final Collection<? extends String> JWE_JSON_STRUCTURED_FIELDS =
		CollectionUtil.finalHashSet(CollectionUtil.aggregate(JWE_JSON_OBJECT_FIELDS,
			JWE_JSON_ARRAY_FIELDS));

	/**
	 * Every top-level general-form member, used to reject numbers, booleans and nulls for them.
	 */
	private static final Collection<? extends String> JWE_JSON_FIELDS = CollectionUtil
		.finalHashSet(CollectionUtil.aggregate(JWE_JSON_STRING_FIELDS, JWE_JSON_STRUCTURED_FIELDS));

	/**
	 * Members that exist only in the flattened form; seeing one fixes the form as flattened.
	 */
	private static final Collection<? extends String> FLATTENED_FIELDS = CollectionUtil
		.finalHashSet("header", "encrypted_key");

	/**
	 * Named in validate's error when no header field is present anywhere.
	 */
	private static final Collection<? extends String> JWE_JSON_AT_LEAST_ONE_OF = CollectionUtil
		.finalHashSet("header", "protected", "unprotected");

	/**
	 * Parses a JWE JSON object by intercepting top-level members and forwarding everything else to
	 * the current delegate.
	 */
	protected class JSONSerializationHandler extends JSONHandlerWrapper
	{
		/**
		 * Nesting depth; 1 means inside the top-level object and 2 means inside one of its
		 * members.
		 */
		private int m_level = 0;

		/**
		 * UNDEFINED until either "recipients" or a flattened member appears; after that the other
		 * form is rejected.
		 */
		private TernaryValue m_flattened = TernaryValue.UNDEFINED;

		/**
		 * The top-level member being parsed, set by name and cleared once its value has been
		 * consumed.
		 */
		private String m_valueName = null;

		protected JSONSerializationHandler(final JSONHandler delegate)
		{
			super(delegate);
		}

		protected byte[] parseEncoded(final String jsonName, final String encoded)
			throws ParsingValidationException
		{
			try {
				return Base64Url.decode(encoded);
			} catch (final IllegalArgumentException e) {
				throw new ParsingValidationException(new JWInvalidFieldValueException(jsonName,
					"invalid base64url data: " + encoded));
			}
		}

		@Override
		public JSONHandler startObject() throws IOException
		{
			// The type check runs before the depth changes because it tests the top-level member's
			// expected type.
			validateObjectFieldType();
			++m_level;
			// Objects under "unprotected" go to the shared header's handler and objects under
			// "header" to the first recipient's, both marked as unprotected fields.
			if (m_level == 2 && "unprotected".equals(m_valueName)) {
				final JSONHandler handler = getHeader().getHandler();
				if (handler instanceof HasParseUnprotected) {
					((HasParseUnprotected) handler).setUnprotected();
				}
				pushDelegate(handler);
			}
			if (m_level == 2 && "header".equals(m_valueName)) {
				final JSONHandler handler = getRecipient().getHeader().getHandler();
				if (handler instanceof HasParseUnprotected) {
					((HasParseUnprotected) handler).setUnprotected();
				}
				pushDelegate(handler);
			}
			getDelegate().startObject();
			return this;
		}

		@Override
		public JSONHandler endObject() throws IOException
		{
			--m_level;
			getDelegate().endObject();
			// Back at the top level after one of these objects, the delegate is popped; an object
			// that added no fields is rejected.
			if (m_level == 1 && ("header".equals(m_valueName) // give a
																// better
																// error
																// message
																// for
																// flat
																// header
				|| "unprotected".equals(m_valueName))) {
				boolean empty;
				if ("header".equals(m_valueName)) {
					empty = CollectionUtil.isEmpty(getRecipient().getHeader().getValueNames());
				} else {
					empty = !getHeader().hasUnprotectedFields();
				}
				if (empty) {
					throw new ParsingValidationException(new JWInvalidFieldValueException(
						m_valueName, "May not be empty"));
				}
				popDelegate();
				m_valueName = null;
			}
			return this;
		}

		@Override
		public JSONHandler startArray() throws IOException
		{
			validateArrayFieldType();
			++m_level;
			// The "recipients" array goes to JsonRecipientsHandler, which creates one recipient
			// per element.
			if (m_level == 2 && "recipients".equals(m_valueName)) {
				pushDelegate(new JsonRecipientsHandler());
			}
			getDelegate().startArray();
			return this;
		}

		@Override
		public JSONHandler endArray() throws IOException
		{
			--m_level;
			getDelegate().endArray();
			if (m_level == 1 && "recipients".equals(m_valueName)) {
				popDelegate();
				m_valueName = null;
				// An empty array is rejected after the delegate has been popped.
				if (CollectionUtil.isEmpty(getRecipients())) {
					throw new ParsingValidationException(new JWInvalidFieldValueException(
						"recipients", "May not be empty"));
				}
			}
			return this;
		}

		@Override
		public JSONHandler name(final String name) throws IOException
		{
			// Known top-level names are captured instead of forwarded; any other name, and every
			// nested name, goes to the delegate.
			if (m_level == 1) {
				if (JWE_JSON_STRING_FIELDS.contains(name) || "unprotected".equals(name)) {
					m_valueName = name;
				} else if ("recipients".equals(name)) {
					if (m_flattened == TernaryValue.TRUE) {
						throw new ParsingValidationException(new JWValidationException(
							"Standard form field encountered in flattened form object"));
					}
					m_flattened = TernaryValue.FALSE;
					m_valueName = name;
				} else if (FLATTENED_FIELDS.contains(name)) {
					if (m_flattened == TernaryValue.FALSE) {
						throw new ParsingValidationException(new JWValidationException(
							"Flattened form field encountered in standard form object"));
					}
					m_flattened = TernaryValue.TRUE;
					m_valueName = name;
					// Flattened members refer to the single recipient, which getRecipient creates
					// when none exists.
					if (getRecipient() == null) {
						newRecipient();
					}
				} else {
					getDelegate().name(name);
				}
			} else {
				getDelegate().name(name);
			}
			return this;
		}

		@Override
		public JSONHandler stringValue(final String value) throws IOException
		{
			validateStringFieldType();
			if (m_level == 1) {
				// Empty strings are rejected only for members listed in JWE_JSON_NON_EMPTY_FIELDS.
				if (JWE_JSON_NON_EMPTY_FIELDS.contains(m_valueName) && !StringUtil.isDefined(value)) {
					throw new ParsingValidationException(new JWInvalidFieldValueException(
						m_valueName, "May not be empty"));
				}
				// Each known member is decoded into its setter and the captured name is cleared;
				// "encrypted_key" goes to the first recipient.
				if ("protected".equals(m_valueName)) {
					try {
						setProtectedHeaderEncoding(value);
					} catch (final JWValidationException | JSONParseException e) {
						throw new ParsingValidationException(e);
					}
					m_valueName = null;
				} else if ("iv".equals(m_valueName)) {
					setInitializationVector(parseEncoded("iv", value));
					m_valueName = null;
				} else if ("ciphertext".equals(m_valueName)) {
					setEncryptedPayload(parseEncoded("ciphertext", value));
					m_valueName = null;
				} else if ("tag".equals(m_valueName)) {
					setAuthenticationTag(parseEncoded("tag", value));
					m_valueName = null;
				} else if ("aad".equals(m_valueName)) {
					setAdditionalAuthenticatedData(parseEncoded("aad", value));
					m_valueName = null;
				} else if ("encrypted_key".equals(m_valueName)) {
					getRecipient().setEncodedCEK(value);
					m_valueName = null;
				} else {
					getDelegate().stringValue(value);
				}
			} else {
				getDelegate().stringValue(value);
			}
			return this;
		}

		/**
		 * Rejects an object given for a known array or string member at the top level.
		 */
		protected void validateObjectFieldType() throws IOException
		{
			if (m_level == 1) {
				if (JWE_JSON_ARRAY_FIELDS.contains(m_valueName)
					|| JWE_JSON_STRING_FIELDS.contains(m_valueName)) {
					throw new ParsingValidationException(new JWInvalidFieldValueException(
						m_valueName, "May not be an object"));
				}
			}
		}

		protected void validateArrayFieldType() throws IOException
		{
			if (m_level == 1) {
				if (JWE_JSON_OBJECT_FIELDS.contains(m_valueName)
					|| JWE_JSON_STRING_FIELDS.contains(m_valueName)) {
					throw new ParsingValidationException(new JWInvalidFieldValueException(
						m_valueName, "May not be an array"));
				}
			}
		}

		protected void validateStringFieldType() throws IOException
		{
			if (m_level == 1) {
				if (JWE_JSON_OBJECT_FIELDS.contains(m_valueName)
					|| JWE_JSON_ARRAY_FIELDS.contains(m_valueName)) {
					throw new ParsingValidationException(new JWInvalidFieldValueException(
						m_valueName, "May not be a string"));
				}
			}
		}

		protected void validateJWEFieldType(final String name) throws IOException
		{
			// Rejects a number, boolean or null for any known top-level member.
			if (m_level == 1 && JWE_JSON_FIELDS.contains(m_valueName)) {
				throw new ParsingValidationException(new JWInvalidFieldValueException(m_valueName,
					"May not be a " + name));
			}
		}

		@Override
		public JSONHandler numberValue(final String value) throws IOException
		{
			validateJWEFieldType("number");
			return super.numberValue(value);
		}

		@Override
		public JSONHandler booleanValue(final boolean value) throws IOException
		{
			validateJWEFieldType("boolean");
			return super.booleanValue(value);
		}

		@Override
		public JSONHandler nullValue() throws IOException
		{
			validateJWEFieldType("null");
			return super.nullValue();
		}
	}

	/**
	 * Inside the "recipients" array, each element object creates a new recipient and routes its
	 * members to that recipient's handler until the object closes.
	 */
	protected class JsonRecipientsHandler extends JsonHandlerBase
	{

		@Override
		public JSONHandler startObject() throws IOException
		{
			// Depth is checked before super.startObject, so only objects directly in the array
			// create recipients.
			if (isInArray() && getDepth() == 1) {
				pushDelegate(newRecipient().getHandler());
			}
			return super.startObject();
		}

		@Override
		public JSONHandler endObject() throws IOException
		{
			// Checked after super.endObject, when depth is back at the array level, matching the
			// push in startObject.
			super.endObject();
			if (getDepth() == 1 && isInArray()) {
				popDelegate();
			}
			return this;
		}

	}

	/**
	 * Reads the private "key" array of SecretKeySpec through reflection and overwrites it with
	 * random bytes; any failure, such as denied reflective access, is swallowed.
	 */
	static void destroySecretKeySpec(final SecretKeySpec secretKey)
	{
		try {
			final Field keyField = SecretKeySpec.class.getDeclaredField("key");
			keyField.setAccessible(true);
			RandomUtil.fillWithRandom((byte[]) keyField.get(secretKey));
		} catch (final Throwable e) {
			// failed to get a reference to the raw key, nothing we can do about
			// it
		}
	}
}
