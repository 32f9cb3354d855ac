/*
 * Builds PasswordInMemory from a holder with a password, from null and from an empty array, and
 * checks what isEmpty and getPassword report for each.
 */
package internal.atlaslite.jcce.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Tests that {@link PasswordInMemory} gives back the password it was built with.
 */
class PasswordInMemoryTest
{
    @Test
    void returnsThePasswordItHolds() throws Exception
    {
        // non-ASCII and a supplementary character, to cover the UTF-8 round trip
        char[] password = "p\u00e4$$w\u00f6rd\u20ac\ud834\udd1e".toCharArray();
        // The holder gets a copy, so the original array stays available to compare against.
        PasswordInMemory held = new PasswordInMemory(new PasswordHolder(password.clone()));
        assertFalse(held.isEmpty());
        try (PasswordHolder back = held.getPassword())
        {
            assertArrayEquals(password, back.getPassword());
        }

        PasswordInMemory none = new PasswordInMemory(null);
        assertTrue(none.isEmpty());
        assertNull(none.getPassword().getPassword());

        PasswordInMemory empty = new PasswordInMemory(new PasswordHolder(new char[0]));
        // An empty array still counts as a password; only a null holder makes the object empty.
        assertFalse(empty.isEmpty());
        assertArrayEquals(new char[0], empty.getPassword().getPassword());
    }
}
