package internal.atlaslite.jcce.json;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * A {@link JSONSerializer} that masks sensitive values for logging: each masked scalar is written as the string
 * <code>"*******"</code>. The structure and the member names stay visible.
 * <p>
 * A member is sensitive if its name is in the sensitive names (blacklist mode, the default), or if it is not in the
 * non-sensitive names (whitelist mode). Everything inside a sensitive member, object or array, is masked, and so is
 * everything when all is sensitive. Values without a member name (top-level, or elements of an array that is not
 * masked) are not masked.
 */
public class JSONSensitiveSerializer extends JSONSerializer {
    /**
     * The text written in place of a masked value.
     */
    private static final String MASK = "*******";

    /**
     * Whether every value is masked.
     */
    private boolean m_allSensitive = false;
    /**
     * The listed member names.
     */
    private final Set<String> m_memberNames = new HashSet<>();
    /**
     * Whether the listed names are the non-sensitive ones (whitelist) rather than the sensitive ones (blacklist).
     */
    private boolean m_whitelist = false;
    /**
     * For each open object or array, innermost first, whether its content is masked.
     */
    private final Deque<Boolean> m_masked = new ArrayDeque<>();
    /**
     * Whether the next value is masked, as decided by its member name; false if it has no name.
     */
    private boolean m_nextMasked = false;

    /**
     * Constructor.
     *
     * @param writer The writer receiving the text.
     */
    public JSONSensitiveSerializer(Writer writer) {
        super(writer);
    }

    /**
     * Sets whether every value is masked, whatever the member names.
     *
     * @param allSensitive Whether every value is masked.
     */
    public void setAllSensitive(boolean allSensitive) {
        m_allSensitive = allSensitive;
    }

    /**
     * Masks the values of the members with these names (blacklist mode), replacing any names set before.
     *
     * @param memberNames The sensitive member names.
     */
    public void setSensitiveMemberNames(Collection<? extends String> memberNames) {
        setMemberNames(memberNames, false);
    }

    /**
     * Masks the values of all members except those with these names (whitelist mode), replacing any names set before.
     *
     * @param memberNames The non-sensitive member names.
     */
    public void setNonSensitiveMemberNames(Collection<? extends String> memberNames) {
        setMemberNames(memberNames, true);
    }

    /**
     * Sets the listed member names and the mode.
     *
     * @param memberNames The names.
     * @param whitelist Whether the names are the non-sensitive ones.
     */
    private void setMemberNames(Collection<? extends String> memberNames, boolean whitelist) {
        // Names set before are dropped. A null collection leaves the set empty, so in whitelist
        // mode every named member is masked.
        m_memberNames.clear();
        if (memberNames != null) {
            m_memberNames.addAll(memberNames);
        }
        m_whitelist = whitelist;
    }

    /**
     * Decides whether the next value is masked, and forgets its member name.
     *
     * @return Whether the next value is masked.
     */
    private boolean takeMasked() {
        // Masked if everything is masked, if the enclosing container is masked, or if the member
        // name said so. peek() gives null outside every container, and Boolean.TRUE.equals turns
        // that into false, so top-level values are not masked by this term.
        final boolean masked = m_allSensitive || Boolean.TRUE.equals(m_masked.peek()) || m_nextMasked;
        // The decision is used up by one value. Without this reset, in {"pw":[1,2]} the stale name
        // would also mask the next sibling written without a name.
        m_nextMasked = false;
        return masked;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler startObject() throws IOException {
        // The decision is pushed before the parent writes the bracket. The container itself is
        // still written, and its content inherits the mask through peek() in takeMasked().
        m_masked.push(takeMasked());
        return super.startObject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler endObject() throws IOException {
        // poll() rather than pop(): on an unbalanced end it returns null instead of throwing, so
        // the parent's close() reports the error as an IOException.
        m_masked.poll();
        return super.endObject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler startArray() throws IOException {
        m_masked.push(takeMasked());
        return super.startArray();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler endArray() throws IOException {
        m_masked.poll();
        return super.endArray();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler name(String name) throws IOException {
        // Exclusive or of mode and membership. In blacklist mode (false) a listed name is masked;
        // in whitelist mode (true) an unlisted one is. With whitelist {"id"}, "id" gives true !=
        // true, so it is not masked.
        m_nextMasked = m_whitelist != m_memberNames.contains(name);
        return super.name(name);
    }

    /**
     * Writes the string, or the mask if it is sensitive.
     */
    @Override
    public JSONHandler stringValue(String value) throws IOException {
        // The mask is always written as a JSON string, so the output stays valid JSON whatever the
        // masked type.
        return super.stringValue(takeMasked() ? MASK : value);
    }

    /**
     * Writes the number, or the mask if it is sensitive.
     */
    @Override
    public JSONHandler numberValue(String value) throws IOException {
        // A masked number becomes the string "*******", so the value changes type in the output.
        return takeMasked() ? super.stringValue(MASK) : super.numberValue(value);
    }

    /**
     * Writes the boolean, or the mask if it is sensitive.
     */
    @Override
    public JSONHandler booleanValue(boolean value) throws IOException {
        return takeMasked() ? super.stringValue(MASK) : super.booleanValue(value);
    }

    /**
     * Writes null, or the mask if it is sensitive.
     */
    @Override
    public JSONHandler nullValue() throws IOException {
        return takeMasked() ? super.stringValue(MASK) : super.nullValue();
    }
}
