/*
 * Base for JWK holders of asymmetric keys: it checks a public key's metadata and X.509 chain, and
 * decodes unsigned integer fields for subclasses that parse JSON. validate does work only when the
 * subclass's isPublicKey returns true. It then checks four things: the declared use does not
 * contradict the key operations, the first chain certificate carries the same public key, the
 * chain is linked correctly, and the certificate's key usage allows the use and operations.
 * Subclasses supply isPublicKey and publicKeysEqual, and call parseUnsignedField while building
 * keys from JSON.
 */
package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.JWInvalidCertChainException;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.CertificateUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.math.BigInteger;
import java.security.Key;
import java.security.PublicKey;
import java.security.cert.CertPathBuilderException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.security.auth.x500.X500Principal;

abstract class AsymmetricKeyHolder<T extends Key> extends KeyHolder<T> {
    protected AsymmetricKeyHolder(T key) {
        super(key);
    }

    /**
     * Decides whether validate runs any checks; holders returning false skip all of them.
     */
    protected abstract boolean isPublicKey();

    /**
     * Fallback comparison, consulted only when the encoded bytes of this key and the certificate
     * key differ.
     */
    protected abstract boolean publicKeysEqual(T thisKey, PublicKey thatKey);

    @Override
    void validate(JWKey key, ValidationParameters validationParameters) throws JWValidationException {
        if (isPublicKey()) {
            validatePublicKey(key, validationParameters);
        }
    }

    /**
     * Checks run in a fixed order: use against operations, certificate key against this key, chain
     * links, then certificate key usage; the first failure throws and the rest are skipped.
     */
    private void validatePublicKey(JWKey key, ValidationParameters validationParameters) throws JWValidationException {
        // Key operations must not contradict the declared key use
        if (StringUtil.isDefined(key.getUse())) {
            // With no use declared this loop is skipped entirely; operations not named in the
            // switch are ignored.
            for (String operation: key.getKeyOps()) {
                switch (operation) {
                    // Derive operations clash with both uses, so use 'sig' or 'enc' with
                    // 'deriveBits' or 'deriveKey' throws.
                    case JWKDefinitions.VALUE_KEY_OP_DERIVE_KEY: // Fall Through
                    case JWKDefinitions.VALUE_KEY_OP_DERIVE_BITS:
                        ensureNoUse(JWKDefinitions.VALUE_USE_SIGNATURE, key.getUse(), operation);
                        ensureNoUse(JWKDefinitions.VALUE_USE_ENCRYPTION, key.getUse(), operation);
                        break;
                    // Signing operations clash only with use 'enc'; for example, use 'enc' with
                    // 'verify' throws.
                    case JWKDefinitions.VALUE_KEY_OP_SIGN: // Fall Through
                    case JWKDefinitions.VALUE_KEY_OP_VERIFY:
                        ensureNoUse(JWKDefinitions.VALUE_USE_ENCRYPTION, key.getUse(), operation);
                        break;
                    // Encryption and key-wrapping operations clash only with use 'sig'.
                    case JWKDefinitions.VALUE_KEY_OP_DECRYPT: // Fall Through
                    case JWKDefinitions.VALUE_KEY_OP_ENCRYPT:
                    case JWKDefinitions.VALUE_KEY_OP_UNWRAP_KEY:
                    case JWKDefinitions.VALUE_KEY_OP_WRAP_KEY:
                        ensureNoUse(JWKDefinitions.VALUE_USE_SIGNATURE, key.getUse(), operation);
                        break;
                }
            }
        }

        // Everything below needs a non-empty chain; without one, the key passes after the use
        // check.
        Collection<? extends X509Certificate> chain = key.getCertChain();
        if (!CollectionUtil.isEmpty(chain)) {
            // The first certificate is treated as the end-entity certificate, so chains must be
            // ordered end-entity first.
            X509Certificate endEntityCertificate = CollectionUtil.getFirst(chain);
            // The byte comparison is tried first; the chain is rejected only when both it and
            // publicKeysEqual say the keys differ.
            if (ArrayUtil.compare(getKey().getEncoded(), endEntityCertificate.getPublicKey().getEncoded()) != 0
                    && !publicKeysEqual(getKey(), endEntityCertificate.getPublicKey())) {
                throw new JWInvalidCertChainException("Certificate public key does not match JWK public key.");
            }

            // With a trust store, full path validation goes to CertificateUtil; without one, only
            // issuer-to-subject links are checked, with no trust anchor.
            if (validationParameters.getTrustStore() != null) {
                try {
                    CertificateUtil.validateCertificateChain(chain, validationParameters.getTrustStore());
                } catch (CertPathBuilderException e) {
                    throw new JWInvalidCertChainException("Certificate chain failed path validation.", e);
                }
            } else {
                if (chain.size() > 1) {
                    Iterator<? extends X509Certificate> certificateIter = chain.iterator();
                    X509Certificate last = certificateIter.next();
                    X500Principal lastSubject = last.getSubjectX500Principal();
                    X500Principal lastIssuer = last.getIssuerX500Principal();
                    // Each certificate's subject must equal the issuer of the one before it. Take
                    // A issued by B, then B issued by C, then C: this passes. If the second
                    // subject were D, it fails with "D is not the issuer of certificate for A".
                    while (certificateIter.hasNext()) {
                        X509Certificate cert = certificateIter.next();
                        X500Principal subject = cert.getSubjectX500Principal();
                        if (!lastIssuer.equals(subject)) {
                            throw new JWInvalidCertChainException(subject.toString() + " is not the issuer of certificate for " +
                                lastSubject);
                        }
                        lastIssuer = cert.getIssuerX500Principal();
                        lastSubject = subject;
                    }
                }
            }

            // Key use must be allowed by the end entity certificate's key usage
            if (JWKDefinitions.VALUE_USE_ENCRYPTION.equals(key.getUse())) {
                // Use 'enc' needs the dataEncipherment usage and 'sig' needs digitalSignature;
                // other use values are not checked against the certificate.
                if (!CertificateUtil.hasUsage(CertificateUtil.KeyUsage.DATA_ENCIPHERMENT, endEntityCertificate)) {
                    throw new JWKInconsistentUseException("Use '" + JWKDefinitions.VALUE_USE_ENCRYPTION + "' is specified by " +
                            "key use but is not allowed by certificate key usage specificiation.");
                }
            } else if (JWKDefinitions.VALUE_USE_SIGNATURE.equals(key.getUse())) {
                if (!CertificateUtil.hasUsage(CertificateUtil.KeyUsage.DIGITAL_SIGNATURE, endEntityCertificate)) {
                    throw new JWKInconsistentUseException("Use '" + JWKDefinitions.VALUE_USE_SIGNATURE + "' is specified by " +
                            "key use but is not allowed by certificate key usage specificiation.");
                }
            }
            // Each listed operation needs a usage bit: encrypt and decrypt need dataEncipherment,
            // sign and verify need digitalSignature, and wrapKey and unwrapKey need
            // keyEncipherment.
            for (String operation: key.getKeyOps()) {
                switch (operation) {
                    case JWKDefinitions.VALUE_KEY_OP_DECRYPT: // Fall Through
                    case JWKDefinitions.VALUE_KEY_OP_ENCRYPT:
                        ensureKeyOp(endEntityCertificate, operation, CertificateUtil.KeyUsage.DATA_ENCIPHERMENT);
                        break;
                    case JWKDefinitions.VALUE_KEY_OP_SIGN: // Fall Through
                    case JWKDefinitions.VALUE_KEY_OP_VERIFY:
                        ensureKeyOp(endEntityCertificate, operation, CertificateUtil.KeyUsage.DIGITAL_SIGNATURE);
                        break;
                    case JWKDefinitions.VALUE_KEY_OP_WRAP_KEY: // Fall Through
                    case JWKDefinitions.VALUE_KEY_OP_UNWRAP_KEY:
                        ensureKeyOp(endEntityCertificate, operation, CertificateUtil.KeyUsage.KEY_ENCIPHERMENT);
                        break;
                    // derive key & derive bits are not supported by key usage so we do not check
                }
            }
        }
    }

    /**
     * Throws when the forbidden use equals the declared use; a null keyUse never matches.
     */
    private void ensureNoUse(String use, String keyUse, String operation) throws JWValidationException {
        if (use.equals(keyUse)) {
            throw new JWKInconsistentUseException(use, operation);
        }
    }

    private void ensureKeyOp(X509Certificate certificate, String operation, CertificateUtil.KeyUsage required)
            throws JWKInconsistentUseException {
        if (!CertificateUtil.hasUsage(required, certificate)) {
            throw new JWKInconsistentUseException("Key operation '" + operation + "' is specified but is not allowed by " +
                "certificate key usage specification.");
        }
    }

    /**
     * Reads a required string field as an unsigned big-endian integer, such as an EC coordinate or
     * private scalar.
     */
    protected static BigInteger parseUnsignedField(JSONNode key, String fieldName) throws JSONParseException {
        JSONNode node = key.getChild(fieldName);
        // A missing field and an empty string are both reported as missing; a present non-string
        // value is reported as invalid.
        if (node == null || (node.isString() && !StringUtil.isDefined(node.getString()))) {
            throw new JSONParseException(new JWMissingFieldsException(
                Collections.singleton(fieldName)
            ));
        }
        if (!node.isString()) {
            throw new JSONParseException(new JWInvalidFieldValueException(fieldName, "must be a string"));
        }

        byte[] value;
        // Base64url decoding is tried first and Base64Util decoding second; only when both fail is
        // the field invalid, carrying the first decoder's exception.
        try {
            value = Base64Url.decode(node.getString());
        } catch (IllegalArgumentException e) {
            try {
                value = Base64Util.decode(node.getString());
            } catch (IllegalArgumentException t) {
                throw new JSONParseException(new JWInvalidFieldValueException(fieldName, node.getString(), e));
            }
        }

        // Signum 1 keeps the result non-negative: a single byte 0xFF yields 255, not -1.
        return new BigInteger(1, value);
    }
}
