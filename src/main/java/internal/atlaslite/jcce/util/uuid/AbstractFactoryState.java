package internal.atlaslite.jcce.util.uuid;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JsonHandlerBase;

import java.io.IOException;

/**
 * <p>Base class for stateless or stateful UUID generators.</p>
 *
 */
abstract class AbstractFactoryState extends JsonHandlerBase implements HasToJson,HasFromJson {

    //========================================================================
    // fields
    //

    //------------------------------------------------------------------------
    // constants
    //

    /**
     * <p>"version" field name.</p>
     */
    private static final String FIELD_VERSION = "version";

    //------------------------------------------------------------------------
    // variables or references
    //

    /**
     * <p>Version of UUID being emitted.</p>
     */
    private UUIDVersion m_version;

    //========================================================================
    // methods
    //

    /**
     * <p>Abstract method that must be implemented by sub-classes to emit
     * serialized representation of any instance data into a stream.</p>
     *
     * @param handler Handler to emit data to.
     * @throws IOException Thrown on IO errors.
     */
    protected abstract void emitJson(JSONHandler handler) throws IOException;

    /**
     * <p>Get version of UUID being emitted.</p>
     *
     * @return {@link UUIDVersion} instance with UUID version.
     */
    public UUIDVersion getVersion() {
        return m_version;
    }

    /**
     * <p>Set version of UUID being emitted.</p>
     *
     * @param version {@link UUIDVersion} instance with new UUID version.
     */
    public void setVersion(UUIDVersion version) {
        m_version = version;
    }

    @Override
    public JSONHandler getHandler() {
        // This object is its own parse handler, so state classes receive parse callbacks directly.
        return this;
    }

    @Override
    public final void toJson(JSONHandler handler) throws IOException {
        handler.startObject();

        // write version field
        handler.name(FIELD_VERSION).stringValue(getVersion().toXml());

        // delegate remaining to sub-class
        emitJson(handler);

        // end object
        handler.endObject();
    }

    @Override
    public JSONHandler stringValue(String value) throws IOException {
        // check for top-level "version" member
        if (getObjectDepth() == 0 && getDepth() == 1 && FIELD_VERSION.equals(getMemberName())) {
            // resolve the version from the value
            UUIDVersion version = UUIDVersion.V1.fromXml(value);

            // a V1 result for a value that is not one of the V1 names means
            // the value was not recognized
            if (version == UUIDVersion.V1 && !UUIDVersion.V1.getNames().contains(value)) {
                // The parse exception is wrapped in ParsingValidationException, which can be
                // raised here without the stringValue signature declaring it.
                throw new ParsingValidationException(new JSONParseException("Invalid version value: " + value));
            }
            // save the version for later validation test or reference
            else {
                setVersion(version);
            }
        }

        // The value is always passed on to the base handler, including for the version member.
        return super.stringValue(value);
    }
}
