package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.collections.DeuceSet;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.util.StringUtil;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Collection;

import javax.crypto.SecretKey;

/**
 * Interface that allows for JWKs to hold internal key containers of various types.
 * This allows for JWK to hold public-only keys, private-only keys, or
 * symmetric keys.
 * <p>
 *     Intended for internal use only.
 * </p>
 *
 * @param <T> Underlying Key type.
 */
abstract class KeyHolder<T extends Key> implements HasToJson, HasBuildString
{
    /**
     * Internal type-specific key holder.
     */
    private final T m_key;

    /**
     * Static Factory method returns the appropriate {@link KeyHolder} subclass
     * based on the given parameter {@link Key} class type.
     *
     * @param key Key to load.
     * @return KeyContainer loaded for that key.
     */
    @SuppressWarnings("ChainOfInstanceofChecks")
    static KeyHolder<?> getInstance(final @SuppressWarnings("TypeMayBeWeakened") Key key)
    {
        //Determine the appropriate KeyContainer based on the key parameter class type.
        KeyHolder<?> result;
        // Public keys and secret keys can stand alone, but a bare RSA or EC private key is
        // rejected because its holder needs the matching public key; use getInstances for key
        // pairs.
        if(key instanceof RSAPublicKey)
            result = new RSAPublicKeyHolder((RSAPublicKey)key);
        else if(key instanceof RSAPrivateKey)
            throw new IllegalArgumentException("Public key must be supplied with RSA private key");
        else if(key instanceof ECPublicKey)
            result = new ECPublicKeyHolder((ECPublicKey)key);
        else if(key instanceof ECPrivateKey)
            throw new IllegalArgumentException("Public key must be supplied with EC private key");
        else if(key instanceof SecretKey)
            result = new SymmetricKeyHolder((SecretKey)key);
        else
            throw new IllegalArgumentException("Key type " + key.getClass().getSimpleName() + " is not supported.");

        // Never null: every branch either assigns a holder or throws, and a null key fails the
        // first instanceof tests and reaches the final getClass call, which throws
        // NullPointerException.
        return result;
    }

    /**
     * Return the public key underlying this KeyHolder.
     *
     * @return Underlying public key.
     */
    abstract PublicKey getPublicKey();

    /**
     * Check if this object has a key equal to the provided Object.
     *
     * @param obj Object to check.
     * @return True if this object contains an equal key, false otherwise.
     */
    @Override
    public abstract boolean equals(Object obj);

    /**
     * Get the key hashcode.
     *
     * @return Hash of the key.
     */
    @Override
    public abstract int hashCode();

    /**
     * Create an appropriate KeyHolder or set of KeyHolders for the given key pair.
     * <p>
     *     We can't create instances for RSA or EC private keys without the corresponding
     *     public keys, so this static method helps provide the correct interface
     *     for them.
     * </p>
     *
     * @param privateKey Private key.
     * @param publicKey Public key.
     * @return Collection of KeyHolder instances with at least one element for the given keys.
     */
    static Collection<? extends KeyHolder<?>> getInstances(
            final PrivateKey privateKey,
            final PublicKey publicKey)
    {
        // Pairs the private key with its public half when the private key is RSA or EC; publicKey
        // is cast unchecked, so a mismatched pair fails with ClassCastException here.
        final KeyHolder<?> right;
        // Any other private key type goes through getInstance, which throws for types it does not
        // support.
        if(privateKey instanceof RSAPrivateKey)
            right = new RSAPrivateKeyHolder((RSAPrivateKey) privateKey, (RSAPublicKey) publicKey);
        else if(privateKey instanceof ECPrivateKey)
            right = new ECPrivateKeyHolder((ECPrivateKey) privateKey, (ECPublicKey) publicKey);
        else
            right = getInstance(privateKey);

        // Both holders go into the set; an RSA or EC private holder compares unequal to the public
        // holder, so the result normally has two entries.
        return new DeuceSet<>(
                right,
                getInstance(publicKey)
        );
    }

    /**
     * Helper method determines if the specified node has at least one non-null, valid key field.
     *
     * @param node JSON node to invoke.
     * @param fields Field names to test.
     * @return True if at least one field is present and non-null, false otherwise.
     */
    protected static boolean haveAnyField(final JSONNode node, final Collection<? extends String> fields)
    {
        // Presence alone counts here: a child that is not a string, or is an empty string, still
        // returns true.
        for(final String field : fields)
            if(node.getChild(field) != null)
                return true;

        // An empty field collection always gives false.
        return false;
    }

    /**
     * Helper method returns cleaned and validated String field from the JSON node.
     *
     * @param node Node to parse for the field.
     * @param field Field name.
     * @return Parsed value of the field, or null if not present or not a string.
     */
    protected static String getStringField(final JSONNode node, final String field)
    {
        // Stays null unless the child exists and is a string; non-string children are ignored
        // instead of raising an error.
        String result = null;
        final JSONNode child = node.getChild(field);
        if((child != null) && child.isString())
            result = StringUtil.notEmpty(child.getString());

        return result;
    }

    /**
     * Internal constructor.
     *
     * @param key Key this container is holding.
     */
    protected KeyHolder(final T key)
    {
        // Stored as given; the subclasses read it through getKey for equality, hashing and JSON
        // output.
        m_key = key;
    }

    /**
     * Return the Underlying key for this container.
     *
     * @return Underlying key.
     */
    public T getKey()
    {
        return m_key;
    }

    /**
     * Validate this KeyHolder.
     *
     * @param owner JWK owner for this key. Will not be null.
     * @param params Validation parameter receiver. Will not be null.
     * @throws JWValidationException on validation failure.
     */
    abstract void validate(final JWKey owner, final ValidationParameters params) throws JWValidationException;

    /**
     * Writes the key one indent level deeper than the holder, so nested output lines up under the
     * owner.
     */
    @Override
    public StringBuilder buildString(final StringBuilder sb, final int indent)
    {
        StringUtil.toStringSimpleClass(sb, getKey(), indent + 1);
        return sb;
    }

    @Override
    public final String toString()
    {
        // Final so every holder prints through buildString and the two forms cannot diverge.
        return buildString(new StringBuilder(), 0).toString();
    }
}
