package internal.atlaslite.jcce.ldap.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Base of the constructed ASN.1 types whose content is a series of elements.
 */
public abstract class ASN1Structured
    extends ASN1Object
{
    private final ASN1Object[] m_content;


    /**
     * Creates a structured value from the first {@code count} elements of an array.
     *
     * @param identifier The identifier of the type.
     * @param elements   The elements, in order.
     * @param count      How many elements of the array belong to the value.
     */
    protected ASN1Structured( final ASN1Identifier identifier, final ASN1Object[] elements, final int count )
    {
        super( identifier );
        // Copying detaches the content from the caller's array, which the decoder keeps reusing
        // and growing. A count above the array length pads with nulls, and a negative count
        // throws.
        m_content = Arrays.copyOf( elements, count );
    }


    @Override
    public void encode( final ASN1Encoder encoder, final OutputStream output )
        throws IOException
    {
        encoder.encode( this, output );
    }


    /**
     * Returns the element at an index.
     *
     * @param index The zero based index.
     * @return The element, or {@code null} if the index is out of range.
     */
    public ASN1Object get( final int index )
    {
        // An out-of-range index gives null rather than throwing, so callers probing optional
        // trailing elements must check for null.
        return ( index >= 0 ) && ( index < m_content.length ) ? m_content[index] : null;
    }


    /**
     * Returns the elements in order, as a new array.
     *
     * @return The elements.
     */
    public ASN1Object[] toArray()
    {
        // Only the array is copied; the elements are the same objects, so changing one changes
        // this value.
        return m_content.clone();
    }
}
