package internal.atlaslite.jcce.ldap.asn1;

import internal.atlaslite.jcce.io.MemoryOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>
 * Concrete implementation of the {@link ASN1Encoder} interface that produces
 * "basic" BER encoded ASN.1 data.
 * </p>
 * <p>
 * This encoder emits data with definite length fields, meaning every element is encoded with
 * the length of its value in the LDAP "length" field.</p>
 *
 */
public class LBEREncoder 
    implements ASN1Encoder
{
    
    private static final long serialVersionUID = 679614523971347323L;
    
    /**
     * Creates a new encoder.
     */
    public LBEREncoder()
    {
        // EMPTY
    }

    @Override
    public void encode( final ASN1Boolean asn1, final OutputStream output )
        throws IOException
    {
        // The identifier is written first, then the length, then the value, as BER requires for
        // every element.
        encode( asn1.getIdentifier(), output );
        output.write( 0x01 ); // single byte for length
        // A boolean's content is always exactly one byte, so the length is fixed at 1 and needs no
        // length encoder.
        output.write( asn1.booleanValue() ? 0xFF : 0x00  ); // TRUE == 0xFF, FALSE == 0x00
        
    }
    
    
    @Override
    public final void encode( final ASN1Numeric asn1, final OutputStream output )
        throws IOException
    {
        final byte[] bytes = new byte[8];
        final int[] lengthPtr = new int[1];
        final ASN1Identifier identifier = asn1.getIdentifier();
        final long value = asn1.longValue();
        // The sign is all ones for negative values and zero otherwise; it tells when the remaining
        // bytes are only sign extension.
        final long sign = value < 0 ? -1 : 0;
        long rest = value;
        final long bits = 0x80;
        
        // The loop always emits at least one byte, and it keeps going until the rest is sign fill
        // and the top bit of the last byte matches the sign. For example, 128 becomes 00 80 and
        // -129 becomes FF 7F.
        for( int i = 0; ( i == 0 ) || ( ( rest != sign ) || ( ( bytes[i-1] & bits ) != ( sign & bits ) ) ); i++ ) {
            bytes[i] = (byte)( rest & 0xFF );
            // The length never exceeds 8, because a long has 8 bytes, so it fits the single-byte
            // short length form.
            lengthPtr[0]++;
            rest >>= 8;
        }
        
        encode( identifier, output );
        output.write( lengthPtr[0] );
        
        // write in reverse.
        for( int i = lengthPtr[0]-1; i >= 0; i-- ) {
            output.write( bytes[i] );
        }
    }
    
    
    @Override
    public final void encode( final ASN1Null asn1, final OutputStream output )
        throws IOException
    {
        encode( asn1.getIdentifier(), output );
        // A NULL value has no content octets, only a zero length.
        output.write( 0x00 ); // single byte for 'zero-length'
    }
    
    
    @Override
    public final void encode( final ASN1OctetString asn1, final OutputStream output )
        throws IOException
    {
        encode( asn1.getIdentifier(), output );
        encodeLength( asn1.byteValue().length, output );
        output.write( asn1.byteValue() );
    }
    
    
    @Override
    public final void encode( final ASN1Structured asn1, final OutputStream output )
        throws IOException
    {
        encode( asn1.getIdentifier(), output );

        // encode composited data.
        final ASN1Object[] asn1set = asn1.toArray();
        // The children are encoded into memory first, because the definite length has to be
        // written before the content and isn't known until they are encoded.
        final MemoryOutputStream memory = new MemoryOutputStream();
        for( int i = 0; i < asn1set.length; i++ ) {
            asn1set[i].encode( this, memory );
        }
        encodeLength( memory.size(), output );
        output.write( memory.toByteArray() );
    }
    
    
    @Override
    public final void encode( final ASN1Tagged asn1, final OutputStream output )
        throws IOException
    {
        // An explicit tag wraps the full inner encoding (identifier, length and value) inside its
        // own identifier and length.
        if( asn1.isExplicit() ) {
            encode( asn1.getIdentifier(), output );
            final MemoryOutputStream memory = new MemoryOutputStream();
            asn1.taggedValue().encode( this, memory );
            encodeLength( memory.size(), output );
            output.write( memory.toByteArray() );
        }
        else {   
            // An implicit tag writes only the inner value's own encoding here; the tagged
            // identifier is not emitted.
            asn1.taggedValue().encode( this, output );
        }
        
    }
    
    
    @Override
    public final void encode( final ASN1Identifier asn1, final OutputStream output )
        throws IOException
    {
        // encode the identifier.
        
        final int c = asn1.getASN1Class();
        final int t = asn1.getTag();

        // The class goes in the top two bits of the identifier octet and the constructed flag in
        // bit 0x20.
        byte bits = (byte)( c << 6 );

        bits |= ( asn1.getConstructed() ? 0x20 : 0x00 );

        // Tags 0 to 30 fit in the low five bits of one octet. 0x1f in those bits signals that the
        // tag number follows in the next bytes.
        if( t < 0x1f ) {
            // single byte tag encoding.
            output.write(bits | t );
        }
        else {
            // multi byte tag encoding.
            bits |= 0x1f;
            output.write( bits );
            encodeTagInteger( t, output );
        }
    }
    
    
    private final void encodeLength( final int lenval, final OutputStream output )
        throws IOException
    {
        // encode an LDAP length field.
        
        int length = lenval;
        // Lengths below 128 use the short form of one byte. Larger ones use 0x80 plus the count of
        // big-endian length bytes; for example, 300 becomes 82 01 2C.
        if( length < 128 ) {
            // single byte.
            output.write( length );
        }
        else {
            // multi-byte encoding.
            final byte[] bytes = new byte[4];
            int count = 0;
            // A positive int needs at most 4 bytes, which matches the array size.
            while( length != 0 ) {
                bytes[count] = (byte)( length & 0xFF );
                length >>= 8;
                count++;
            }
            
            output.write( 0x80 | count );
            for( int i = count-1; i >= 0; i-- ) {
                output.write( bytes[i] );
            }
            
        }
    }
    
    
    /**
     * Writes a high tag number as base-128 digits, most significant first,
     * with the continuation bit set on all but the last byte.
     */
    private final void encodeTagInteger( final int tagval, final OutputStream output )
        throws IOException
    {
        int tag = tagval;
        // Five 7-bit groups cover the 31 value bits of a positive int.
        byte[] tmp = new byte[5];
        int i = 0;

        for( i = 0; tag != 0; i++ ) {
            tmp[i] = (byte)( tag & 0x7F );
            tag >>= 7;
        }

        // Every byte except the least significant group gets the continuation bit. For example,
        // tag 200 is written as 81 48.
        for( i -= 1 ; i > 0; i-- ) {
            output.write( tmp[i] | 0x80 );
        }

        output.write( tmp[0] );
    }
    
    
}
