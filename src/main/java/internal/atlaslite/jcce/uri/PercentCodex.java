package internal.atlaslite.jcce.uri;

import internal.atlaslite.jcce.util.HexUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

/**
 * Percent-encoding and decoding of URI components (RFC 3986, section 2.1). Characters are encoded
 * as the "%XX" forms of their UTF-8 bytes. An instance knows which ASCII characters its component
 * leaves unescaped; every other character is percent-encoded.
 */
public class PercentCodex
{
    /**
     * The RFC 3986 unreserved characters besides ALPHA and DIGIT.
     */
    private static final String UNRESERVED_MARKS = "-._~";

    /**
     * Set entries mark the ASCII characters this codex writes without percent-encoding.
     */
    private final boolean[] m_unescaped = new boolean[128];

    /**
     * Constructs a codex that leaves only the RFC 3986 unreserved characters (ALPHA, DIGIT, '-',
     * '.', '_' and '~') unescaped.
     */
    public PercentCodex()
    {
        this( null, null );
    }

    /**
     * Constructs a codex from two sets of ASCII characters that are left unescaped.
     *
     * @param unreserved
     *            The characters that are never escaped, or null for the RFC 3986 unreserved
     *            characters (ALPHA, DIGIT, '-', '.', '_' and '~').
     * @param unescaped
     *            Further characters the component allows unescaped (for example "/?" in a
     *            fragment), or null for none.
     */
    public PercentCodex( final CharSequence unreserved, final CharSequence unescaped )
    {
        // A given unreserved set replaces the default, so ALPHA and DIGIT are not added unless
        // listed.
        if( unreserved == null )
        {
            for( int c = '0'; c <= '9'; ++c )
                m_unescaped[c] = true;
            for( int c = 'A'; c <= 'Z'; ++c )
                m_unescaped[c] = true;
            for( int c = 'a'; c <= 'z'; ++c )
                m_unescaped[c] = true;
            mark( UNRESERVED_MARKS );
        }
        else
            mark( unreserved );
        if( unescaped != null )
            mark( unescaped );
    }

    private void mark( final CharSequence chars )
    {
        // Only ASCII can be left unescaped; anything else is always written as UTF-8 octets.
        for( int i = 0; i < chars.length(); ++i )
        {
            // The 128 bound guards the array index. Non-ASCII characters in either set are
            // ignored.
            if( chars.charAt( i ) < 128 )
                m_unescaped[chars.charAt( i )] = true;
        }
    }

    /**
     * Percent-encodes the given text.
     *
     * @param s
     *            The text to encode, must not be null.
     *
     * @return The encoded text.
     */
    public String encode( final CharSequence s )
    {
        // Scratch space for one code point; toUTF8 writes at most 4 octets.
        final byte[] work = new byte[6];
        final StringBuilder sb = new StringBuilder( s.length() );
        for( int i = 0; i < s.length(); )
        {
            // A surrogate pair is read as one code point and becomes 4 octets. A lone surrogate
            // becomes 3.
            final int cp = Character.codePointAt( s, i );
            i += Character.charCount( cp );
            // The cp < 128 test also keeps the lookup inside the array.
            if( cp < 128 && m_unescaped[cp] )
                sb.append( (char)cp );
            else
                encode( sb, cp, work );
        }
        return sb.toString();
    }

    /**
     * Percent-encodes the given text onto a stream as ASCII octets.
     *
     * @param where
     *            Where to write the encoded data.
     * @param s
     *            The text to encode, must not be null.
     * @param encode_query_specific
     *            If true, a space is written as '+' and a line break ("\n" or "\r\n") as an
     *            encoded CR LF pair, as form queries expect.
     *
     * @throws IOException
     *             If the stream throws while being written to.
     */
    public void encode( final OutputStream where, final CharSequence s, final boolean encode_query_specific )
            throws IOException
    {
        final byte[] work = new byte[6];
        for( int i = 0; i < s.length(); )
        {
            final int cp = Character.codePointAt( s, i );
            i += Character.charCount( cp );
            if( encode_query_specific )
            {
                if( cp == ' ' )
                {
                    where.write( '+' );
                    continue;
                }
                else if( cp == '\n' || ( cp == '\r' && i < s.length() && s.charAt( i ) == '\n' ) )
                {
                    // i already points past the '\r', so this skips the '\n' of the pair.
                    if( cp == '\r' )
                        ++i;
                    encode( where, 0x0D, work );
                    encode( where, 0x0A, work );
                    continue;
                }
            }
            if( cp < 128 && m_unescaped[cp] )
                where.write( cp );
            else
                encode( where, cp, work );
        }
    }

    /**
     * Appends the percent-encoded UTF-8 octets of one code point, with upper case hexadecimal
     * digits as RFC 3986 recommends.
     *
     * @param sb
     *            Where to append the "%XX" triplets.
     * @param codePoint
     *            The code point to encode.
     * @param work
     *            A scratch buffer of at least 6 bytes.
     */
    protected static void encode( final StringBuilder sb, final int codePoint, final byte[] work )
    {
        final int count = toUTF8( codePoint, work );
        for( int i = 0; i < count; ++i )
            sb.append( '%' ).append( HexUtil.byteToHexUC( work[i] ) );
    }

    /**
     * Writes the percent-encoded UTF-8 octets of one code point as ASCII.
     *
     * @param where
     *            Where to write the "%XX" triplets.
     * @param codePoint
     *            The code point to encode.
     * @param work
     *            A scratch buffer of at least 6 bytes.
     *
     * @throws IOException
     *             If the stream throws while being written to.
     */
    protected static void encode( final OutputStream where, final int codePoint, final byte[] work ) throws IOException
    {
        final int count = toUTF8( codePoint, work );
        for( int i = 0; i < count; ++i )
        {
            where.write( '%' );
            where.write( HexUtil.toHexCharUC( work[i] >> 4 ) );
            where.write( HexUtil.toHexCharUC( work[i] ) );
        }
    }

    /**
     * Writes the UTF-8 form of a code point into work and returns its length. Values above
     * U+FFFF take the 4 octet form; a lone surrogate is written as its 3 octets.
     */
    private static int toUTF8( final int codePoint, final byte[] work )
    {
        if( codePoint < 0x80 )
        {
            work[0] = (byte)codePoint;
            return 1;
        }
        // For example, U+00E9 takes 2 octets, U+20AC takes 3 and U+1F600 takes 4.
        final int count = codePoint < 0x800 ? 2 : codePoint < 0x10000 ? 3 : 4;
        int rest = codePoint;
        for( int i = count - 1; i > 0; --i )
        {
            // Continuation octets are 10xxxxxx, filled from the last one back. For U+00E9: work[1]
            // = 0x80 | 0x29 = 0xA9, rest = 3, and the lead becomes 0xC0 | 3 = 0xC3, giving %C3%A9.
            work[i] = (byte)( 0x80 | ( rest & 0x3F ) );
            rest >>>= 6;
        }
        // The lead octet starts with count one bits: 0xC0 for 2 octets up to 0xF0 for 4.
        work[0] = (byte)( ( 0xFF00 >> count ) | rest );
        return count;
    }

    /**
     * Percent-decodes the given text. Escaped octets are read as UTF-8 (malformed sequences
     * become U+FFFD). A '%' not followed by two hexadecimal digits is kept as it is, and '+' is
     * not treated as a space.
     *
     * @param s
     *            The text to decode.
     *
     * @return The decoded text, or null if s is null.
     */
    public static String decode( final CharSequence s )
    {
        // Null in gives null out.
        if( s == null )
            return null;
        final String text = s.toString();
        // Nothing to decode: the text is returned as it is, with any '+' unchanged.
        if( text.indexOf( '%' ) < 0 )
            return text;
        // Sized to the input, which is enough because decoding never lengthens the text.
        final char[] out = new char[text.length()];
        final int length = decode( text, out );
        return new String( out, 0, length );
    }

    /**
     * Percent-decodes a character array, for sensitive data: the work buffers are cleared
     * afterwards and the given array is left as it is.
     *
     * @param chars
     *            The characters to decode, must not be null.
     *
     * @return A new array holding the decoded characters.
     */
    public static char[] decode( final char[] chars )
    {
        final char[] out = new char[chars.length];
        final int length = decode( CharBuffer.wrap( chars ), out );
        final char[] result = Arrays.copyOf( out, length );
        // Clears the oversized work array. Only the trimmed copy leaves the method.
        Arrays.fill( out, '\0' );
        return result;
    }

    /**
     * Decodes s into out and returns the number of characters written. The output is never
     * longer than the input: three input characters give at most one octet, and an octet at
     * most one character.
     */
    private static int decode( final CharSequence s, final char[] out )
    {
        // A new decoder for each call, so no decoder state carries over between calls. Malformed
        // or unmappable octets become U+FFFD.
        final CharsetDecoder decoder = StringUtil.UTF_8.newDecoder()
                .onMalformedInput( CodingErrorAction.REPLACE )
                .onUnmappableCharacter( CodingErrorAction.REPLACE );
        // Each octet takes three input characters, so length / 3 is enough. For example, "%41%42"
        // has length 6 and needs 2 octets.
        final byte[] octets = new byte[s.length() / 3];
        final int length = s.length();
        int written = 0;
        int i = 0;
        while( i < length )
        {
            if( isEscape( s, i ) )
            {
                // A run of escapes is decoded at once, so multi-octet characters come out whole.
                int count = 0;
                while( i < length && isEscape( s, i ) )
                {
                    octets[count++] = HexUtil.hexToByte( s.charAt( i + 1 ), s.charAt( i + 2 ) );
                    i += 3;
                }
                final CharBuffer target = CharBuffer.wrap( out, written, out.length - written );
                // A decoder that has been flushed must be reset before decode is called again for
                // the next run.
                decoder.reset();
                // endOfInput is true, so an incomplete sequence does not join a later run.
                // "%C3x%A9" gives U+FFFD, 'x', U+FFFD.
                decoder.decode( ByteBuffer.wrap( octets, 0, count ), target, true );
                decoder.flush( target );
                written = target.position();
                // Clears the decoded octets so they do not stay in the work buffer.
                Arrays.fill( octets, 0, count, (byte)0 );
            }
            else
                out[written++] = s.charAt( i++ );
        }
        return written;
    }

    private static boolean isEscape( final CharSequence s, final int i )
    {
        // Both hex digits must be present. "%4" at the end, or "%zz", is copied literally.
        return s.charAt( i ) == '%' && i + 2 < s.length() && HexUtil.isHexChar( s.charAt( i + 1 ) )
                && HexUtil.isHexChar( s.charAt( i + 2 ) );
    }

    /**
     * Wraps a stream of percent-encoded octets in a stream that returns the decoded octets.
     *
     * @param rawin
     *            The encoded source, must not be null.
     * @param plusAsSpace
     *            If '+' is to be read as a space, as in form queries.
     *
     * @return A decoding input stream.
     */
    public static InputStream getDecodingInputStream( final InputStream rawin, final boolean plusAsSpace )
    {
        return new DecodingInputStream( rawin, plusAsSpace );
    }

    /**
     * Decodes "%XX" triplets octet by octet; a '%' not followed by two hexadecimal digits is
     * returned as it is.
     */
    private static class DecodingInputStream extends FilterInputStream
    {
        private final boolean m_plusAsSpace;

        DecodingInputStream( final InputStream rawin, final boolean plusAsSpace )
        {
            // Two octets of pushback let both characters after a '%' that is not an escape be
            // returned later.
            super( new PushbackInputStream( rawin, 2 ) );
            m_plusAsSpace = plusAsSpace;
        }

        @Override
        public int read() throws IOException
        {
            final PushbackInputStream source = (PushbackInputStream)in;
            final int c = source.read();
            // '+' is tested on the raw octet, so an encoded "%2B" still comes out as '+', not a
            // space.
            if( c == '+' && m_plusAsSpace )
                return ' ';
            if( c != '%' )
                return c;
            final int high = source.read();
            // A '%' at the end of the stream is returned as it is.
            if( high < 0 )
                return c;
            final int low = source.read();
            if( low < 0 || false == HexUtil.isHexChar( (char)high ) || false == HexUtil.isHexChar( (char)low ) )
            {
                // Not an escape: the two octets are read again after the '%'.
                if( low >= 0 )
                    source.unread( low );
                source.unread( high );
                return c;
            }
            // The mask keeps octets of 0x80 and above positive; a negative value would read as end
            // of stream.
            return HexUtil.hexToByte( (char)high, (char)low ) & 0xFF;
        }

        @Override
        public int read( final byte[] b, final int off, final int len ) throws IOException
        {
            // InputStream requires 0, not -1, for a zero-length request.
            if( len == 0 )
                return 0;
            int count = 0;
            // Blocks for the first octet only; later ones are read while the source has them.
            do
            {
                final int c = read();
                if( c < 0 )
                    break;
                b[off + count++] = (byte)c;
            }
            while( count < len && in.available() > 0 );
            // -1 only when the first octet already hit the end.
            return count == 0 ? -1 : count;
        }
    }
}
