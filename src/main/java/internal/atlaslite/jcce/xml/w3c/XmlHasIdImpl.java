package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.io.IOException;
import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Implementation of the {@code HasId} and {@code HasDisplayName} interfaces.
 * 
 * By default the {@code id} attribute is used to read/write the id 
 * property from/to DOM, but it is possible to set a different one.
 */
public class XmlHasIdImpl implements HasId, HasDisplayName, HasValidation, HasBuildString {
    /**
     * Owner is used only by getValidationName, which throws if the owner was given as null.
     */
    private final HasValidation m_owner;
    private final String m_id;
    private final String m_displayName;
    private final String m_idAttrSynonym;
    /**
     * Constructs from the ID and display name; only defined i.e. not empty valued Strings allowed.
     * 
     * @param owner         The owning class, MAY be {@code null}.
     * @param id            The ID, not {@code null} or empty value.
     * @param displayName   The display name, not {@code null} or empty value.
     */
    public XmlHasIdImpl(final HasValidation owner, final String id, final String displayName) {
        this(owner, id, displayName, null);
    }
    /**
     * Constructs from another id impl.
     * 
     * @param owner     The owning class, MAY be {@code null}.
     * @param other     The other one.
     */
    public XmlHasIdImpl(final HasValidation owner, final XmlHasIdImpl other) {
        this(owner, other.getId(), other.getDisplayName(), other.getIdAttrSynonym());
    }
    /**
     * Constructs from the ID, display name and optional attribute name; only defined i.e. not empty valued Strings allowed.
     * 
     * @param owner         The owning class, MAY be {@code null}.
     * @param id            The ID, not {@code null} or empty value.
     * @param displayName   The display name, not {@code null} or empty value.
     * @param idAttrSynonym The ID attribute synonym for the {@code id} attribute,
     *                      MUST have a define value and NOT equal {@code id}.
     */
    public XmlHasIdImpl(final HasValidation owner, final String id, final String displayName, final String idAttrSynonym) {
        m_owner = owner;
        // The string constructor rejects an undefined id or display name, while the DOM
        // constructors accept any attribute value, including missing ones.
        if (!StringUtil.isDefined(id)) {
            throw new IllegalArgumentException("ID value may not be null or empty.");
        }
        if (!StringUtil.isDefined(displayName)) {
            throw new IllegalArgumentException("Display name value may not be null or empty.");
        }
        m_id = id;
        m_displayName = displayName;
        m_idAttrSynonym = idAttrSynonym;
    }
    /**
     * Constructs from DOM :-).
     * 
     * @param owner     The owning class, MAY be {@code null}.
     * @param domElement    The DOM Element, NOT NULL.
     */
    public XmlHasIdImpl(final HasValidation owner, final Element domElement) {
        this(owner, null,domElement);
    }
    /**
     * Constructs from DOM :-).
     * 
     * @param owner         The owning class, MAY be {@code null}.
     * @param idAttrSynonym The ID attribute synonym for the {@code id} attribute,
     *                      MUST have a defined value and NOT equal {@code id}.
     * @param domElement    The DOM Element, NOT NULL.
     */
    public XmlHasIdImpl(final HasValidation owner, final String idAttrSynonym, final Element domElement) {
        m_owner = owner;
        // The plain id attribute wins; the synonym is read only when id is undefined and a synonym
        // is set.
        String id = XMLUtil.getAttributeNS(domElement, Namespace.NULL, ATTR_ID);
        // fall back to the synonym attribute if no plain id attribute is present
        if (!StringUtil.isDefined(id) && StringUtil.isDefined(idAttrSynonym)){
            id = XMLUtil.getAttributeNS(domElement, Namespace.NULL, idAttrSynonym);
        }
        m_id = id;
        // The display name is stored as read; when it is null, getDisplayName falls back to the
        // id.
        m_displayName = XMLUtil.getAttributeNS(domElement, Namespace.NULL, ATTR_DISPLAY_NAME);
        m_idAttrSynonym = idAttrSynonym;
    }
    
    
    /**
     * @return the owner
     */
    protected HasValidation getOwner() {
        return m_owner;
    }
    /**
     * The optional id attribute synonym.
     * 
     * @return  The optional id attribute synonym.
     */
    protected String getIdAttrSynonym() {
        return m_idAttrSynonym;
    }
    @Override
    /** The display name. */
    public String getDisplayName() {
        // Only null triggers the fallback, so an empty display name is returned unchanged, whereas
        // isDisplayNameDefined treats it as undefined.
        return m_displayName!=null ? m_displayName : getId();
    }
    
    public boolean isDisplayNameDefined() {
        return StringUtil.isDefined(m_displayName);
    }
    
    @Override
    /** The ID. */
    public String getId() {
        return m_id;
    }
    /**
     * Set the optional id attribute synonym, the id and display name in the DOM element.
     * 
     * @param domElement    The element, not {@code null}.
     * @return  The (modified) DOM element.
     */
    public Element append(final Element domElement) {
        // Writes the id under the synonym when one is set; the plain id attribute is not written
        // then, which mirrors the read order in the DOM constructor.
        String idAttrId = ATTR_ID;
        if (StringUtil.isDefined(getIdAttrSynonym())){
            idAttrId = getIdAttrSynonym();
        }
        XMLUtil.setAttributeNS(domElement, Namespace.NULL, idAttrId, getId());
        XMLUtil.setAttributeNS(domElement, Namespace.NULL, ATTR_DISPLAY_NAME, getDisplayName());
        return domElement;
    }
    
    /**
     * Creates the basic properties of this object as {@code HasId} and {@code HasDisplayName}, 
     * i.e. the id and display name.
     * 
     * The names are equal to a XML serialization.
     * 
     * @param json  The JSON handler, may not be {@code null}.
     * @throws IOException  A JSON generation related exception occurred.
     */
    public void createJson(final JSONHandler json) throws IOException {
        // Uses the same key choice as append, so the JSON and XML names match.
        String idAttrId = ATTR_ID;
        if (StringUtil.isDefined(getIdAttrSynonym())){
            idAttrId = getIdAttrSynonym();
        }
        JSONUtils.value(json, idAttrId, getId());
        JSONUtils.value(json, ATTR_DISPLAY_NAME, getDisplayName());
    }
    
    @Override
    public void validate(final ValidationMessages messages) {
        // no implementation
    }
    
    @Override
    public String getValidationName() {
        return getOwner().getValidationName();
    }
    
    static private final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new AttrDefString[]{
                                                                HasId.ATTR_DEF_ID_REQUIRED, HasDisplayName.ATTR_DEF_DISPLAYNAME_REQUIRED});
    
    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> result) {
        if (null != result) {
            result.addAll(VALIDATION_DEFINITIONS);
            // The synonym is marked required whenever it is non-null, even when it is empty.
            if (null != getIdAttrSynonym()) {
                result.add(new AttrDefString(getIdAttrSynonym(), Namespace.NULL, Required.REQUIRED));
            }
        }
        return result;
    }

    public String getValidationNameQualifier() {
        // Example: display name "Main" with id "k1" gives "Main (id=k1)"; with only the id,
        // "id=k1"; with neither, null.
        if (!(StringUtil.isDefined(getId()) || isDisplayNameDefined())) {
            return null;
        }
        final StringBuilder builder = new StringBuilder();
        // The flag stays true until a display name has been written; the parentheses are added
        // only in that case.
        boolean flag = true;
        if (isDisplayNameDefined()) {
            builder.append(getDisplayName());
            flag = false;
        }
        if (StringUtil.isDefined(getId())) {
            if (!flag) {
                builder.append(" (");
            }
            builder.append("id=").append(getId());
            if (!flag) {
                builder.append(')');
            }
        }
        return builder.toString();
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int indent){
        StringUtil.toString(builder, "Id", getId(), indent);
        StringUtil.toString(builder, "Display name", getDisplayName(), indent);
        return builder;
    }
    @Override
    public int hashCode() {
        // Hashes the same two values that equals compares, via getDisplayName, so an id-only
        // object equals one whose display name is that same id.
        int result = 0;
        result = HashCodeUtil.hash(result, getId());
        result = HashCodeUtil.hash(result, getDisplayName());
        return result;
    }
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if(obj instanceof XmlHasIdImpl){
            final XmlHasIdImpl other = (XmlHasIdImpl)obj;
            // areReferencesEqual is the comparison used for both fields; the owner and the synonym
            // do not take part in equality.
            return StringUtil.areReferencesEqual(getId(), other.getId())
                && StringUtil.areReferencesEqual(getDisplayName(), other.getDisplayName());
        }
        return false;
    }
}
