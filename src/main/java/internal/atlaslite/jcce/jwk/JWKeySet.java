/*
 * Holds an ordered list of JWKey objects and looks keys up by id, algorithm, key operation or use.
 * It writes itself as a JSON object with a "keys" array and rebuilds itself from streamed JSON
 * events through an inner handler. The handler tracks nesting depth, hands each object inside the
 * "keys" array to a fresh JWKey.KeyHandler, and adds the key it produces. Whether a "keys" member
 * was seen is recorded so that validate can reject input without one. The keys-plus-chain flag is
 * pushed onto the keys whenever keys are set, added or the flag changes.
 */
package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.exception.PreSerializationValidationException;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONHandlerWrapper;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.NullJsonHandler;
import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class JWKeySet implements HasToJson, HasFromJson, HasBuildString {
	private final Collection<JWKey> m_keys = new ArrayList<>();
	/**
	 * When true, keys that fail to parse are dropped instead of aborting the parse;
	 * HandlerImpl.endObject reads it.
	 */
	private boolean m_ignoreBadKeys = false;
	private boolean m_keysPlusChain = false;
	/**
	 * Starts true so that sets built in code pass validate; the handler clears it at each
	 * top-level object and sets it again only when a top-level "keys" member appears.
	 */
	private boolean m_jsonKeysField = true;

	JWKeySet() {
		super();
	}

	boolean isIgnoreBadKeys() {
		return m_ignoreBadKeys;
	}

	JWKeySet setIgnoreBadKeys(boolean ignoreBadKeys) {
		m_ignoreBadKeys = ignoreBadKeys;
		return this;
	}

	protected boolean isJsonKeysField() {
		return m_jsonKeysField;
	}

	protected void setJsonKeysField(boolean jsonKeysField) {
		m_jsonKeysField = jsonKeysField;
	}

	/**
	 * A missing "keys" member fails before any key is checked; after that each key is validated in
	 * insertion order, and the first failure ends the check.
	 */
	void validate(ValidationParameters params) throws JWValidationException {
		if (!isJsonKeysField()) {
			throw new JWMissingFieldsException(Collections.singleton("keys"));
		}
		for (JWKey key : getKeys()) {
			key.validate(params);
		}
	}

	public Collection<? extends JWKey> getKeys() {
		return Collections.unmodifiableCollection(m_keys);
	}

	/**
	 * After copying, the set's current keys-plus-chain flag overrides whatever flag each key
	 * carried before.
	 */
	public JWKeySet setKeys(Collection<? extends JWKey> keys) {
		CollectionUtil.copy(m_keys, keys);
		for (JWKey k : getKeys()) {
			k.setKeysPlusChain(isKeysPlusChain());
		}
		return this;
	}

	/**
	 * Linear scan in insertion order that returns the first key whose id matches by
	 * StringUtil.areReferencesEqual, or null when none matches.
	 */
	public JWKey getKey(String kid) {
		for (JWKey k : getKeys()) {
			if (StringUtil.areReferencesEqual(kid, k.getKeyId())) {
				return k;
			}
		}
		return null;
	}

	public JWKeySet addKey(JWKey key) {
		return addKey(key, isKeysPlusChain());
	}

	/**
	 * A null key is ignored. The flag is written onto the key object itself, so the caller's key
	 * is changed before it is stored.
	 */
	public JWKeySet addKey(JWKey key, boolean keysPlusChain) {
		if (key != null) {
			key.setKeysPlusChain(keysPlusChain);
			m_keys.add(key);
		}
		return this;
	}

	public int size() {
		return getKeys().size();
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public boolean isKeysPlusChain() {
		return m_keysPlusChain;
	}

	/**
	 * Keys already held are updated here, and keys added later through addKey(JWKey) pick up the
	 * same value.
	 */
	public JWKeySet setKeysPlusChain(boolean keysPlusChain) {
		m_keysPlusChain = keysPlusChain;
		for (JWKey k : getKeys()) {
			k.setKeysPlusChain(isKeysPlusChain());
		}
		return this;
	}

	/**
	 * A key matched through key_ops wins; use is consulted only when findKeyForOp returns null,
	 * for example when op is undefined.
	 */
	public JWKey findKeyForOpOrUse(String alg, String op, String use) {
		JWKey key = findKeyForOp(alg, op);
		if (key == null) {
			key = findKeyForUse(alg, use);
		}
		return key;
	}

	/**
	 * For an asymmetric alg this picks which half of each key is tested. Use "enc" tests the
	 * public key when alg is a key management algorithm, and any other use tests it when alg is a
	 * signature algorithm; in all other cases the full key is tested. Example: use "sig" with an
	 * asymmetric signature alg checks k.getPublicKey(). The first match in insertion order is
	 * returned, or null when use is undefined or nothing matches.
	 */
	public JWKey findKeyForUse(String alg, String use) {
		if (StringUtil.isDefined(use)) {
			boolean isPublic = false;
			if (JWA.isAsymmetricKeyAlgorithm(alg)) {
				if ("enc".equals(use)) {
					isPublic = JWA.isKeyManagementAlgorithm(alg);
				}
				else {
					isPublic = JWA.isSignatureAlgorithm(alg);
				}
			}
			for (JWKey k : getKeys()) {
				if (use.equals(k.getUse()) && JWA.isKeyFor(alg, (isPublic ? k.getPublicKey() : k.getKey()))) {
					return k;
				}
			}
		}
		return null;
	}

	/**
	 * Same scan as findKeyForUse but driven by key_ops. For an asymmetric alg the public key is
	 * tested when op is "deriveKey" for key agreement, "wrapKey" for key wrapping, or "encrypt"
	 * for any other asymmetric alg; non-asymmetric algs always test the full key.
	 */
	public JWKey findKeyForOp(String alg, String op) {
		if (StringUtil.isDefined(op)) {
			boolean isPublic = false;
			if (JWA.isAsymmetricKeyAlgorithm(alg)) {
				if (JWA.isKeyAgreementAlgorithm(alg)) {
					isPublic = "deriveKey".equals(op);
				}
				else if (JWA.isKeyWrappingAlgorithm(alg)) {
					isPublic = "wrapKey".equals(op);
				}
				else {
					isPublic = "encrypt".equals(op);
				}
			}
			for (JWKey k : getKeys()) {
				if (k.getKeyOps().contains(op) && JWA.isKeyFor(alg, (isPublic ? k.getPublicKey() : k.getKey()))) {
					return k;
				}
			}
		}
		return null;
	}

	/**
	 * isPublic selects the public key or the full key for the alg check; the first matching key in
	 * insertion order wins.
	 */
	public JWKey findKeyForAlg(String alg, boolean isPublic) {
		for (JWKey k : getKeys()) {
			if (JWA.isKeyFor(alg, (isPublic ? k.getPublicKey() : k.getKey()))) {
				return k;
			}
		}
		return null;
	}

	// HasToJson
	@Override
	public void toJson(JSONHandler handler) throws IOException {
		handler.startObject();
		// The "keys" array is written even for an empty set, so output read back through the
		// handler still passes the keys-field check in validate.
		handler.name("keys").startArray();
		for (JWKey k : getKeys()) {
			k.toJson(handler);
		}
		handler.endArray();
		handler.endObject();
	}

	// HasFromJson
	@Override
	public JSONHandler getHandler() {
		// Each call returns a handler with fresh depth state that fills this set in place,
		// discarding earlier keys at the first top-level object.
		return new HandlerImpl();
	}

	@Override
	public int hashCode() {
		return HashCodeUtil.hash(0, getKeys());
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		else if (other instanceof JWKeySet) {
			JWKeySet o = (JWKeySet)other;
			// Order-insensitive, so two sets holding the same keys in different orders are equal.
			return CollectionUtil.equalsIgnoreOrder(getKeys(), o.getKeys());
		}
		return false;
	}

	@Override
	public StringBuilder buildString(final StringBuilder buffer, final int indent) {
		StringUtil.toStringSimpleClass(buffer, this, indent);
		StringUtil.toString(buffer, getKeys(), indent + 1);
		return buffer;
	}

	@Override
	public final String toString() {
		return buildString(new StringBuilder(), 0).toString();
	}

	/**
	 * Level 1 is the top-level object, level 2 the "keys" array and level 3 each key object. Trace
	 * for {"keys":[{"kty":...}]}: startObject goes to 1, name("keys") arms m_keysName, startArray
	 * goes to 2 and sets m_inKeys, startObject goes to 3 and creates a KeyHandler that receives
	 * the key's members, endObject returns to 2 and adds the key, and endArray returns to 1 and
	 * clears m_inKeys.
	 */
	private class HandlerImpl extends JSONHandlerWrapper {
		private int m_level;
		private boolean m_keysName = false;
		private boolean m_inKeys = false;
		private JWKey.KeyHandler m_keyHandler = null;

		private HandlerImpl() {
			super(NullJsonHandler.INSTANCE);
		}

		@Override
		protected JSONHandler getDelegate() {
			// While a key object is open, every event, nested ones included, goes to the key
			// handler; otherwise events reach only the null handler.
			if (m_keyHandler != null) {
				return m_keyHandler;
			}
			return super.getDelegate();
		}

		@Override
		public JSONHandler startObject() throws IOException {
			m_level++;
			if (m_level == 1) {
				// reset keys loaded from json
				setKeys(null);
				m_jsonKeysField = false;
			}
			// A "keys" member whose value is an object is disarmed here, so only an array directly
			// after the name is treated as the key list.
			m_keysName = false;
			if (m_level == 3 && m_inKeys) {
				m_keyHandler = new JWKey.KeyHandler();
			}
			return getDelegate().startObject();
		}

		@Override
		public JSONHandler endObject() throws IOException {
			// The key handler must receive its own closing brace before the level drops and the
			// finished key is collected.
			JSONHandler b = getDelegate().endObject();
			m_level--;
			if (m_inKeys && m_level == 2) {
				try {
					JWKey key = m_keyHandler.getKey();
					if (key != null) {
						addKey(key, key.isKeysPlusChain());
					}
				}
				catch (JSONParseException e) {
					// A swallowed key is simply not added. Validation failures are wrapped so that
					// callers can unwrap them back into JWValidationException, and any other error
					// aborts the parse as an IOException.
					if (isIgnoreBadKeys() ||
							e.getCause() instanceof JWUnsupportedKeyDataException) {
						// swallow
					}
					else if (e.getCause() instanceof JWValidationException) {
						throw new PreSerializationValidationException((JWValidationException)e.getCause());
					}
					else {
						throw new IOException("Error parsing key", e);
					}
				}
				b = getDelegate();
				// Clearing the key handler sends the remaining events back to the null handler
				// until the next key object opens.
				m_keyHandler = null;
			}
			return b;
		}

		@Override
		public JSONHandler startArray() throws IOException {
			m_level++;
			if (m_level == 1) {
				// A top-level array is rejected because a key set must be a JSON object.
				throw new IOException(new JSONParseException("Invalid JWK set: must be object"));
			}
			if (m_level == 2 && m_keysName) {
				m_inKeys = true;
				m_keysName = false;
			}
			return getDelegate().startArray();
		}

		@Override
		public JSONHandler endArray() throws IOException {
			m_level--;
			if (m_level == 1) {
				m_inKeys = false;
			}
			return getDelegate().endArray();
		}

		@Override
		public JSONHandler name(String name) throws IOException {
			// Only a "keys" name directly in the top-level object arms the array; any other name,
			// or any name inside a key, clears it.
			m_keysName = (!m_inKeys && m_level == 1 && "keys".equals(name));
			m_jsonKeysField |= m_keysName;
			return getDelegate().name(name);
		}
	}
}
