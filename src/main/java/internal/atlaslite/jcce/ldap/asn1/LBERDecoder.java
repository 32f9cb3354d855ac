package internal.atlaslite.jcce.ldap.asn1;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * <p>
 * Concrete implementation of the {@link ASN1Decoder} interface that reads the "basic" BER
 * encoded ASN.1 data that {@link LBEREncoder} writes.
 * </p>
 * <p>
 * As LDAP requires, only definite lengths (short and long form) and primitive OCTET STRINGs are
 * accepted. Universal BOOLEAN, INTEGER, OCTET STRING, NULL and SEQUENCE elements become the
 * matching types; other universal tags fail. An application, context or private element is
 * returned as an implicitly tagged value (LDAP tags implicitly): a primitive one holds its content
 * as an OCTET STRING, a constructed one its elements as a SEQUENCE, and either encodes back to the
 * same bytes.
 * </p>
 */
public class LBERDecoder
    implements ASN1Decoder
{

    private static final long serialVersionUID = 2810587014462937170L;

    /**
     * Deepest nesting of constructed elements that is decoded. LDAP data nests only a few levels;
     * the bound keeps the recursion well within the thread's stack.
     */
    private static final int MAX_DEPTH = 256;

    /**
     * Creates a new decoder.
     */
    public LBERDecoder()
    {
        // EMPTY
    }


    @Override
    public ASN1Object decode( final InputStream input )
        throws IOException
    {
        // The outermost element is at depth 0, and each constructed level adds one up to
        // MAX_DEPTH.
        return decode( input, 0 );
    }


    /**
     * Decodes one element that lies inside the given number of constructed elements.
     */
    private ASN1Object decode( final InputStream input, final int depth )
        throws IOException
    {
        final ASN1Identifier identifier = decodeIdentifier( input );
        final int length = decodeLength( input );
        // readNBytes reads in chunks, so a bogus length fails at the end of the data rather than
        // allocating the whole length up front.
        final byte[] content = input.readNBytes( length );
        // readNBytes returns fewer octets only at the end of the stream, so a short array means
        // the element is truncated.
        if( content.length != length ) {
            throw new EOFException( "BER element ends after " + content.length + " of " + length + " content octets" );
        }

        if( identifier.getASN1Class() != ASN1Identifier.UNIVERSAL ) {
            // The inner value takes this element's identifier through implicit tagging, so it
            // encodes back with the same class, form and tag.
            final ASN1Object inner = identifier.getConstructed() ? decodeSequence( content, depth ) : new ASN1OctetString( content );
            return new ASN1Tagged( identifier, inner, false );
        }

        final int tag = identifier.getTag();
        switch( tag ) {
            case ASN1Boolean.TAG:
                requireForm( identifier, false );
                if( length != 1 ) {
                    throw new IOException( "BER BOOLEAN has length " + length + ", not 1" );
                }
                // Any non-zero octet is TRUE in BER.
                return new ASN1Boolean( content[0] != 0 );

            case ASN1Integer.TAG:
                requireForm( identifier, false );
                // Zero octets is not a valid INTEGER, and more than 8 could not fit a long without
                // losing the high bits.
                if( ( length < 1 ) || ( length > 8 ) ) {
                    throw new IOException( "BER INTEGER has " + length + " content octets; 1 to 8 are supported" );
                }
                // Two's complement, most significant octet first: the first octet is sign
                // extended, so FF 7F gives -129.
                long value = content[0];
                for( int i = 1; i < length; i++ ) {
                    // Each later octet is taken unsigned; for example 01 00 gives 1 << 8 | 0 =
                    // 256.
                    value = ( value << 8 ) | ( content[i] & 0xFF );
                }
                return new ASN1Integer( value );

            case ASN1OctetString.TAG:
                requireForm( identifier, false );
                return new ASN1OctetString( content );

            case ASN1Null.TAG:
                requireForm( identifier, false );
                if( length != 0 ) {
                    throw new IOException( "BER NULL has length " + length + ", not 0" );
                }
                return new ASN1Null();

            case ASN1Sequence.TAG:
                requireForm( identifier, true );
                return decodeSequence( content, depth );

            default:
                throw new IOException( "BER universal tag " + tag + " is not supported" );
        }
    }


    /**
     * Fails unless the element has the given form. SEQUENCE is always constructed, and the other
     * supported universal types, OCTET STRING included as LDAP requires, always primitive.
     */
    private void requireForm( final ASN1Identifier identifier, final boolean constructed )
        throws IOException
    {
        if( identifier.getConstructed() != constructed ) {
            throw new IOException( "BER universal tag " + identifier.getTag() + " must be " + ( constructed ? "constructed" : "primitive" ) );
        }
    }


    /**
     * Decodes the content of a constructed element into a SEQUENCE of its elements.
     */
    private ASN1Sequence decodeSequence( final byte[] content, final int depth )
        throws IOException
    {
        // The check runs before any child is parsed, so every constructed level counts toward the
        // limit, including tagged ones.
        if( depth >= MAX_DEPTH ) {
            throw new IOException( "BER elements are nested more than " + MAX_DEPTH + " levels deep" );
        }
        final InputStream input = new ByteArrayInputStream( content );
        ASN1Object[] elements = new ASN1Object[4];
        int count = 0;
        // For a ByteArrayInputStream, available() is exactly the unread octet count, so the loop
        // stops at the end of the content. A child that claims more octets than remain fails with
        // EOFException.
        while( input.available() > 0 ) {
            if( count == elements.length ) {
                // The array doubles when full (4, 8, 16 and so on); ASN1Sequence copies only the
                // used slots.
                elements = Arrays.copyOf( elements, count * 2 );
            }
            elements[count++] = decode( input, depth + 1 );
        }
        return new ASN1Sequence( elements, count );
    }


    /**
     * Reads the identifier octets: class in the top two bits, the constructed flag in 0x20 and
     * the tag number in the low five bits, or 0x1f followed by the tag number in base-128
     * digits, most significant first, with the continuation bit on all but the last.
     */
    private ASN1Identifier decodeIdentifier( final InputStream input )
        throws IOException
    {
        final int first = readOctet( input );
        int tag = first & 0x1F;
        if( tag == 0x1F ) {
            // High tag form, which LBEREncoder writes for tag numbers above 30.
            tag = 0;
            int octet;
            do {
                octet = readOctet( input );
                // The check runs before the shift: a tag above Integer.MAX_VALUE >> 7 would lose
                // bits when seven more are added.
                if( tag > ( Integer.MAX_VALUE >> 7 ) ) {
                    throw new IOException( "BER tag number does not fit an int" );
                }
                tag = ( tag << 7 ) | ( octet & 0x7F );
            } while( ( octet & 0x80 ) != 0 );
        }
        // first is 0 to 255, so first >> 6 gives a class of 0 to 3.
        return new ASN1Identifier( first >> 6, ( first & 0x20 ) != 0, tag );
    }


    /**
     * Reads a definite length: one octet below 128, or 0x80 plus the count of big-endian
     * length octets that follow, so 82 01 2C is 300.
     */
    private int decodeLength( final InputStream input )
        throws IOException
    {
        final int first = readOctet( input );
        if( first < 0x80 ) {
            return first;
        }
        final int count = first & 0x7F;
        if( count == 0 ) {
            throw new IOException( "BER indefinite length is not supported" );
        }
        // A first octet of 0xFF would announce 127 length octets.
        if( count == 0x7F ) {
            throw new IOException( "BER length octet 0xFF is reserved" );
        }
        int length = 0;
        for( int i = 0; i < count; i++ ) {
            // The same guard applies for 8-bit steps, so the result never turns negative. Leading
            // zero octets are accepted, so 84 00 00 01 2C is still 300.
            if( length > ( Integer.MAX_VALUE >> 8 ) ) {
                throw new IOException( "BER length does not fit an int" );
            }
            length = ( length << 8 ) | readOctet( input );
        }
        return length;
    }


    /**
     * Reads one octet, failing at the end of the stream.
     */
    private int readOctet( final InputStream input )
        throws IOException
    {
        final int octet = input.read();
        if( octet < 0 ) {
            throw new EOFException( "BER element ends early" );
        }
        return octet;
    }
}
