package internal.atlaslite.jcce.delivery;

/**
 * Default delivery element for which a byte[] passed for delivery is the element itself
 *
 *
 */
public class OctetStringElement implements HasToOctetString {
    /**
     * The factory holds no state, so one shared instance serves all callers.
     */
    private static final ElementFactory<OctetStringElement> FACTORY = new Factory();
    private final byte[] m_element;

    /**
     * Creates an instance of OctetStringElement
     *
     * @param element byte[] which makes up the element
     */
    public OctetStringElement(byte[] element) {
        // The array is stored as given, so changes the caller makes later show up in the element.
        m_element = element;
    }

    @Override
    public byte[] toOctetString() {
        return m_element;
    }

    @Override
    public long getElementSize() {
        // A null array throws NullPointerException here rather than in the constructor.
        return m_element.length;
    }

    /**
     * Getter for ElementFactory<OctetStringElement>
     *
     * @return ElementFactory<OctetStringElement>
     */
    public static ElementFactory<OctetStringElement> getFactory() {
        return FACTORY;
    }

    /**
     * ElementFactory for OctetStringElements
     *
     *
     */
    private static class Factory implements ElementFactory<OctetStringElement> {

        @Override
        public OctetStringElement newElement(byte[] octetString) {
            return new OctetStringElement(octetString);
        }

        @Override
        public Class<? extends OctetStringElement> getElementClass() {
            return OctetStringElement.class;
        }
    }
}
