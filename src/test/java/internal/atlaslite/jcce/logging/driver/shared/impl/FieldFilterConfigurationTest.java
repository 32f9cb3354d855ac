package internal.atlaslite.jcce.logging.driver.shared.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.entry.schema.FieldConstants;
import internal.atlaslite.jcce.logging.entry.schema.ObserverFields;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Tests whole log entries against field filters built by {@link FieldFilterConfiguration}.
 */
class FieldFilterConfigurationTest
{
    @Test
    void whiteFilterAllowsEntryWithAListedField()
    {
        // The key is the whitelist prefix, the separator and the field id. The value is the field
        // value the filter allows.
        FieldFilterConfiguration white = new FieldFilterConfiguration(FieldFilterConfiguration.fromMap(
            Map.of(FieldFilterConfiguration.WHITELIST_PFX + FieldFilterConfiguration.PFX_SEPARATOR + FieldConstants.OBSERVER_NAME_ID,
                "shown"), null));
        LogEntry entry = LogEntry.getInstance();
        entry.put(ObserverFields.FIELD_OBSERVERNAME, "shown");
        // the entry also holds level, time and version, which the filter does not list
        assertTrue(white.evaluate(entry));

        // Same entry with only the listed field changed: that field alone decides the result.
        entry.put(ObserverFields.FIELD_OBSERVERNAME, "hidden");
        assertFalse(white.evaluate(entry));
    }
}
