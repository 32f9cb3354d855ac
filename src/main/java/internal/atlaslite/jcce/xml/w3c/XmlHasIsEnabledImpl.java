package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.configuration.HasIsEnabledImpl;

import org.w3c.dom.Element;

/**
 * Binds the generic enabled-state support to XMLBase owners; all the behaviour lives in
 * HasIsEnabledImpl.
 */
public class XmlHasIsEnabledImpl extends HasIsEnabledImpl<XMLBase> {
    /**
     * Constructor.
     * 
     * @param owner     The owning object.
     * @param isEnabled enabled or not
     */
    public XmlHasIsEnabledImpl(final XMLBase owner, final boolean isEnabled) {
        super(owner, isEnabled);
    }
    /**
     * Copy Constructor.
     * 
     * @param owner     The owning object.
     * @param other     The other impl.
     */
    public XmlHasIsEnabledImpl(final XMLBase owner, final HasIsEnabledImpl<XMLBase> other) {
        super(owner, other);
    }
    /**
     * DOM constructor.
     * 
     * @param owner             The owning object.
     * @param defaultEnabled    The value to use as default value for enabled/disabled, if the XML is NULL or there is
     *                          an error.
     * @param domElement        The DOM element to read from.
     */
    public XmlHasIsEnabledImpl(final XMLBase owner, final boolean defaultEnabled, final Element domElement) {
        // The defaultEnabled flag is passed as the fallback for missing or unreadable XML.
        super(owner, defaultEnabled, domElement);
    }
}
