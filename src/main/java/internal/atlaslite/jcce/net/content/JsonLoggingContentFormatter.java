package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;
import internal.atlaslite.jcce.json.JSONSensitiveSerializer;
import internal.atlaslite.jcce.net.HasLoggingContentFormatter;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * A formatter used to ensure sensitive content is hidden for JSON data for a logging context.
 * <p>
 * Sensitive information can be in two forms;
 * either set of 'sensitive' names, such that any data with a matching name is masked (i.e. '*'s are used to indicate the sensitive data), or
 * set of 'non sensitive' names, such that any data <strong>not</strong> matching a non-sensitive name is masked.
 * <p>
 * The 'sensitive' (blacklist) mode is used by default.
 */
public class JsonLoggingContentFormatter implements HasLoggingContentFormatter {

    /********************************
     * Sensitive mode enumeration.
     */

    /**
     * Determines whether the specific list of specific names should be blacklisted (i.e. 'sensitive'), and denoted as sensitive,
     * or whether they are the only names to be shown (i.e. when 'white-listed').
     */
    public enum Mode {

        /**
         * Member names provided are whitelisted, i.e. those names are non-sensitive and everything else is sensitive.
         */
        WHITELIST,

        /**
         * Member names provided are blacklisted, i.e. those names are sensitive and everything else is considered non-sensitive.
         */
        BLACKLIST,
    }

    /********************************
     * State variables.
     */

    private final Collection<String> m_list = new HashSet<>();

    /**
     * Defaults to false, meaning compact output.
     */
    private boolean m_indent;

    /**
     * Null leaves the serializer's own default whitespace in place.
     */
    private String m_whitespace;

    private boolean m_allSensitive;

    /**
     * A single list is shared by both modes; the last set or add call decides how the whole list
     * is read.
     */
    private Mode m_mode = Mode.BLACKLIST;

    /********************************
     * Methods.
     */

    /**
     * Returns whether to output with JSON markup such as indenting.
     *
     * @return whether to output with JSON markup such as indenting.
     * @see JSONSensitiveSerializer#isIndent()
     */
    public boolean isIndent() {

        return m_indent;
    }

    /**
     * Sets whether to output with JSON markup such as indenting.
     *
     * @param indent whether to output with JSON markup such as indenting.
     * @see JSONSensitiveSerializer#setIndent(boolean)
     */
    public void setIndent(final boolean indent) {

        m_indent = indent;
    }

    /**
     * Returns the whitespace string used to indent output.
     * A null value indicates to use default whitespace.
     * <p>
     * Note that this method only returns a non-null value when it has been specified.
     *
     * @return the whitespace string used to indent output.
     * @see JSONSensitiveSerializer#setWhitespace(String)
     */
    public String getWhitespace() {

        return m_whitespace;
    }

    /**
     * Sets the whitespace string used to indent output.
     * A null value indicates to use default whitespace.
     *
     * @param whitespace the whitespace string used to indent output.
     * @see JSONSensitiveSerializer#setWhitespace(String)
     */
    public void setWhitespace(final String whitespace) {

        m_whitespace = whitespace;
    }

    /**
     * Returns whether everything should be sensitive, basically acting like an override to the sensitive list.
     *
     * @return whether everything should be sensitive; otherwise only items within the sensitive list (or where 'not' in the non-sensitive) are considered sensitive.
     * @see JSONSensitiveSerializer#isAllSensitive()
     */
    public boolean isAllSensitive() {

        return m_allSensitive;
    }

    /**
     * Sets whether everything should be sensitive, basically acting like an override to the sensitive list.
     *
     * @param allSensitive whether everything should be sensitive; otherwise only items within the sensitive list (or where 'not' in the non-sensitive) are considered sensitive.
     * @see JSONSensitiveSerializer#isAllSensitive()
     */
    public void setAllSensitive(final boolean allSensitive) {

        m_allSensitive = allSensitive;
    }

    /**
     * Returns whether the specific list of specific names should be blacklisted (i.e. 'sensitive'), and denoted as sensitive,
     * or whether they are the only names to be shown (i.e. when 'white-listed').
     *
     * @return whether the specific list of specific names should be blacklisted (i.e. 'sensitive'), and denoted as sensitive,
     * or whether they are the only names to be shown (i.e. when 'white-listed').
     */
    public Mode getMode() {

        return m_mode;
    }

    /**
     * Sets the mode setting for determining whether the specific list of specific names should be blacklisted (i.e. 'sensitive'), and denoted as sensitive,
     * or whether they are the only names to be shown (i.e. when 'white-listed').
     *
     * @param mode the mode setting for determining whether the specific list of specific names should be blacklisted (i.e. 'sensitive'), and denoted as sensitive,
     *             or whether they are the only names to be shown (i.e. when 'white-listed').
     *             If null is specified then BLACKLIST is used.
     */
    protected void setMode(final Mode mode) {

        // Null falls back to BLACKLIST, so the mode is never null.
        m_mode = mode != null ? mode : Mode.BLACKLIST;
    }

    /**
     * Returns the members list; either sensitive or non-sensitive names depending on {@link #getMode() mode}.
     *
     * @return the members list; either sensitive or non-sensitive names depending on mode.
     * @see #setSensitiveMemberNames(Collection)
     * @see #setNonSensitiveMemberNames(Collection)
     * @see JSONSensitiveSerializer#addSensitiveMemberName(String)
     * @see JSONSensitiveSerializer#addNonSensitiveMemberName(String)
     */
    public Collection<? extends String> getMemberNamesList() {

        return Collections.unmodifiableCollection(m_list);
    }

    /**
     * Sets the list of sensitive member names.
     *
     * @param memberNames the sensitive member names; these are copied.
     * @return this instance.
     * @see #getMemberNamesList()
     * @see JSONSensitiveSerializer#addSensitiveMemberName(String)
     */
    public JsonLoggingContentFormatter setSensitiveMemberNames(final Collection<? extends String> memberNames) {

        // Replaces the list and switches to BLACKLIST, so earlier non-sensitive names become
        // sensitive names.
        CollectionUtil.copy(m_list, memberNames);
        setMode(Mode.BLACKLIST);

        return this;
    }

    /**
     * Adds to the list of sensitive member names.
     *
     * @param memberNames the sensitive member names.
     * @return this instance.
     * @see #getMemberNamesList()
     * @see JSONSensitiveSerializer#addSensitiveMemberName(String)
     */
    public JsonLoggingContentFormatter addSensitiveMemberNames(final Collection<? extends String> memberNames) {

        // An empty input changes neither the list nor the mode.
        if (!CollectionUtil.isEmpty(memberNames)) {
            setMode(Mode.BLACKLIST);
            m_list.addAll(memberNames);
        }

        return this;
    }

    /**
     * Adds a name of sensitive content.
     *
     * @param memberName the sensitive member name.
     * @return this instance.
     * @see #getMemberNamesList()
     * @see JSONSensitiveSerializer#addSensitiveMemberName(String)
     */
    public JsonLoggingContentFormatter addSensitiveMemberName(final String memberName) {

        // An undefined name is ignored and the mode is left unchanged.
        if (StringUtil.isDefined(memberName)) {
            setMode(Mode.BLACKLIST);
            m_list.add(memberName);
        }

        return this;
    }

    /**
     * Sets the list of non-sensitive member names.
     *
     * @param memberNames the non-sensitive member names; these are copied.
     * @return this instance.
     * @see #getMemberNamesList()
     * @see JSONSensitiveSerializer#addNonSensitiveMemberName(String)
     */
    public JsonLoggingContentFormatter setNonSensitiveMemberNames(final Collection<? extends String> memberNames) {

        // Replaces the list and switches to WHITELIST; every name not listed is masked.
        CollectionUtil.copy(m_list, memberNames);
        setMode(Mode.WHITELIST);

        return this;
    }

    /**
     * Adds to the list of non-sensitive member names.
     *
     * @param memberNames the non-sensitive member names.
     * @return this instance.
     * @see #getMemberNamesList()
     * @see JSONSensitiveSerializer#addNonSensitiveMemberName(String)
     */
    public JsonLoggingContentFormatter addNonSensitiveMemberNames(final Collection<? extends String> memberNames) {

        // Adding switches mode but keeps existing names, which then count as non-sensitive too.
        if (!CollectionUtil.isEmpty(memberNames)) {
            setMode(Mode.WHITELIST);
            m_list.addAll(memberNames);
        }

        return this;
    }

    /**
     * Adds a name of non-sensitive content.
     *
     * @param memberName the non-sensitive member name.
     * @return this instance.
     * @see #getMemberNamesList()
     * @see JSONSensitiveSerializer#addNonSensitiveMemberName(String)
     */
    public JsonLoggingContentFormatter addNonSensitiveMemberName(final String memberName) {

        // An undefined name is ignored and the mode is left unchanged.
        if (StringUtil.isDefined(memberName)) {
            setMode(Mode.WHITELIST);
            m_list.add(memberName);
        }

        return this;
    }

    /*
     * (non-Javadoc)
     * @see HasLoggingContentFormatter#formatForLogging(byte[], java.nio.charset.Charset)
     */
    @Override
    public String formatForLogging(final byte[] data, final Charset encoding) {

        // Null or empty data gets the interface default rather than a parse error.
        if (ArrayUtil.isEmpty(data)) {
            return HasLoggingContentFormatter.super.formatForLogging(data, encoding);
        }

        final StringWriter formattedOutput = new StringWriter();
        final JSONSensitiveSerializer serializer = new JSONSensitiveSerializer(formattedOutput);

        serializer.setIndent(isIndent());
        if (getWhitespace() != null) {
            serializer.setWhitespace(getWhitespace());
        }
        // Applied regardless of the list, as an override of the name-based rules.
        serializer.setAllSensitive(isAllSensitive());
        // With an empty list no names are passed, so even WHITELIST mode gives the serializer no
        // names.
        if (!CollectionUtil.isEmpty(getMemberNamesList())) {
            switch (getMode()) {
                case WHITELIST:
                    serializer.setNonSensitiveMemberNames(getMemberNamesList());
                    break;
                case BLACKLIST:
                default:
                    serializer.setSensitiveMemberNames(getMemberNamesList());
                    break;
            }
        }

        try (final InputStream requestStream = new MemoryInputStream(data)) {
            final JSONParser parser = JSONParserFactory.newInstance().newParser(requestStream, encoding);
            parser.setHandler(serializer);
            parser.parse();
            formattedOutput.flush();

            return formattedOutput.toString();

        } catch (final JSONParseException e) {
            // Errors are returned as the log text rather than thrown, so logging never fails; raw
            // data is not echoed.
            return "Error parsing JSON: " + e.toString();

        } catch (final Throwable e) {
            // Catches everything, including Errors, so a formatting fault cannot break the request
            // being logged.
            return "Unexpected error attempting to parse JSON: " + e.toString();
        }
    }
}
