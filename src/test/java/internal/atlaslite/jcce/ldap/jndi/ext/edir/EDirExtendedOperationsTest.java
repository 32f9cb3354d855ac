package internal.atlaslite.jcce.ldap.jndi.ext.edir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.naming.NamingException;

import org.junit.jupiter.api.Test;

/**
 * Encodes the eDirectory login policy check and effective rights requests to the bytes X.690
 * gives, and decodes their responses.
 */
class EDirExtendedOperationsTest
{
    /**
     * Joins the hex octets, spaces ignored, with the UTF-8 bytes of the text to build the expected
     * BER.
     */
    private static byte[] bytes(final String hex, final String text)
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(HexFormat.of().parseHex(hex.replace(" ", "")));
        out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    @Test
    void loginPolicyCheckEncodesRequestAndDecodesReturnCode() throws Exception
    {
        // SEQUENCE { version 1, operation 2, flags 5, OCTET STRING dn, 0 }; a 130-octet DN needs
        // the long length form for the string (81 82) and the sequence (81 91)
        final String dn = "cn=" + "x".repeat(127);
        final ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // "cn=" plus 127 x is 130 octets (0x82). The sequence holds three 3-octet INTEGERs, 3 +
        // 130 for the string and 3 for the trailing 0: 9 + 133 + 3 = 145 (0x91).
        expected.writeBytes(bytes("30 81 91 02 01 01 02 01 02 02 01 05 04 81 82", dn));
        expected.writeBytes(bytes("02 01 00", ""));
        // The two flags OR'd together must encode as 5.
        final LoginPolicyCheckRequest request = new LoginPolicyCheckRequest(dn,
            LoginPolicyCheckRequest.LOGIN_POLICY_CHECK | LoginPolicyCheckRequest.LOGIN_POLICY_FAILURE_UPDATE);
        assertEquals("2.16.840.1.113719.1.39.42.100.25", request.getID());
        assertArrayEquals(expected.toByteArray(), request.getEncodedValue());

        // the return code is the second integer, read at the given offset; a small positive code
        // becomes the negative NMAS code, codes from 0x3EB6 up are kept
        final byte[] ok = bytes("FF 30 06 02 01 01 02 01 00", "");
        // Offset 1 and length 8 skip the leading FF, so decoding must start at the given offset.
        assertEquals(0, ((LoginPolicyCheckResponse) request.createExtendedResponse(null, ok, 1, 8)).getNmasRetCode());
        final byte[] denied = bytes("30 07 02 01 01 02 02 06 A1", "");
        // 06 A1 is 1697, returned as -1697.
        assertEquals(-1697, ((LoginPolicyCheckResponse) request.createExtendedResponse(null, denied, 0, 9)).getNmasRetCode());
        final byte[] high = bytes("30 07 02 01 01 02 02 3E B6", "");
        // 3E B6 is 16054, the first code kept positive.
        assertEquals(0x3EB6, ((LoginPolicyCheckResponse) request.createExtendedResponse(null, high, 0, 9)).getNmasRetCode());
        // A lone INTEGER, not a SEQUENCE, is rejected.
        assertThrows(NamingException.class, () -> request.createExtendedResponse(null, bytes("02 01 00", ""), 0, 3));
    }

    @Test
    void effectiveRightsEncodesRequestAndDecodesRights() throws Exception
    {
        // three OCTET STRINGs back to back: object, trustee, attribute
        final GetEffectiveRightsRequest entry = new GetEffectiveRightsRequest("cn=o", "cn=t");
        final ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // No enclosing SEQUENCE, unlike the login policy request.
        expected.writeBytes(bytes("04 04", "cn=o"));
        expected.writeBytes(bytes("04 04", "cn=t"));
        // Without an attribute the request names "[Entry Rights]", 14 octets (0x0E).
        expected.writeBytes(bytes("04 0E", "[Entry Rights]"));
        assertArrayEquals(expected.toByteArray(), entry.getEncodedValue());

        // The response body is one bare INTEGER.
        final NdsRights rights = ((GetEffectiveRightsResponse) entry.createExtendedResponse(
            null, bytes("02 01 1F", ""), 0, 3)).getRights();
        assertInstanceOf(NdsEntryRights.class, rights);
        assertEquals(0x1F, rights.getRights());
        assertTrue(((NdsEntryRights) rights).hasSupervisor());

        // an attribute request gets attribute rights; a body that is not an INTEGER reads as none
        final GetEffectiveRightsRequest attr = new GetEffectiveRightsRequest("cn=o", "cn=t", "mail");
        assertInstanceOf(NdsAttributeRights.class,
            ((GetEffectiveRightsResponse) attr.createExtendedResponse(null, bytes("02 01 03", ""), 0, 3)).getRights());
        // A wrong tag gives zero rights, not an exception as a malformed login policy response
        // does.
        assertEquals(0, ((GetEffectiveRightsResponse) attr.createExtendedResponse(
            null, bytes("04 01 03", ""), 0, 3)).getRights().getRights());
    }
}
