package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.collections.DeuceSet;
import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.exception.PreSerializationValidationException;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JsonHandlerBase;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.ContentEncryptionOutput;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.jwa.JWADefinitions;
import internal.atlaslite.jcce.jwa.JWAInvalidKeyException;
import internal.atlaslite.jcce.jwa.ProducerAgreedKeys;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CertificateUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.RandomUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

/**
 * Abstract base class to handle {@link JWE} recipients.
 *
 */
public abstract class AbstractJWERecipient<H extends JWEHeader>
	implements JWERecipient<H>
{
	/**
	 * Default PBE iteration count.
	 */
	private final static int DEFAULT_PBE_ITERATION_COUNT = 1000;

	/**
	 * JWERecipient header.
	 */
	private final H m_header;

	/**
	 * {@link JWE} owner.
	 */
	private final JWE<? extends JWEHeader,?> m_owner;

	/**
	 * Logical header of the JWERecipient combined with the header fields from
	 * {@link #m_owner}.
	 */
	private final JWEHeader m_logicalHeader;

	/**
	 * Will be non-null after {@link #setKeyManagement(String, Key)} is called.
	 */
	private CEKManagementParameters m_keyManagementParams;

	/**
	 * The non-encoded CEK.
	 */
	private SecretKey m_cek;

	/**
	 * The encoded CEK.
	 */
	private String m_encodedCEK;

	/**
	 * Destroyable instances that will be destroyed by {@link #cleanup()}.
	 */
	private Collection<Destroyable> m_toBeDestroyed;

	/**
	 * Constructs the instance with the specified header and {@link JWE} owner.
	 *
	 * @param header
	 *   The header of the recipient.
	 * @param owner
	 *   The {@link JWE} instance that owns this recipient.
	 */
	protected AbstractJWERecipient(H header,
		JWE<? extends JWEHeader,?> owner)
	{
		// All recipient header fields are unprotected, since they are serialized in the
		// recipient's own "header" member.
		m_header = header;
		// Mark all fields of the recipient header as unprotected.
		m_header.setAllUnprotected();
		m_owner = owner;
		/*
		 * Construct the logical header element by chaining the recipient
		 * header with that of the JWE returned by getOwner().getHeader().
		 */
		final DeuceSet<JWEHeader> headers =
		new DeuceSet<>(getHeader(), getOwner().getHeader());
		// The recipient header is listed before the owner's header. The union reaches both through
		// this callback, so fields set on either header later are seen through getLogicalHeader().
		m_logicalHeader = new JWEHeaderUnion(
			new JWEHeaderUnion.HasJWEHeaders()
			{
				@Override
				public Iterable<? extends JWEHeader> getJWEHeaders()
				{
					return headers;
				}
			}
		);
	}

	/**
	 * Returns the key management parameters.
	 *
	 * @return The key management parameters, or <em>null</em> if they have yet
	 *         to be set.
	 */
	private CEKManagementParameters getKeyManagementParams()
	{
		return m_keyManagementParams;
	}

	/**
	 * Sets the key management parameters.
	 *
	 * @param keyManagementParams
	 *   The key management parameters.
	 */
	private void setKeyManagementParams(
		CEKManagementParameters keyManagementParams)
	{
		m_keyManagementParams = keyManagementParams;
	}

	/**
	 * Adds a {@link Destroyable} instance to be destroyed by
	 * {@link #cleanup()}.
	 *
	 * @param destroyable
	 *   The object to destroy.
	 */
	protected void addForDestruction(Destroyable destroyable)
	{
		// Null is ignored, and the list is only created on first use.
		if (destroyable != null)
		{
			if (m_toBeDestroyed == null)
				m_toBeDestroyed = new ArrayList<Destroyable>(2);
			m_toBeDestroyed.add(destroyable);
		}
	}

	@Override
	public void cleanup()
	{
		if (!CollectionUtil.isEmpty(m_toBeDestroyed))
		{
			for (Destroyable destroyable : m_toBeDestroyed)
			{
				try
				{
					destroyable.destroy();
				}
				catch (DestroyFailedException e)
				{
					// The default Destroyable.destroy throws DestroyFailedException, so a
					// SecretKeySpec is cleared through AbstractJWE.destroySecretKeySpec instead.
					if (destroyable instanceof SecretKeySpec)
						AbstractJWE.destroySecretKeySpec((SecretKeySpec)destroyable);
				}
				catch (Throwable t)
				{
					// Any other failure is ignored so the remaining entries are still destroyed.
					continue;
				}
			}
		}
	}

	/**
	 * Returns the {@link JWE} this Recipient is associated with.
	 *
	 * @return The {@link JWE} this Recipient is associated with.
	 */
	protected JWE<? extends JWEHeader,?> getOwner()
	{
		return m_owner;
	}

	/**
	 * Sets the shared `alg` header field if not already set.
	 *
	 * @param alg
	 *   The algorithm.
	 */
	protected void setAlg(String alg)
	{
		// alg goes into the recipient header only when the shared JWE header lacks it. Whether the
		// recipient header holds alg then decides where the setHeader*Value methods put the fields
		// that depend on alg.
		if (!(getOwner().getHeader()).hasValue("alg"))
			getHeader().setAlgorithm(alg);
	}

	/**
	 * Sets the specified string-valued field to the specified value, ensuring
	 * that such field is placed in the appropriate header.
	 *
	 * @param name
	 *   The name of the field.
	 * @param value
	 *   The value.
	 */
	protected void setHeaderStringValue(String name, String value)
	{
		// Fields follow alg: a per-recipient alg keeps iv, tag, p2s, p2c, epk and kid in the
		// recipient header, otherwise they go to the shared header. setAlg must therefore run
		// before any of these setters.
		if (getHeader().hasValue("alg"))
			getHeader().setStringValue(name, value);
		else
			(getOwner().getHeader()).setStringValue(name, value);
	}

	/**
	 * Sets the specified byte array-valued field to the specified value,
	 * ensuring that such field is placed in the appropriate header.
	 *
	 * @param name
	 *   The name of the field.
	 * @param value
	 *   The value.
	 */
	protected void setHeaderByteArrayValue(String name, byte[] value)
	{
		if (getHeader().hasValue("alg"))
			getHeader().setByteArrayValue(name, value);
		else
			(getOwner().getHeader()).setByteArrayValue(name, value);
	}

	/**
	 * Sets the specified int-valued field to the specified value, ensuring
	 * that such field is placed in the appropriate header.
	 *
	 * @param name
	 *   The name of the field.
	 * @param value
	 *   The value.
	 */
	protected void setHeaderIntValue(String name, int value)
	{
		if (getHeader().hasValue("alg"))
			getHeader().setLongValue(name, (long)value);
		else
			(getOwner().getHeader()).setLongValue(name, (long)value);
	}

	/**
	 * Sets the specified JWK-valued field to the specified value, ensuring
	 * that such field is placed in the appropriate header.
	 *
	 * @param name
	 *   The name of the field.
	 * @param value
	 *   The value.
	 */
	protected void setHeaderJWKValue(String name, JWKey value)
	{
		if (getHeader().hasValue("alg"))
			getHeader().setJWKeyValue(name, value);
		else
			(getOwner().getHeader()).setJWKeyValue(name, value);
	}

	@Override
	public H getHeader()
	{
		return m_header;
	}

	/**
	 * Returns the logical header for this recipient.
	 *
	 * @return The logical header for this recipient.
	 */
	protected JWEHeader getLogicalHeader()
	{
		return m_logicalHeader;
	}

	@Override
	public void validate()
		throws JWValidationException
	{
		getHeader().validate();
		// If direct key management, the EncryptedKey must be absent.
		if (JWA.isDirectAlgorithm(getLogicalHeader().getAlgorithm()))
		{
			// getEncodedCEK returns the cached or parsed value for direct algorithms and never
			// computes one.
			if (StringUtil.isDefined(getEncodedCEK()))
				throw new JWInvalidFieldValueException(
					"encrypted_key",
					"Must be empty for Direct Encryption and Direct Key Agreement"
				);
		}
		validateHeaderAlgFields();
	}

	/**
	 * Validates fields in the Header that depend on the value of the
	 * alg field.
	 *
	 * @throws JWValidationException
	 */
	private void validateHeaderAlgFields()
		throws JWValidationException
	{
		String cekManagementAlg = getLogicalHeader().getAlgorithm();

		// "alg" must be set
		if (cekManagementAlg == null)
			throw new JWMissingFieldsException(
				"alg"
			);

		boolean ivRequired = JWA.doesAlgorithmRequireIV(cekManagementAlg);
		boolean ivPresent = getLogicalHeader().hasValue("iv");
		if (ivRequired && !ivPresent)
			throw new JWMissingFieldsException(
				"iv"
			);
		if (!ivRequired && ivPresent)
			throw new JWInvalidFieldValueException(
				"iv",
				"Extraneous IV not required by key-wrapping algorithm"
			);
		if (ivPresent)
		{
			// The header holds octets and the algorithm size is in bits; a 12-octet iv counts as
			// 96 bits.
			int actualIVBitLength = getLogicalHeader().getInitializationVector().length * 8;
			int expectedIVBitLength = JWA.getIVBitSize(cekManagementAlg);
			if (actualIVBitLength != expectedIVBitLength)
				throw new JWInvalidFieldValueException("iv",
					"Must be exactly " + expectedIVBitLength + " bits"
					+ " (is " + actualIVBitLength + ')'
				);
		}
		boolean tagRequired =
			JWA.doesAlgorithmProduceAuthenticationTag(cekManagementAlg);
		boolean tagPresent = getLogicalHeader().hasValue("tag");
		if (!tagRequired && tagPresent)
			throw new JWInvalidFieldValueException(
				"tag",
				"Extraneous tag not produced by key-wrapping algorithm"
			);
		if (tagRequired && !tagPresent)
			throw new JWMissingFieldsException(
				"tag"
			);
		if (tagPresent)
		{
			// A 16-octet tag counts as 128 bits.
			int actualTagBitLength = getLogicalHeader().getTag().length * 8;
			int expectedTagBitLength =
				JWA.getAuthenticationTagBitSize(cekManagementAlg);

			if (actualTagBitLength != expectedTagBitLength)
				throw new JWInvalidFieldValueException(
					"tag",
					"Must be exactly " + expectedTagBitLength + " bits"
					+ " (is " + actualTagBitLength + ')'
				);
		}
		if (JWA.isKeyAgreementAlgorithm(cekManagementAlg))
		{
			if (getLogicalHeader().getEphemeralPublicKey() == null)
				throw new JWMissingFieldsException(
					"epk"
				);
			// Key agreement here accepts only elliptic curve ephemeral keys.
			if (!(getLogicalHeader().getEphemeralPublicKey().getKey() instanceof ECPublicKey))
				throw new JWInvalidFieldValueException(
					"epk",
					"Must be an Elliptic Curve public key."
				);
		}
	}

	/**
	 * Validates a CEK key management algorithm as supplied to one of the
	 * {@link #setKeyManagement(String, Key)} methods.
	 *
	 * @param alg
	 *   The CEK key management algorithm.
	 *
	 * @return The key management algorithm to use.
	 *
	 * @throws JWEKeyManagementException
	 */
	private String validateKMAlg(String alg)
		throws JWEKeyManagementException
	{
		// An alg already in the shared header always wins. A caller-supplied alg must then equal
		// it or be null or empty.
		String headerAlg = getOwner().getHeader().getAlgorithm();
		if (headerAlg != null)
		{
			if (StringUtil.isDefined(alg))
			{
				if (!headerAlg.equals(alg))
					throw new JWEKeyManagementException(
						"Header field alg is defined in the JWE header"
					);
			}
			alg = headerAlg;
		}
		if (!StringUtil.isDefined(alg))
			throw new JWEKeyManagementException(
				"CEK management algorithm may not be null or empty"
			);
		return alg;
	}

	@Override
	public void setKeyManagement(String keyMgmtAlgorithm, Key keyManagementKey)
		throws JWEKeyManagementException
	{
		String alg = validateKMAlg(keyMgmtAlgorithm);

		// A direct algorithm without key agreement stores no parameters; its CEK comes only from
		// setCEK.
		if (!JWA.isDirectAlgorithm(alg))
		{
			if (JWA.isKeyWrappingAlgorithm(alg)
				|| JWA.isKeyAgreementAlgorithm(alg))
			{
				if (keyManagementKey == null)
					throw new JWEKeyManagementException(
						"CEK management key may not be null"
					);
				if (!JWA.isKeyFor(alg, keyManagementKey))
					throw new JWEKeyManagementException(
						"Invalid key for " + alg
					);
				// GCM key wrapping needs a SecretKey and an optional IV. The delegate stores the
				// parameters and calls setAlg and setEncodedCEK itself, hence the early return.
				if (JWA.isGCMAlgorithm(alg))
				{
					// We need an IV - use alternate method
					setKeyManagement(alg, (SecretKey)keyManagementKey, null);
					return;
				}
				else
					// Store the key used to wrap the CEK
					setKeyManagementParams(
						new KeyBasedCEKManagementParameters(keyManagementKey)
					);
			}
			else
			{
				throw new JWEKeyManagementException(
					"Invalid CEK management algorithm: " + alg
				);
			}
		}
		else
		{
			// Direct Key Agreement: store the key for deriving the CEK
			if (JWA.isKeyAgreementAlgorithm(alg))
			{
				setKeyManagementParams(
					new KeyBasedCEKManagementParameters(keyManagementKey)
				);
			}
		}
		setAlg(alg);
		// Clearing the cached encoding makes the next getEncodedCEK re-wrap the CEK with the new
		// parameters.
		setEncodedCEK(null);
	}

	@Override
	public void setKeyManagement(String keyMgmtAlgorithm,
		SecretKey keyManagementKey,
		byte[] iv)
		throws JWEKeyManagementException
	{
		String alg = validateKMAlg(keyMgmtAlgorithm);

		// A null iv is allowed here; encodeCEK later takes the header iv, then this one, then a
		// random one.
		if (!JWA.isKeyWrappingAlgorithm(alg)
			&& !JWA.isGCMAlgorithm(alg)) // can optionally use IV.
			throw new JWEKeyManagementException(
				"Invalid CEK management algorithm: " + alg
			);
		if (keyManagementKey == null)
			throw new JWEKeyManagementException(
				"CEK management key may not be null"
			);
		if (!JWA.isKeyFor(alg, keyManagementKey))
			throw new JWEKeyManagementException(
				"Invalid key for " + alg
			);
		setKeyManagementParams(
			new GCMCEKManagementParameters(keyManagementKey, iv)
		);
		setAlg(alg);
		setEncodedCEK(null);
	}

	@Override
	public void setKeyManagement(String keyMgmtAlgorithm,
		char[] passphrase,
		byte[] saltInput,
		int count)
		throws JWEKeyManagementException
	{
		String alg =  validateKMAlg(keyMgmtAlgorithm);

		if (!JWA.isKeyWrappingAlgorithm(alg) && !JWA.isPBEAlgorithm(alg))
			throw new JWEKeyManagementException(
				"Invalid CEK management algorithm: " + alg
			);
		if (ArrayUtil.isEmpty(passphrase))
			throw new JWEKeyManagementException(
				"Passphrase may not be null or empty"
			);
		// A null salt or a count of zero or less is filled in later by encodeCEK: a random 8-octet
		// salt, or DEFAULT_PBE_ITERATION_COUNT.
		setKeyManagementParams(
			new PBECEKManagementParameters(passphrase, saltInput, count)
		);
		setAlg(alg);
		setEncodedCEK(null);
	}

	@Override
	public void setKeyManagement(String keyMgmtAlgorithm,
		JWKey keyManagementJWK,
		byte[] iv)
		throws JWEKeyManagementException
	{
		String alg = validateKMAlg(keyMgmtAlgorithm);

		if (!JWA.isKeyManagementAlgorithm(alg))
			throw new JWEKeyManagementException(
				"Invalid CEK management algorithm: " + alg
			);
		if (keyManagementJWK == null)
			throw new IllegalArgumentException(
				"JWK may not be null"
			);
		if (!JWA.isKeyFor(alg, keyManagementJWK.getKey()))
			throw new JWEKeyManagementException("Key type "
				+ keyManagementJWK.getKey().getAlgorithm()
				+ " is not valid for algorithm: " + alg
			);
		// Asymmetric algorithms wrap with the public half of the JWK. All other algorithms need
		// the JWK's key to be a SecretKey, and a ClassCastException from the cast is turned into a
		// key management error.
		if (JWA.isAsymmetricKeyAlgorithm(alg))
			setKeyManagement(alg, keyManagementJWK.getPublicKey());
		else
		{
			try
			{
				setKeyManagement(alg, (SecretKey)keyManagementJWK.getKey(), iv);
			}
			catch (ClassCastException e)
			{
				throw new JWEKeyManagementException(
					"Invalid key for alg: " + alg,
					e
				);
			}
		}
		// kid is taken from getId() only when neither header already has one.
		if (!StringUtil.isDefined(getLogicalHeader().getKeyId()))
			setHeaderStringValue("kid", keyManagementJWK.getId());
		// A kid that is absent or differs from getKeyId() does not identify the key. A certificate
		// thumbprint or, as a last choice, the public JWK itself is added to the header instead.
		if ((!StringUtil.isDefined(getLogicalHeader().getKeyId())
			|| !getLogicalHeader().getKeyId().equals(
				keyManagementJWK.getKeyId()))
			&& keyManagementJWK.getPublicKey() != null
			)
		{
			// A thumbprint is computed from the certificate chain only when the JWK has none of
			// either kind.
			if (keyManagementJWK.getCertificateThumbprint() == null
				&& keyManagementJWK.getCertificateThumbprint_S256() == null
				&& !CollectionUtil.isEmpty(keyManagementJWK.getCertChain()))
				keyManagementJWK.setCertificateThumbprint();
			// The SHA-256 thumbprint is preferred over the SHA-1 one; only one of x5t#S256, x5t or
			// jwk is written.
			if (keyManagementJWK.getCertificateThumbprint_S256() != null)
				setHeaderByteArrayValue(
					"x5t#S256",
						keyManagementJWK.getCertificateThumbprint_S256()
				);
			else if (keyManagementJWK.getCertificateThumbprint() != null)
				setHeaderByteArrayValue(
					"x5t",
						keyManagementJWK.getCertificateThumbprint()
				);
			else if (keyManagementJWK.getKey() instanceof PublicKey)
				setHeaderJWKValue("jwk", keyManagementJWK);
		}
	}

	@Override
	public void setCEK(SecretKey cek)
	{
		// The check is by reference. Passing the same instance again keeps the cached encoded CEK,
		// and any other instance, including null, clears it.
		if (m_cek != cek)
		{
			m_cek = cek;
			setEncodedCEK(null);
		}
	}

	/**
	 * Returns the CEK if it is already set or {@link #getCEK(Key)} has been
	 * invoked.
	 *
	 * @return The CEK if it is already set or {@link #getCEK(Key)} has been
	 *         invoked.
	 */
	protected SecretKey getCEK()
	{
		return m_cek;
	}

	@Override
	public SecretKey deriveCEK()
		throws JWEKeyManagementException
	{
		String alg = getLogicalHeader().getAlgorithm();
		if (!StringUtil.isDefined(alg))
			throw new JWEKeyManagementException(
				"No key management algorithm has been set"
			);
		ProducerAgreedKeys producerAgreedKeys;
		// Only direct key agreement derives the CEK on the producer side, and only when
		// setKeyManagement stored a key-based parameter set holding the recipient's public key.
		if (JWA.isKeyAgreementAlgorithm(alg) && JWA.isDirectAlgorithm(alg))
		{
			if (getKeyManagementParams() instanceof KeyBasedCEKManagementParameters)
			{
				KeyBasedCEKManagementParameters keyBasedCEKMgmtParams =
					(KeyBasedCEKManagementParameters)getKeyManagementParams();
				try
				{
					producerAgreedKeys =
					JWA.agreeKey(
						alg,
						getLogicalHeader().getEncryptionAlgorithm(),
						(PublicKey)keyBasedCEKMgmtParams.getKeyManagementKey(),
						getLogicalHeader().getAgreementPartyUInfo(),
						getLogicalHeader().getAgreementPartyVInfo()
					);
				}
				catch (JWValidationException e)
				{
					throw new JWEKeyManagementException(
						"Error deriving key",
						e
					);
				}
				// The ephemeral public key goes into the header so the recipient can repeat the
				// agreement.
				setHeaderJWKValue(
					"epk",
					new JWKey(producerAgreedKeys.getEph())
				);
				// The derived key becomes the CEK of both this recipient and the JWE. It is also
				// registered for destruction, so it is destroyed when cleanup() runs.
				setCEK(producerAgreedKeys.getDerivedKey());
				// Copy to JWE level
				getOwner().setCEK(getCEK());
				// ...and destroy when done.
				addForDestruction(producerAgreedKeys.getDerivedKey());
				return getCEK();
			}
		}
		throw new JWEKeyManagementException(
			"Direct Key Agreement was not specified."
		);
	}

	@Override
	public SecretKey getCEK(Key keyManagementKey)
		throws JWValidationException
	{
		String cekManagementAlg = getLogicalHeader().getAlgorithm();
		if (cekManagementAlg == null)
			throw new JWEKeyManagementException(
				"No key management algorithm is specified in the header."
			);
		if (keyManagementKey == null)
			throw new JWEKeyManagementException(
				"Key management key is null."
			);
		// Unwrapping needs the encoded CEK, set either by parsing encrypted_key or by
		// setEncodedCEK.
		if (!StringUtil.isDefined(getEncodedCEK()))
			throw new JWEKeyManagementException(
				"No encoded CEK is available."
			);
		if (JWA.toJava(cekManagementAlg) == null)
			throw new JWEKeyManagementException(
				"Header-specified key management algorithm "
				+ cekManagementAlg + " is invalid."
			);
		setCEK(decodeCEK(keyManagementKey, cekManagementAlg));
		// With no enc field yet, checking the CEK against enc is left until enc is known. An owner
		// that is not an AbstractJWE always gets the check.
		String encAlg = getLogicalHeader().getEncryptionAlgorithm();
		// If the "enc" field is defined, go ahead and validate the CEK;
		// otherwise, this will need to be done when the second part of the
		// header (the "enc" field) arrives.
		// Skip the check if validation of JWEs has been turned off.
		if (encAlg != null)
			if (!(this.getOwner() instanceof AbstractJWE)
				|| ((AbstractJWE)getOwner()).isValidate())
				JWA.validateKey(encAlg, getCEK());
		return getCEK();
	}

	@Override
	public SecretKey getCEK(char[] passphrase)
		throws JWValidationException, JWEKeyManagementException
	{
		String cekManagementAlg = getLogicalHeader().getAlgorithm();
		if (cekManagementAlg == null)
			throw new JWEKeyManagementException(
				"No key management algorithm is specified in the header."
			);
		if (!JWA.isPBEAlgorithm(cekManagementAlg))
			throw new JWEKeyManagementException(
				"Header-specified key management algorithm "
				+ cekManagementAlg + " is not a PBE algorithm."
			);
		if (ArrayUtil.isEmpty(passphrase))
			throw new JWEKeyManagementException(
				"Passphrase may not be null or empty"
			);
		setCEK(decodeCEK(passphrase, cekManagementAlg));
		return getCEK();
	}

	@Override
	public SecretKey getCEK(JOSEAlgValidator validator, JOSEKeySelector keySelector)
		throws JWValidationException, JWEKeyManagementException
	{
		Key keyManagementKey = null;

		String cekManagementAlg = getLogicalHeader().getAlgorithm();
		if (cekManagementAlg == null)
			throw new JWEKeyManagementException(
				"No key management algorithm is specified in the header."
			);
		// Throw an exception if validation fails
		if (!validator.validateAlgorithm(cekManagementAlg))
			throw new JWEKeyManagementException(
				"Invalid key management algorithm: " + cekManagementAlg
			);
		// Each passphrase is tried in order. A JWAInvalidKeyException means the passphrase does
		// not fit and moves to the next; any other exception stops the loop.
		if (JWA.isPBEAlgorithm(cekManagementAlg))
		{
			/*
			 * This is the special case where there are potentially multiple
			 * "key management" keys; unlike the asymmetric or symmetric key
			 * case, not all may be involved in the recipient processing.
			 */
			for (char[] passphrase : keySelector.getPassphrases())
			{
				try
				{
					return getCEK(passphrase);
				}
				catch (JWAInvalidKeyException e)
				{
					// Try again.
				}
			}
			throw new JWEKeyManagementException(
				"No suitable passphrase for CEK retrieval was found"
			);
		}
		// The private key is looked up in this order: kid, x5t#S256 then x5t from the header, then
		// SHA-256 and SHA-1 thumbprints computed from x5c, and finally any suitable key.
		if (JWA.isAsymmetricKeyAlgorithm(cekManagementAlg))
		{
			String kid = getLogicalHeader().getKeyId();
			if (kid != null)
				keyManagementKey = keySelector.getPrivateKey(
						cekManagementAlg, kid
				);
			if (keyManagementKey == null)
			{
				byte[] x5t = getLogicalHeader().getX509SHA256Thumbprint();
				if (x5t == null)
					x5t = getLogicalHeader().getX509SHA1Thumbprint();
				if (x5t != null)
					keyManagementKey = keySelector.getPrivateKey(
						cekManagementAlg, x5t
					);
			}
			if (keyManagementKey == null)
			{
				Collection<? extends X509Certificate> x5cChain = getLogicalHeader().getX509CertChain();
				if (!CollectionUtil.isEmpty(x5cChain))
				{
					keyManagementKey = keySelector.getPrivateKey(
						cekManagementAlg,
						CertificateUtil.getSha256Thumbprint(x5cChain)
					);
					if (keyManagementKey == null)
						keyManagementKey = keySelector.getPrivateKey(
							cekManagementAlg,
							CertificateUtil.getSha1Thumbprint(x5cChain)
						);
				}
			}
			/*
			 * The last resort is to see if there is a suitable private key. If
			 * policy requires explicit key (hint) identification, this won't
			 * happen.
			 */
			if (keyManagementKey == null)
			{
				// The final lookup by algorithm alone is skipped when the owning factory requires
				// explicit key identification.
				if (!(this.getOwner() instanceof AbstractJWE)
					|| !((AbstractJWE)getOwner()).getFactory()
							.isExplicitKeyIdentificationOnly())
					keyManagementKey = keySelector.getPrivateKey(
						cekManagementAlg
					);
			}
		}
		else
		{
			// In direct mode the symmetric key is the CEK itself, so it is looked up by enc rather
			// than by alg.
			String encAlg = cekManagementAlg;
			// "enc" must be present and defined.
			if (JWA.isDirectAlgorithm(cekManagementAlg))
			{
				encAlg = getLogicalHeader().getEncryptionAlgorithm();
				if (encAlg == null)
					throw new JWMissingFieldsException(
						"enc"
					);
			}
			String kid = getLogicalHeader().getKeyId();
			if (kid != null)
				keyManagementKey = keySelector.getSymmetricKey(
						encAlg, kid
				);
			/*
			 * This last step would not occur if the policy requires that keys
			 * be uniquely identified.
			 */
			if (keyManagementKey == null)
			{
				if (!(this.getOwner() instanceof AbstractJWE)
					|| !((AbstractJWE)getOwner()).getFactory()
							.isExplicitKeyIdentificationOnly())
					keyManagementKey = keySelector.getSymmetricKey(encAlg);
			}
		}
		if (keyManagementKey == null)
			throw new JWEKeyManagementException(
				"No suitable key for CEK retrieval was found"
			);
		// Direct algorithms return the key, or the agreed key, as the CEK without touching
		// encrypted_key. m_cek is left unchanged in this case.
		if (JWA.isDirectAlgorithm(cekManagementAlg))
		{
			if (JWA.isKeyAgreementAlgorithm(cekManagementAlg))
			{
				// Turn the asymmetric key into a shared secret key
				String encAlg =
					getLogicalHeader().getEncryptionAlgorithm();
				if (encAlg == null)
					throw new JWMissingFieldsException(
						"enc"
					);
				JWKey epk = getLogicalHeader().getEphemeralPublicKey();
				if (epk == null)
					throw new JWMissingFieldsException(
						"epk"
					);
				keyManagementKey = JWA.agreeKey(
					cekManagementAlg,
					encAlg,
					epk.getPublicKey(),
					(PrivateKey)keyManagementKey,
					getLogicalHeader().getAgreementPartyUInfo(),
					getLogicalHeader().getAgreementPartyVInfo()
				);
				// The agreed key is destroyed by cleanup(), which makes the returned CEK unusable
				// after that call.
				addForDestruction((SecretKey)keyManagementKey);
			}
			return (SecretKey)keyManagementKey;
		}
		// Non-direct algorithms unwrap the encrypted_key with the key that was found.
		return getCEK(keyManagementKey);
	}

	@Override
	public String getEncodedCEK()
		throws IllegalStateException, JWValidationException
	{
		// The encoding is computed once and cached until setCEK with another key, setKeyManagement
		// or setEncodedCEK replaces it. For direct algorithms it stays null unless a parsed value
		// was set.
		if (m_encodedCEK == null)
		{
			String cekManagementAlg =
				getLogicalHeader().getAlgorithm();
			if (!StringUtil.isDefined(cekManagementAlg))
				throw new JWMissingFieldsException("alg");
			if (!JWA.isDirectAlgorithm(cekManagementAlg))
			{
				if (getCEK() == null)
					throw new IllegalStateException("No CEK has been set");
				m_encodedCEK = encodeCEK(cekManagementAlg);
			}
		}
		return m_encodedCEK;
	}

	/**
	 * Encodes the CEK using the key management parameters and the specified
	 * CEK management algorithm.
	 *
	 * @param cekManagementAlg
	 *   The key management algorithm to use.
	 *
	 * @return The encoded CEK.
	 */
	private String encodeCEK(String cekManagementAlg)
		throws JWValidationException
	{
		try
		{
			if (JWA.isKeyWrappingAlgorithm(cekManagementAlg)
				|| JWA.isKeyAgreementAlgorithm(cekManagementAlg))
			{
				if (JWA.isPBEAlgorithm(cekManagementAlg))
				{
					PBECEKManagementParameters params =
						(PBECEKManagementParameters)getKeyManagementParams();
					// A p2s already in the header takes precedence and is length-checked.
					// Otherwise the configured salt, or 8 random octets, is used and written as
					// p2s so the recipient can derive the same key.
					byte[] saltInput = getLogicalHeader().getPBES2SaltInput();
					if (saltInput == null)
					{
						saltInput = params.getSaltInput();
						if (saltInput == null)
							saltInput = RandomUtil.generateRandomByteArray(8);
						setHeaderByteArrayValue(
							"p2s",
							saltInput
						);
					}
					else if (saltInput.length < JWADefinitions.PBE_SALT_INPUT_MIN_OCTET_LENGTH)
						throw new JWInvalidFieldValueException(
							"p2s",
							"Salt input must be at least 8 octets long"
						);
					// A positive p2c in the header wins, then the configured count, then 1000. The
					// value chosen is written back as p2c.
					int pbes2Count = getLogicalHeader().getPBES2Count();
					if (pbes2Count <= 0)
					{
						pbes2Count = params.getCount();
						if (pbes2Count <= 0)
							pbes2Count = DEFAULT_PBE_ITERATION_COUNT;
						setHeaderIntValue(
							"p2c",
							pbes2Count
						);
					}
					return Base64Url.encode(
						JWA.wrapKey(
							cekManagementAlg,
							params.getPassphrase(),
							saltInput,
							pbes2Count,
							getCEK()
						)
					);
				}
				KeyBasedCEKManagementParameters params =
					(KeyBasedCEKManagementParameters)getKeyManagementParams();
				Key keyManagementKey = params.getKeyManagementKey();
				// If Key Agreement, do the key agreement part first
				// and then wrap the key
				if (JWA.isKeyAgreementAlgorithm(cekManagementAlg))
				{
					// Direct Key Agreement has no encrypted key
					if (JWA.isDirectAlgorithm(cekManagementAlg))
						return null;
					// Non-direct key agreement first agrees a key with the recipient's public key.
					// It then wraps the CEK with that key under the matching key-wrapping
					// algorithm.
					ProducerAgreedKeys producerAgreedKeys =
						JWA.agreeKey(
							cekManagementAlg,
							getLogicalHeader().getEncryptionAlgorithm(),
							(PublicKey)params.getKeyManagementKey(),
							getLogicalHeader().getAgreementPartyUInfo(),
							getLogicalHeader().getAgreementPartyVInfo()
						);
					keyManagementKey = producerAgreedKeys.getDerivedKey();
					// From here on, the GCM check and wrapKey use the mapped key-wrapping
					// algorithm, not the agreement algorithm.
					cekManagementAlg =
						JWA.keyAgreementToKeyWrapping(cekManagementAlg);
					setHeaderJWKValue(
						"epk",
						new JWKey(producerAgreedKeys.getEph())
					);
					addForDestruction(producerAgreedKeys.getDerivedKey());
				}
				byte[] iv = null;
				// The IV is present only in AES GCM Key Wrap mode
				if (JWA.isGCMAlgorithm(cekManagementAlg))
				{
					// The IV comes from the header iv, then the configured IV, then random octets
					// of JWA.getIVOctetCount. It is written back as iv so the recipient can
					// unwrap.
					iv = getLogicalHeader().getInitializationVector();
					if (iv == null)
					{
						if (params instanceof GCMCEKManagementParameters)
							iv = ((GCMCEKManagementParameters)params).getIV();
						if (iv == null)
							iv = RandomUtil.generateRandomByteArray(
								JWA.getIVOctetCount(cekManagementAlg)
							);
						setHeaderByteArrayValue("iv",
							iv);
					}
				}
				ContentEncryptionOutput output =
					JWA.wrapKey(cekManagementAlg, keyManagementKey, iv, getCEK());
				// Only algorithms that produce a tag add a tag field; an empty tag is not written.
				if (!ArrayUtil.isEmpty(output.getTag()))
					setHeaderByteArrayValue(
						"tag",
						output.getTag()
					);
				return Base64Url.encode(output.getCipherText());
			}
		}
		catch (ClassCastException e)
		{
			// This is reached when the stored parameters are of the wrong kind for the algorithm,
			// for example key-based parameters with a PBE algorithm.
			throw new JWEKeyManagementException(
				"Invalid or missing key management key"
			);
		}
		// This is reached for any algorithm that is neither key wrapping nor key agreement, which
		// includes direct encryption.
		throw new JWEKeyManagementException(
			"Invalid key management algorithm: " + cekManagementAlg
		);
	}

	/**
	 * Decodes the CEK using the specified password and CEK management
	 * algorithm.
	 *
	 * <p>
	 * Precondition: {@code getEncodedCEK() != null}.
	 *
	 * @param passphrase
	 *   The key management password.
	 * @param cekManagementAlg
	 *   The key management algorithm to use.
	 *
	 * @return The CEK.
	 */
	private SecretKey decodeCEK(char[] passphrase, String cekManagementAlg)
		throws JWValidationException
	{
		// The consuming side has no defaults: p2s and p2c must both be in the header, and the salt
		// must meet the minimum length.
		byte[] saltInput = getLogicalHeader().getPBES2SaltInput();
		if (saltInput == null)
			throw new JWMissingFieldsException(
				"p2s"
			);
		if (saltInput.length < JWADefinitions.PBE_SALT_INPUT_MIN_OCTET_LENGTH)
			throw new JWInvalidFieldValueException(
				"p2s",
				"Salt input must be at least 8 octets long"
			);
		int pbes2Count = getLogicalHeader().getPBES2Count();
		if (pbes2Count <= 0)
			throw new JWMissingFieldsException(
				"p2c"
			);
		return JWA.unwrapKey(cekManagementAlg,
			passphrase,
			saltInput,
			pbes2Count,
			Base64Url.decode(getEncodedCEK())
		);
	}

	/**
	 * Decodes the CEK using the specified key and
	 * CEK management algorithm.
	 *
	 * <p>
	 * Precondition: {@code getEncodedCEK() != null}.
	 *
	 * @param keyManagementKey
	 *   The key management key.
	 * @param cekManagementAlg
	 *   The key management algorithm to use.
	 *
	 * @return The CEK.
	 */
	private SecretKey decodeCEK(Key keyManagementKey,
		String cekManagementAlg)
		throws JWValidationException
	{
		try
		{
			if (JWA.isKeyWrappingAlgorithm(cekManagementAlg)
				|| JWA.isKeyAgreementAlgorithm(cekManagementAlg))
			{
				// The recipient repeats the agreement with its private key and the sender's epk.
				// enc is required because it is passed to the agreement.
				if (JWA.isKeyAgreementAlgorithm(cekManagementAlg))
				{
					// Turn the asymmetric key into a shared secret key
					String encAlg =
						getLogicalHeader().getEncryptionAlgorithm();
					if (encAlg == null)
						throw new JWMissingFieldsException(
							"enc"
						);
					JWKey epk = getLogicalHeader().getEphemeralPublicKey();
					if (epk == null)
						throw new JWMissingFieldsException(
							"epk"
						);
					keyManagementKey = JWA.agreeKey(
						cekManagementAlg,
						encAlg,
						epk.getPublicKey(),
						(PrivateKey)keyManagementKey,
						getLogicalHeader().getAgreementPartyUInfo(),
						getLogicalHeader().getAgreementPartyVInfo()
					);
					cekManagementAlg =
						JWA.keyAgreementToKeyWrapping(cekManagementAlg);
					addForDestruction((SecretKey)keyManagementKey);
				}
				byte[] iv = null;
				byte[] tag = null;
				// The IV is present only in AES GCM Key Wrap mode
				if (JWA.isGCMAlgorithm(cekManagementAlg))
				{
					// GCM key unwrapping requires both iv and tag from the header; other
					// algorithms pass null for both.
					iv = getLogicalHeader().getInitializationVector();
					if (iv == null)
						throw new JWMissingFieldsException(
							"iv"
						);
					tag = getLogicalHeader().getTag();
					if (tag == null)
						throw new JWMissingFieldsException(
							"tag"
						);
				}
				return JWA.unwrapKey(
					cekManagementAlg,
					keyManagementKey,
					iv,
					Base64Url.decode(getEncodedCEK()),
					tag
				);
			}
		}
		catch (IllegalArgumentException e)
		{
			// An IllegalArgumentException from anywhere in the try block is reported as a bad
			// encrypted_key encoding.
			throw new JWInvalidFieldValueException(
				"encrypted_key",
				"Invalid Base64-encoding"
			);
		}
		throw new JWInvalidFieldValueException(
			"alg",
			"Not a key management algorithm"
		);
	}

	@Override
	public void setEncodedCEK(String encodedKey)
	{
		m_encodedCEK = encodedKey;
	}

	@Override
	public void toJson(JSONHandler handler)
		throws IOException
	{
		// Make sure the encoded CEK is available first
		try
		{
			// The encoded CEK is computed before validation because encodeCEK writes p2s, p2c, iv,
			// tag and epk into the headers. Validating or serializing the header before that would
			// find those fields missing.
			getEncodedCEK();
		}
		catch (IllegalStateException e)
		{
			throw new PreSerializationValidationException(
				new JWValidationException(e));
		}
		catch (JWValidationException e)
		{
			throw new PreSerializationValidationException(e);
		}
		// Skip the check if validation of JWEs has been turned off.
		if (!(this.getOwner() instanceof AbstractJWE)
			|| ((AbstractJWE)getOwner()).isValidate())
			try
			{
				validate();
			}
			catch (JWValidationException e)
			{
				throw new PreSerializationValidationException(e);
			}
		// The constructor marks every recipient header field as unprotected, so this writes the
		// whole recipient header whenever it holds any field.
		if (getHeader().hasUnprotectedFields())
			getHeader().toJson(handler);
		String alg =
			getLogicalHeader().getAlgorithm();
		// Direct algorithms and a missing alg produce no encrypted_key member.
		if (alg != null
			&& !JWA.isDirectAlgorithm(alg))
			try
			{
				handler.name("encrypted_key")
					.stringValue(getEncodedCEK());
			}
			catch (IllegalStateException e)
			{
				throw new PreSerializationValidationException(
					new JWValidationException(e));
			}
			catch (JWValidationException e)
			{
				throw new PreSerializationValidationException(e);
			}
	}

	@Override
	public JSONHandler getHandler()
	{
		return new JsonSerializationHandler();
	}

	/**
	 * Handler class for JSON serialization.
	 *
	 */
	protected class JsonSerializationHandler
		extends JsonHandlerBase
		implements JWEDefinitions
	{
		@Override
		public JSONHandler startObject()
			throws IOException
		{
			// At depth 1 the member "header" is this recipient's header object, so its content is
			// parsed by the header's own handler.
			if (getDepth() == 1 && ("header".equals(getMemberName())))
				pushDelegate(AbstractJWERecipient.this.getHeader().getHandler());
			return super.startObject();
		}

		@Override
		public JSONHandler endObject()
			throws IOException
		{
			super.endObject();
			if (getDepth() == 1 && ("header".equals(getMemberName())))
			{
				popDelegate();
				// A recipient "header" member that yields no fields is rejected while parsing.
				if (!AbstractJWERecipient.this.getHeader().hasUnprotectedFields())
					throw new ParsingValidationException(
						new JWInvalidFieldValueException("header",
							"May not be empty"
						)
					);
			}
			return this;
		}

		@Override
		public JSONHandler stringValue(String value)
			throws IOException
		{
			// An empty encrypted_key is rejected while parsing. A valid value becomes the encoded
			// CEK for the later getCEK calls.
			if (getDepth() == 1 && "encrypted_key".equals(getMemberName()))
			{
				if (!StringUtil.isDefined(value))
					throw new ParsingValidationException(
						new JWInvalidFieldValueException("encrypted_key",
						"May not be empty"
					));
				AbstractJWERecipient.this.setEncodedCEK(value);
			}
			return super.stringValue(value);
		}
	};

	/**
	 * Key management parameters abstract base class; the subclass will depend
	 * on the key management type.
	 *
	 * @see KeyBasedCEKManagementParameters
	 * @see GCMCEKManagementParameters
	 * @see PBECEKManagementParameters
	 */
	private abstract static class CEKManagementParameters
	{
	}

	/**
	 * Key management parameters for key-based CEK management.
	 *
	 */
	private static class KeyBasedCEKManagementParameters
	extends CEKManagementParameters
	{
		/**
		 * The key management key.
		 */
		private final Key m_keyManagementKey;

		/**
		 * Constructs the instance with the specified key management key.
		 *
		 * @param keyManagementKey
		 *   The key management key.
		 */
		private KeyBasedCEKManagementParameters(Key keyManagementKey)
		{
			m_keyManagementKey = keyManagementKey;
		}

		/**
		 * Returns the key management key.
		 *
		 * @return The key management key.
		 */
		public Key getKeyManagementKey()
		{
			return m_keyManagementKey;
		}
	}

	/**
	 * Key management parameters for AES Galois/Counter Mode.
	 *
	 */
	private static class GCMCEKManagementParameters
	extends KeyBasedCEKManagementParameters
	{
		/**
		 * The initialization vector.
		 */
		private final byte[] m_iv;

		/**
		 * Constructs the instance with the specified key management key and IV.
		 *
		 * @param keyManagementKey
		 *   The key management key.
		 * @param iv
		 *   The initialization vector.
		 */
		private GCMCEKManagementParameters(Key keyManagementKey, byte[] iv)
		{
			super(keyManagementKey);
			m_iv = iv;
		}

		/**
		 * Returns the IV, or <em>null</em> if one does not exist.
		 *
		 * @return The IV, or <em>null</em> if one does not exist.
		 */
		public byte[] getIV()
		{
			return m_iv;
		}
	}

	/**
	 * Key management parameters for PBE CEK management.
	 *
	 */
	private static class PBECEKManagementParameters
	extends CEKManagementParameters
	{
		/**
		 * The PBE passphrase.
		 */
		private final char[] m_passphrase;

		/**
		 * the PBE salt input.
		 */
		private final byte[] m_saltInput;

		/**
		 * The PBE iteration count.
		 */
		private final int m_count;

		/**
		 * Constructs the instance with the specified PBE parameters.
		 *
		 * @param passphrase
		 *   The PBE passphrase.
		 * @param saltInput
		 *   The PBE salt input.
		 * @param count
		 *   The PBE iteration count.
		 */
		private PBECEKManagementParameters(char[] passphrase,
			byte[] saltInput,
			int count)
		{
			// Copies keep the stored values unaffected if the caller clears or reuses its arrays.
			// passphrase is non-null here because the caller rejects an empty passphrase.
			m_passphrase = Arrays.copyOf(passphrase, passphrase.length);
			m_saltInput = saltInput == null ? null :
				Arrays.copyOf(saltInput, saltInput.length);
			m_count = count;
		}

		/**
		 * Returns the passphrase.
		 *
		 * @return The passphrase.
		 */
		public char[] getPassphrase()
		{
			return m_passphrase;
		}

		/**
		 * Returns the salt input, or <em>null</em> if there is none.
		 *
		 * @return The salt input, or <em>null</em> if there is none.
		 */
		public byte[] getSaltInput()
		{
			return m_saltInput;
		}

		/**
		 * Returns the PBE iteration count.
		 *
		 * @return The PBE iteration count.
		 */
		public int getCount()
		{
			return m_count;
		}
	}
}
