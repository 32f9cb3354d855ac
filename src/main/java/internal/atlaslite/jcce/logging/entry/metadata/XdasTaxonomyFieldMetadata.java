/*
 * Field metadata for XdasTaxonomy values. It writes the constant name to JSON and turns strings or
 * other objects into a taxonomy constant.
 */
package internal.atlaslite.jcce.logging.entry.metadata;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import java.io.IOException;

public class XdasTaxonomyFieldMetadata extends FieldMetadata {
    public XdasTaxonomyFieldMetadata(final IField field, final FieldIdentifiers identifiers) {
        super(field, identifiers);
    }

    @Override
    public Class<?> getType() {
        return XdasTaxonomy.class;
    }

    @Override
    public void valueToJSON(final JSONHandler handler, final Object value) throws IOException {
        // The name() written here can be read back by the valueOf fallback in castValue.
        handler.stringValue(((XdasTaxonomy) value).name());
    }

    @Override
    public Object castValue(final Object value) throws ClassCastException {
        if ((value instanceof XdasTaxonomy) || value == null) {
            return value;
        }

        XdasTaxonomy taxonomy = XdasTaxonomy.fromString(value.toString());
        // XDAS_UNKNOWN from fromString counts as a miss, so the text is then tried as an exact
        // constant name. If that also fails, the result is a ClassCastException.
        if (taxonomy == XdasTaxonomy.XDAS_UNKNOWN) {
            try {
                taxonomy = XdasTaxonomy.valueOf(value.toString());
            } catch (final IllegalArgumentException e) {
                throw new ClassCastException(getClassCastMsg(value.getClass()));
            }
        }
        return taxonomy;
    }
}
