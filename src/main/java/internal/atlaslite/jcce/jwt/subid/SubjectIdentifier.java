package internal.atlaslite.jcce.jwt.subid;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;
import internal.atlaslite.jcce.json.JsonHandlerBase;
import internal.atlaslite.jcce.json.tree.DOMProducer;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.uri.acct.AcctURI;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Base class for all Subject Identifier types.
 */
public abstract class SubjectIdentifier implements HasToJson, HasBuildString
{
    /**
     * Retrieves the subject identifier format.
     * @return A non-null string.
     */
    public abstract String getFormat();

    /**
     * Writes the fields specific to this identifier's format to the provided JSON handler.
     * @param handler The handler; should already be positioned within the outer object; will not be null.
     * @throws IOException if an I/O error occurs during handler operations.
     */
    protected abstract void _toJson(final JSONHandler handler)
            throws IOException;

    /**
     * {@inheritDoc}
     *
     * @throws IOException {@inheritDoc}
     */
    @Override
    public final void toJson(final JSONHandler handler)
            throws IOException
    {
        // The format field is always written first, before any subtype fields. The subtype writer
        // assumes it is already inside this open object and must neither open nor close it.
        handler.startObject();
        handler.name(SubjectIdentifierDefinitions.FIELD_FORMAT).stringValue(getFormat());
        // Subtypes write only their own named fields here. The aliases subtype writes nested
        // identifiers through their final toJson, so each nested element gets its own format
        // field.
        _toJson(handler);
        handler.endObject();
    }

    /**
     * Creates an instance of the proper subject identifier sub-type based on the given JSON text stream.
     * @param in The input stream; may not be null.
     * @param encoding The character encoding of the stream data; null to use UTF-8.
     * @return The constructed subject identifier; not null.
     * @throws JSONParseException if an error occurs in parsing the JSON, or if the parsed structure does not match
     *                            the defined JSON data structure for the Subject Identifier model.
     * @throws IOException if an I/O error occurs during data reading operations.
     */
    public static SubjectIdentifier fromJson(final InputStream in,
                                             final Charset encoding)
            throws JSONParseException,
                   IOException
    {
        // A null encoding falls back to UTF-8 rather than the platform default, so reading the
        // same bytes gives the same result on every machine.
        return fromJson(new InputStreamReader(in, (encoding != null) ? encoding : StringUtil.UTF_8));
    }

    /**
     * Creates an instance of the proper subject identifier sub-type based on the given JSON text.
     * @param json The JSON text; may not be null.
     * @return The constructed subject identifier; not null.
     * @throws JSONParseException if an error occurs in parsing the JSON, or if the parsed structure does not match
     *                            the defined JSON data structure for the Subject Identifier model.
     */
    public static SubjectIdentifier fromJson(final String json)
            throws JSONParseException
    {
        return fromJson(new StringReader(json));
    }

    /**
     * Creates an instance of the proper subject identifier sub-type based on the data from the given reader.
     * @param reader The reader of the JSON; may not be null.
     * @return The constructed subject identifier; not null.
     * @throws JSONParseException if an error occurs in parsing the JSON, or if the parsed structure does not match
     *                            the defined JSON data structure for the Subject Identifier model.
     */
    public static SubjectIdentifier fromJson(final Reader reader)
            throws JSONParseException
    {
        final JSONParser parser = JSONParserFactory.newInstance().newParser(reader);
        final Handler handler = new Handler();
        parser.setHandler(handler);
        // Parsing fills in the handler. If the input has no top-level object, the following call
        // throws IllegalStateException instead of returning null.
        parser.parse();
        return handler.getSubjectIdentifier();
    }

    /**
     * Retrieves the string response value of a child of the given node after validating the value.
     * @param parent The parent node; may not be null and should be an object node.
     * @param fieldName The name of the response field; may not be null or empty.
     * @return The retrieved value; null if there is no such child or if it isn't a string node.
     */
    protected static String getChildString(final JSONNode parent,
                                           final String fieldName)
    {
        final JSONNode child = parent.getChild(fieldName);
        return ((child != null) && child.isString()) ? child.getString() : null;
    }

    /**
     * Retrieves the string response value of a child of the given node after validating the value.
     * @param parent The parent node; may not be null and should be an object node.
     * @param fieldName The name of the response field; may not be null or empty.
     * @return The retrieved value; not null or empty.
     * @throws IOException if there is no valid string child with a non-empty value.
     */
    @SuppressWarnings("SameParameterValue")
    protected static String getRequiredChildString(final JSONNode parent,
                                                   final String fieldName)
            throws IOException
    {
        final String result = getChildString(parent, fieldName);

        // A string child that is present but empty is rejected the same way as a missing or
        // non-string child. The caller's constructor then never sees an empty value.
        if(StringUtil.isDefined(result))
        {
            return result;
        }

        // An IOException is used rather than IllegalArgumentException so JSON-field failures share
        // the same checked path as parse errors.
        throw new IOException("Missing or empty required field '" + fieldName + "'.");
    }

    /**
     * {@inheritDoc}
     * <p>
     * Sub-types should augment the result of this method with the &lt;Label: value&gt; description of their
     * additional fields.
     */
    @Override
    public StringBuilder buildString(final StringBuilder sb,
                                     final int indent)
    {
        StringUtil.label(sb, "Subject Identifier", indent);

        StringUtil.toString(sb, "Format", getFormat(), indent + 1);

        return sb;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString()
    {
        // The format label always comes first, followed by subtype fields indented one level
        // deeper. Subtypes extend the base output rather than replace it.
        return buildString(new StringBuilder(), 0).toString();
    }

    /**
     * Handler implementation for DOM construction of the Subject Identifier
     */
    public static class Handler
            extends JsonHandlerBase
    {
        /**
         * The parsed subject identifier; not null on success.
         */
        private SubjectIdentifier m_subjectIdentifier;

        /**
         * Tracks creation of the payload object.
         */
        private int m_startingObjectLevel = -1;

        /**
         * Retrieves the subject identifier retrieved via this handler.
         * @return The parsed identifier; not null.
         * @throws IllegalStateException if the JSON parsing has not successfully completed.
         */
        @SuppressWarnings("WeakerAccess")
        public SubjectIdentifier getSubjectIdentifier()
                throws IllegalStateException
        {
            if(m_subjectIdentifier != null)
            {
                return m_subjectIdentifier;
            }
            throw new IllegalStateException("JSON parsing has not completed or did not result in a valid object.");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JSONHandler startObject()
                throws IOException
        {
            super.startObject();

            // Only the first object seen starts DOM capture. Nested objects are forwarded by the
            // pushed delegate rather than by this branch, so they do not restart capture.
            if(m_startingObjectLevel < 0)
            {
                // The depth recorded here is the depth of the outer object, taken after the base
                // class has entered it. The closing check compares against this value.
                m_startingObjectLevel = getObjectDepth();
                pushDelegate(DOMProducer.newInstance());
                // The start event has already been consumed by this handler, so it is replayed on
                // the new delegate to open the root node of the DOM.
                return getDelegate().startObject();
            }

            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JSONHandler endObject()
                throws IOException
        {
            super.endObject();

            // Nothing is built until capture has begun, so an object end with no matching start
            // does nothing here.
            if(m_startingObjectLevel >= 0)
                if(m_startingObjectLevel > getObjectDepth())
                {
                    final DOMProducer delegate = (DOMProducer)popDelegate();
                    // A failure while validating the DOM propagates as an IOException from the
                    // parse, and the result field then stays null.
                    m_subjectIdentifier = fromDom(delegate.getJSONResult());
                }

            return this;
        }

        /**
         * Attempts to create a subject identifier given the provided DOM representation.
         * @param payload The DOM representation; not null
         * @return The constructed subject identifier.
         * @throws IOException for any identifier validation failures, as well as general I/O errors in the DOM
         *                     structure.
         */
        protected static SubjectIdentifier fromDom(final JSONNode payload)
                throws IOException
        {
            if(payload.isObject())
            {
                final JSONNode formatNode = payload.getChild(SubjectIdentifierDefinitions.FIELD_FORMAT);

                if((formatNode != null) && formatNode.isString())
                {
                    final String format = formatNode.getString();

                    // A format given as an empty string gets its own message, distinct from a
                    // format that is absent or not a string.
                    if(!StringUtil.isDefined(format))
                    {
                        throw new IOException("Invalid Subject Identifier JSON: empty format");
                    }

                    try
                    {
                        // Field names are matched case-sensitively. An unknown format is rejected
                        // rather than kept as a generic identifier.
                        switch(format)
                        {
                            case SubjectIdentifierDefinitions.FORMAT_ACCOUNT :
                                return new AccountSubjectIdentifier(payload);

                            case SubjectIdentifierDefinitions.FORMAT_EMAIL :
                                return new EmailSubjectIdentifier(payload);

                            case SubjectIdentifierDefinitions.FORMAT_ISSUER_AND_SUBJECT :
                                return new IssSubSubjectIdentifier(payload);

                            case SubjectIdentifierDefinitions.FORMAT_OPAQUE :
                                return new OpaqueSubjectIdentifier(payload);

                            case SubjectIdentifierDefinitions.FORMAT_PHONE_NUMBER :
                                return new PhoneNumberSubjectIdentifier(payload);

                            case SubjectIdentifierDefinitions.FORMAT_DECENTRALIZED_IDENTIFIER :
                                return new DidSubjectIdentifier(payload);

                            case SubjectIdentifierDefinitions.FORMAT_URI :
                                return new UriSubjectIdentifier(payload);

                            case SubjectIdentifierDefinitions.FORMAT_ALIASES :
                                return new AliasesSubjectIdentifier(payload);

                            default :
                                throw new IOException("Unsupported Subject Identifier format: '" +
                                                      format +
                                                      "'.");
                        }
                    }
                    catch(final IllegalArgumentException iae)
                    {
                        // Constructor validation errors, such as a bad acct URI or a wrong DID
                        // scheme, are converted to IOException. This keeps every JSON failure on
                        // the same checked exception; only the message is carried over.
                        throw new IOException(iae.getMessage());
                    }
                }

                throw new IOException("Invalid Subject Identifier JSON: no format");
            }

            throw new IOException("Invalid Subject Identifier JSON");
        }
    }

    /**
     * Conversion wrapper for Account Subject Identifier JSON.
     */
    @SuppressWarnings("WeakerAccess")
    public static class AccountSubjectIdentifier
            extends SubjectIdentifier
    {
        /**
         * The account URI.
         */
        private final String m_uri;

        /**
         * Constructs a new instance from the given user-part and host.
         * @param userPart The user-part of the account URI.
         * @param host The host portion of the account URI.
         * @throws IllegalArgumentException if the resulting account URI is not valid.
         */
        public AccountSubjectIdentifier(final String userPart,
                                        final String host)
                throws IllegalArgumentException
        {
            // The URI is assembled from its parts and then run through the same validation as the
            // single-string constructor.
            this(constructUri(userPart, host));
        }

        /**
         * Builds an account URI from the given components.
         * @param userPart The user-part of the account URI.
         * @param host The host portion of the account URI.
         * @return The URI based on the given parameters.
         */
        private static String constructUri(final String userPart,
                                           final String host)
        {
            final AcctURI uri = new AcctURI();

            uri.setUserPart(userPart);
            uri.setHost(host);

            return uri.toString();
        }

        /**
         * Constructs a new instance using the given account URI.
         * @param uri The account URI string; may not be null or empty.
         * @throws IllegalArgumentException if the URI is null, empty or not convertible to an <code>acct</code> URI.
         */
        public AccountSubjectIdentifier(final String uri)
                throws IllegalArgumentException
        {
            if(StringUtil.isDefined(uri))
            {
                // Parsed only to validate the URI
                //noinspection ResultOfObjectAllocationIgnored
                new AcctURI(uri);
                m_uri = uri;
            }
            else
            {
                throw new IllegalArgumentException("URI value may not be null or empty.");
            }
        }

        /**
         * Constructs a new instance from JSON object payload.
         * @param payload The JSON source; not null.
         * @throws IOException if the source does not include a non-empty URI string property.
         */
        private AccountSubjectIdentifier(final JSONNode payload)
                throws IOException
        {
            // A missing or empty uri field fails with an IOException before the URI validation
            // runs.
            this(getRequiredChildString(payload, SubjectIdentifierDefinitions.FIELD_URI));
        }

        /**
         * Gets the account URI.
         * @return The account URI; not null or empty.
         */
        @SuppressWarnings("unused")
        public String getUri()
        {
            return m_uri;
        }

        /**
         * Account Subject identifier format.
         * @return 'account'
         */
        @Override
        public String getFormat()
        {
            return SubjectIdentifierDefinitions.FORMAT_ACCOUNT;
        }

        /**
         * Outputs the URI value.
         * @param handler The handler to write to; not null.
         * @throws IOException for I/O errors.
         */
        @Override
        protected void _toJson(final JSONHandler handler)
                throws IOException
        {
            handler.name(SubjectIdentifierDefinitions.FIELD_URI).stringValue(getUri());
        }

        /**
         * Adds URI identification of this subject identifier.
         */
        @Override
        public StringBuilder buildString(final StringBuilder sb,
                                         final int indent)
        {
            final StringBuilder result = super.buildString(sb, indent);
            StringUtil.toString(result, "URI", getUri(), indent + 1);
            return result;
        }
    }

    /**
     * Conversion wrapper for Email Subject Identifier JSON.
     */
    @SuppressWarnings("WeakerAccess")
    public static class EmailSubjectIdentifier
            extends SubjectIdentifier
    {
        /**
         * The email address.
         */
        private final String m_email;

        /**
         * Constructs a new instance from the email address.
         * @param email The email address to use; may not be null or empty.
         * @throws IllegalArgumentException if the email is null or empty.
         */
        public EmailSubjectIdentifier(final String email)
                throws IllegalArgumentException
        {
            if(StringUtil.isDefined(email))
            {
                m_email = email;
            }
            else
            {
                throw new IllegalArgumentException("Email value may not be null or empty.");
            }
        }

        /**
         * Constructs a new instance from JSON object payload.
         * @param payload The JSON source; not null.
         * @throws IOException if the source does not include a non-empty email string property.
         */
        private EmailSubjectIdentifier(final JSONNode payload)
                throws IOException
        {
            this(getRequiredChildString(payload, SubjectIdentifierDefinitions.FIELD_EMAIL));
        }

        /**
         * Gets the email address of the subject.
         * @return The email address; not null or empty.
         */
        @SuppressWarnings("unused")
        public String getEmail()
        {
            return m_email;
        }

        /**
         * Email Subject identifier format.
         * @return 'email'
         */
        @Override
        public String getFormat()
        {
            return SubjectIdentifierDefinitions.FORMAT_EMAIL;
        }

        /**
         * Outputs email address value.
         * @param handler The handler to write to; not null.
         * @throws IOException for I/O errors.
         */
        @Override
        protected void _toJson(final JSONHandler handler)
                throws IOException
        {
            handler.name(SubjectIdentifierDefinitions.FIELD_EMAIL).stringValue(getEmail());
        }

        /**
         * Adds email address of this subject identifier.
         */
        @Override
        public StringBuilder buildString(final StringBuilder sb,
                                         final int indent)
        {
            final StringBuilder result = super.buildString(sb, indent);
            StringUtil.toString(result, "Email", getEmail(), indent + 1);
            return result;
        }
    }

    /**
     * Conversion wrapper for Issuer and Subject Identifier JSON.
     */
    @SuppressWarnings("WeakerAccess")
    public static class IssSubSubjectIdentifier
            extends SubjectIdentifier
    {
        /**
         * The issuer URI.
         */
        private final String m_issuer;

        /**
         * The subject identifier.
         */
        private final String m_subject;

        /**
         * Constructs a new instance from the issuer URI and subject identifier.
         * @param issuerUri The issuer URI; may not be null or empty.
         * @param subject The subject identifier; may not be null or empty.
         * @throws IllegalArgumentException if the issuer is null or empty; or if the subject is null or empty.
         */
        public IssSubSubjectIdentifier(final String issuerUri,
                                       final String subject)
                throws IllegalArgumentException
        {
            if(StringUtil.isDefined(issuerUri))
            {
                if(StringUtil.isDefined(subject))
                {
                    m_issuer = issuerUri;
                    m_subject = subject;
                }
                else
                {
                    throw new IllegalArgumentException("Subject identifier value may not be null or empty.");
                }
            }
            else
            {
                throw new IllegalArgumentException("Issuer URI value may not be null or empty.");
            }
        }

        /**
         * Constructs a new instance from JSON object payload.
         * @param payload The JSON source; not null.
         * @throws IOException if the source does not include non-empty issuer and subject string properties.
         */
        private IssSubSubjectIdentifier(final JSONNode payload)
                throws IOException
        {
            // The arguments are evaluated left to right, so a missing issuer is reported before a
            // missing subject.
            this(getRequiredChildString(payload, SubjectIdentifierDefinitions.FIELD_ISSUER), // issuer URI
                 getRequiredChildString(payload, SubjectIdentifierDefinitions.FIELD_SUBJECT)); // subject identifier
        }

        /**
         * Gets the issuer component of this subject identifier.
         * @return The issuer (URI); not null or empty.
         */
        @SuppressWarnings("unused")
        public String getIssuer()
        {
            return m_issuer;
        }

        /**
         * Gets the subject identifier component of this subject identifier.
         * @return The subject identifier; not null or empty.
         */
        @SuppressWarnings("unused")
        public String getSubject()
        {
            return m_subject;
        }

        /**
         * Issuer and Subject Subject Identifier format.
         * @return 'iss_sub'
         */
        @Override
        public String getFormat()
        {
            return SubjectIdentifierDefinitions.FORMAT_ISSUER_AND_SUBJECT;
        }

        /**
         * Outputs issuer and subject values.
         * @param handler The handler to write to; not null.
         * @throws IOException for I/O errors.
         */
        @Override
        protected void _toJson(final JSONHandler handler)
                throws IOException
        {
            handler.name(SubjectIdentifierDefinitions.FIELD_ISSUER).stringValue(getIssuer());
            handler.name(SubjectIdentifierDefinitions.FIELD_SUBJECT).stringValue(getSubject());
        }

        /**
         * Adds issuer and subject of this subject identifier.
         */
        @Override
        public StringBuilder buildString(final StringBuilder sb,
                                         final int indent)
        {
            final StringBuilder result = super.buildString(sb, indent);
            StringUtil.toString(result, "Issuer", getIssuer(), indent + 1);
            StringUtil.toString(result, "Subject", getSubject(), indent + 1);
            return result;
        }
    }

    /**
     * Conversion wrapper for Opaque Subject Identifier JSON.
     */
    @SuppressWarnings("WeakerAccess")
    public static class OpaqueSubjectIdentifier
            extends SubjectIdentifier
    {
        /**
         * The identifier value.
         */
        private final String m_id;

        /**
         * Constructs a new instance from the given identifier value.
         * @param id The identifier value; may not be null or empty.
         * @throws IllegalArgumentException if the value is null or empty.
         */
        public OpaqueSubjectIdentifier(final String id)
                throws IllegalArgumentException
        {
            if(StringUtil.isDefined(id))
            {
                m_id = id;
            }
            else
            {
                throw new IllegalArgumentException("Identifier value may not be null or empty.");
            }
        }

        /**
         * Constructs a new instance from JSON object payload.
         * @param payload The JSON source; not null.
         * @throws IOException if the source does not include a non-empty identifier string property.
         */
        private OpaqueSubjectIdentifier(final JSONNode payload)
                throws IOException
        {
            this(getRequiredChildString(payload, SubjectIdentifierDefinitions.FIELD_ID));
        }

        /**
         * Gets the value of this identifier.
         * @return The identifier; not null or empty.
         */
        @SuppressWarnings("unused")
        public String getId()
        {
            return m_id;
        }

        /**
         * Opaque Subject identifier format.
         * @return 'opaque'
         */
        @Override
        public String getFormat()
        {
            return SubjectIdentifierDefinitions.FORMAT_OPAQUE;
        }

        /**
         * Outputs opaque identifier value.
         * @param handler The handler to write to; not null.
         * @throws IOException for I/O errors.
         */
        @Override
        protected void _toJson(final JSONHandler handler)
                throws IOException
        {
            handler.name(SubjectIdentifierDefinitions.FIELD_ID).stringValue(getId());
        }

        /**
         * Adds identifier value of this subject identifier.
         */
        @Override
        public StringBuilder buildString(final StringBuilder sb,
                                         final int indent)
        {
            final StringBuilder result = super.buildString(sb, indent);
            StringUtil.toString(result, "Identifier", getId(), indent + 1);
            return result;
        }
    }

    /**
     * Conversion wrapper for Phone Number Subject Identifier JSON.
     */
    @SuppressWarnings("WeakerAccess")
    public static class PhoneNumberSubjectIdentifier
            extends SubjectIdentifier
    {
        /**
         * The phone number.
         */
        private final String m_phoneNumber;

        /**
         * Constructs a new instance from the phone number.
         * @param phoneNumber The phone number to use; may not be null or empty.
         * @throws IllegalArgumentException if the phone number is null or empty.
         */
        public PhoneNumberSubjectIdentifier(final String phoneNumber)
                throws IllegalArgumentException
        {
            if(StringUtil.isDefined(phoneNumber))
            {
                m_phoneNumber = phoneNumber;
            }
            else
            {
                throw new IllegalArgumentException("Phone number value may not be null or empty.");
            }
        }

        /**
         * Constructs a new instance from JSON object payload.
         * @param payload The JSON source; not null.
         * @throws IOException if the source does not include a non-empty phone number string property.
         */
        private PhoneNumberSubjectIdentifier(final JSONNode payload)
                throws IOException
        {
            this(getRequiredChildString(payload, SubjectIdentifierDefinitions.FIELD_PHONE_NUMBER));
        }

        /**
         * Gets the phone number of the subject.
         * @return The phone number; not null or empty.
         */
        @SuppressWarnings("unused")
        public String getPhoneNumber()
        {
            return m_phoneNumber;
        }

        /**
         * Phone number Subject identifier format.
         * @return 'phone_number'
         */
        @Override
        public String getFormat()
        {
            return SubjectIdentifierDefinitions.FORMAT_PHONE_NUMBER;
        }

        /**
         * Outputs phone number value.
         * @param handler The handler to write to; not null.
         * @throws IOException for I/O errors.
         */
        @Override
        protected void _toJson(final JSONHandler handler)
                throws IOException
        {
            handler.name(SubjectIdentifierDefinitions.FIELD_PHONE_NUMBER).stringValue(getPhoneNumber());
        }

        /**
         * Adds phone number of this subject identifier.
         */
        @Override
        public StringBuilder buildString(final StringBuilder sb,
                                         final int indent)
        {
            final StringBuilder result = super.buildString(sb, indent);
            StringUtil.toString(result, "Phone number", getPhoneNumber(), indent + 1);
            return result;
        }
    }

    /**
     * Represents the Decentralized Identifier Subject Identifier JSON model.
     */
    @SuppressWarnings("WeakerAccess")
    public static class DidSubjectIdentifier
            extends SubjectIdentifier
    {
        /**
         * The subject identifier DID URL.
         */
        private final String m_url;

        /**
         * Constructs a new instance using the given DID URL value.
         * @param url The subject identifier URL; must be defined and use a "did" scheme.
         * @throws IllegalArgumentException for null or empty parameter, or for non-did scheme field values.
         */
        public DidSubjectIdentifier(String url)
                throws IllegalArgumentException
        {
            if(StringUtil.isDefined(url))
            {
                // The first colon marks the scheme boundary. A leading colon gives 0 and is
                // treated as having no scheme. For example, "did:example:123" yields the scheme
                // "did".
                final int schemeEnd = url.indexOf(':');
                
                if(schemeEnd > 0)
                {
                    // The scheme is compared case-insensitively, so "DID:x" is accepted and stored
                    // unchanged.
                    if(SubjectIdentifierDefinitions.FORMAT_DECENTRALIZED_IDENTIFIER.equalsIgnoreCase(url.substring(0, schemeEnd)))
                    {
                        m_url = url;
                    }
                    else
                    {
                        throw new IllegalArgumentException("URL scheme is not '" + SubjectIdentifierDefinitions.FORMAT_DECENTRALIZED_IDENTIFIER + "'.");
                    }
                }
                else
                {
                    throw new IllegalArgumentException("Missing URL scheme");
                }
            }
            else
            {
                throw new IllegalArgumentException("DID URL value may not be null or empty.");
            }
        }

        /**
         * Constructs a new instance from JSON object payload.
         * @param payload The JSON source; not null.
         * @throws IOException if the source does not include a non-empty url string property.
         */
        private DidSubjectIdentifier(final JSONNode payload)
                throws IOException
        {
            this(getRequiredChildString(payload, SubjectIdentifierDefinitions.FIELD_URL));
        }

        /**
         * Gets the subject identifier DID URL.
         * @return The subject identifier DID URL.
         */
        public String getUrl()
        {
            return m_url;
        }

        /**
         * Decentralized Identifier subject identifier format.
         * @return 'did'
         */
        @Override
        public String getFormat()
        {
            return SubjectIdentifierDefinitions.FORMAT_DECENTRALIZED_IDENTIFIER;
        }

        /**
         * Outputs the subject's identifier as a DID URL.
         * @param handler The handler to write to; not null.
         * @throws IOException for stream output errors.
         */
        @Override
        protected void _toJson(JSONHandler handler)
                throws IOException
        {
            handler.name(SubjectIdentifierDefinitions.FIELD_URL).stringValue(getUrl());
        }

        /**
         * Adds DID URL of this subject identifier.
         */
        @Override
        public StringBuilder buildString(final StringBuilder sb,
                                         final int indent)
        {
            final StringBuilder result = super.buildString(sb, indent);
            StringUtil.toString(result, "URL", getUrl(), indent + 1);
            return result;
        }
    }

    /**
     * Conversion wrapper for URI Subject Identifier JSON.
     */
    @SuppressWarnings("WeakerAccess")
    public static class UriSubjectIdentifier
            extends SubjectIdentifier
    {
        /**
         * The URI value.
         */
        private final String m_uri;

        /**
         * Constructs a new instance from the given URI value.
         * @param uri The URI value; may not be null or empty.
         * @throws IllegalArgumentException if the value is null or empty.
         */
        public UriSubjectIdentifier(final String uri)
                throws IllegalArgumentException
        {
            if(StringUtil.isDefined(uri))
            {
                m_uri = uri;
            }
            else
            {
                throw new IllegalArgumentException("URI value may not be null or empty.");
            }
        }

        /**
         * Constructs a new instance from JSON object payload.
         * @param payload The JSON source; not null.
         * @throws IOException if the source does not include a non-empty URI string property.
         */
        private UriSubjectIdentifier(final JSONNode payload)
                throws IOException
        {
            this(getRequiredChildString(payload, SubjectIdentifierDefinitions.FIELD_URI));
        }

        /**
         * Gets the URI of the subject.
         * @return The URI; not null or empty.
         */
        @SuppressWarnings("unused")
        public String getUri()
        {
            return m_uri;
        }

        /**
         * URI Subject identifier format.
         * @return 'uri'
         */
        @Override
        public String getFormat()
        {
            return SubjectIdentifierDefinitions.FORMAT_URI;
        }

        /**
         * Outputs URI value.
         * @param handler The handler to write to; not null.
         * @throws IOException for I/O errors.
         */
        @Override
        protected void _toJson(final JSONHandler handler)
                throws IOException
        {
            handler.name(SubjectIdentifierDefinitions.FIELD_URI).stringValue(getUri());
        }

        /**
         * Adds URI of this subject identifier.
         */
        @Override
        public StringBuilder buildString(final StringBuilder sb,
                                         final int indent)
        {
            final StringBuilder result = super.buildString(sb, indent);
            StringUtil.toString(result, "URI", getUri(), indent + 1);
            return result;
        }
    }

    /**
     * Conversion wrapper for Aliases Subject Identifier JSON.
     */
    @SuppressWarnings("WeakerAccess")
    public static class AliasesSubjectIdentifier
            extends SubjectIdentifier
    {
        /**
         * The alias identifiers.
         */
        private final Collection<? extends SubjectIdentifier> m_identifiers;

        /**
         * Constructs a new instance from the given identifiers presented as an Aliases set.
         * @param identifiers The identifiers to incorporate within this alias set; may not be null or
         *                    empty.
         * @throws IllegalArgumentException if the set has no members.
         */
        public AliasesSubjectIdentifier(final Collection<? extends SubjectIdentifier> identifiers)
                throws IllegalArgumentException
        {
            if(!(CollectionUtil.isEmpty(identifiers)))
            {
                // A copy is taken so later changes to the caller's collection cannot alter this
                // identifier. Nested aliases are not checked on this path.
                m_identifiers = Collections.unmodifiableList(new ArrayList<>(identifiers));
            }
            else
            {
                throw new IllegalArgumentException("At least one alias must be supplied.");
            }
        }

        /**
         * Constructs a new instance from JSON object payload.
         * @param payload The JSON source; not null.
         * @throws IOException if there is no array child node with the name <code>identifiers</code>; or if an
         *                     <code>identifiers</code> array element is not an object node, is not a valid
         *                     subject identifier or is itself of the <code>aliases</code> format.
         */
        @SuppressWarnings("ConstantConditions")
        private AliasesSubjectIdentifier(final JSONNode payload)
                throws IOException
        {
            final JSONNode identifiersNode = payload.getChild(SubjectIdentifierDefinitions.FIELD_IDENTIFIERS);
            
            if((identifiersNode != null) && identifiersNode.isArray())
            {
                int       elementIndex  = 0;
                Collection<SubjectIdentifier> identifiers = new ArrayList<>();
                JSONNode  elementNode;
                
                // Elements are read until the first null index, so the array ends at the first
                // missing element. An empty array is accepted here, unlike the public constructor,
                // which requires at least one alias.
                while((elementNode = identifiersNode.getElement(elementIndex++)) != null)
                {
                    if(elementNode.isObject())
                    {
                        // Each element goes through the same format dispatch as a top-level
                        // identifier. Nesting is limited to one level by the aliases check that
                        // follows.
                        final SubjectIdentifier identifier = Handler.fromDom(elementNode);
                        
                        if(SubjectIdentifierDefinitions.FORMAT_ALIASES.equals(identifier.getFormat()))
                        {
                            // The index was already advanced by the loop condition, so one is
                            // subtracted to report the zero-based position of the failing element.
                            throw new IOException("Invalid array element [" +
                                                  (elementIndex - 1) +
                                                  "]: may not be 'aliases' format.");
                        }
                        
                        identifiers.add(identifier);
                    }
                    else
                    {
                        throw new IOException("Invalid array element [" + (elementIndex - 1) + "].");
                    }
                }
                
                m_identifiers = Collections.unmodifiableCollection(identifiers);
            }
            else
            {
                throw new IOException("Missing or invalid '" +
                                      SubjectIdentifierDefinitions.FIELD_IDENTIFIERS +
                                      "' array.");
            }

        }

        /**
         * Gets the full set of aliases supplied by this subject identifier. Note that this set should not
         * contain a nested alias collection.
         * @return The underlying alias set; not null.
         */
        public Collection<? extends SubjectIdentifier> getIdentifiers()
        {
            return m_identifiers;
        }

        /**
         * Aliases Subject identifier format.
         * @return 'aliases'
         */
        @Override
        public String getFormat()
        {
            return SubjectIdentifierDefinitions.FORMAT_ALIASES;
        }

        /**
         * Outputs identifiers.
         * @param handler The handler to write to; not null.
         * @throws IOException for I/O errors.
         */
        @Override
        protected void _toJson(final JSONHandler handler)
                throws IOException
        {
            // The array sits inside the outer object opened by toJson. Each element writes a
            // complete object with its own format field.
            handler.name(SubjectIdentifierDefinitions.FIELD_IDENTIFIERS)
                   .startArray();

            for(SubjectIdentifier identifier : getIdentifiers())
            {
                identifier.toJson(handler);
            }

            handler.endArray();
        }

        /**
         * Adds identifiers of this subject identifier.
         */
        @Override
        public StringBuilder buildString(final StringBuilder sb,
                                         final int indent)
        {
            final StringBuilder result = super.buildString(sb, indent);
            StringUtil.label(result, "Identifiers", indent + 1);

            // List each included identifier
            for(final SubjectIdentifier identifier : getIdentifiers())
            {
                // Nested identifiers are indented two levels, placing them one level beneath the
                // Identifiers label.
                StringUtil.toString(result, identifier, indent + 2);
            }

            return result;
        }
    }
}
