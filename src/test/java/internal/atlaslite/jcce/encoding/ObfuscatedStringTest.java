package internal.atlaslite.jcce.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import internal.atlaslite.jcce.util.RandomUtil;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Tests that {@link ObfuscatedString} cipher text turns back into the same clear text.
 */
class ObfuscatedStringTest
{
    /**
     * Stops the random pool that supplies the salt.
     */
    @AfterAll
    static void closeRandom()
    {
        RandomUtil.close(true);
    }

    @Test
    void roundTripsThroughCipherText()
    {
        // ë takes two UTF-8 bytes and € three, so the seven other characters bring the text to
        // eleven bytes.
        String strClear = "s\u00ebcret \u20ac";
        // The salt is random on each call, so only the length and the round trip are checked here.
        String strCipher = ObfuscatedString.fromClearText(strClear).getCipherText();
        // the salt byte and the eleven UTF-8 bytes of the text, two hex digits each
        assertEquals(2 + 2 * 11, strCipher.length());
        assertEquals(strClear, ObfuscatedString.fromCipherText(strCipher).getClearText());

        // the salt leads the cipher text and is XORed into every byte: 'x' ^ 0x10 = 0x68
        assertEquals("1068", ObfuscatedString.fromClearText("x", (byte) 0x10).getCipherText());
        assertEquals("x", ObfuscatedString.fromCipherText("1068").getClearText());
        // A null cipher text gives empty clear text, not null.
        assertEquals("", ObfuscatedString.fromCipherText(null).getClearText());
        // A null clear text leaves only the salt in the cipher text.
        assertEquals("10", ObfuscatedString.fromClearText(null, (byte) 0x10).getCipherText());
    }
}
