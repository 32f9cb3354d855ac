/*
 * Field metadata for XdasOutcome values: it reports the value type, writes values to JSON, turns
 * loose input into an XdasOutcome and renders a value as text in the requested output format.
 * castValue is the one path that accepts foreign input. valueToJSON and format cast their argument
 * directly, so they need a value that castValue has already produced. Passing anything else to
 * them throws ClassCastException.
 */
package internal.atlaslite.jcce.logging.entry.metadata;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.logging.driver.shared.impl.OutputFormat;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.schema.FieldsUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.xdas.XdasOutcome;

import java.io.IOException;
import java.util.List;

public class XdasOutcomeFieldMetadata extends FieldMetadata {
    public XdasOutcomeFieldMetadata(final IField field, final FieldIdentifiers identifiers) {
        super(field, identifiers);
    }

    @Override
    public Class<?> getType() {
        return XdasOutcome.class;
    }

    @Override
    public void valueToJSON(final JSONHandler handler, final Object value) throws IOException {
        // Writes the enum constant's name() rather than toString(). The valueOf fallback in
        // castValue accepts that name, so this JSON text can be read back into the same constant.
        handler.stringValue(((XdasOutcome) value).name());
    }

    @Override
    public Object castValue(final Object value) throws ClassCastException {
        // A null value or one that is already an XdasOutcome is returned unchanged, with no
        // lookup.
        if ((value instanceof XdasOutcome) || value == null) {
            return value;
        }

        XdasOutcome outcome = XdasOutcome.fromString(value.toString());
        // fromString reports a miss as XDAS_OUT_UNKNOWN, so that result triggers a second try that
        // reads the text as an exact constant name. The input "XDAS_OUT_UNKNOWN" itself still
        // resolves, through valueOf.
        if (outcome == XdasOutcome.XDAS_OUT_UNKNOWN) {
            try {
                outcome = XdasOutcome.valueOf(value.toString());
            } catch (final IllegalArgumentException e) {
                // Text that matches neither lookup is reported as the ClassCastException this
                // method declares, not as IllegalArgumentException.
                throw new ClassCastException(getClassCastMsg(value.getClass()));
            }
        }
        return outcome;
    }

    @Override
    public String format(final Object value, final List<Object> options) {
        // The value must be a non-null XdasOutcome, because isSuccess below dereferences it.
        final XdasOutcome outcome = (XdasOutcome) value;
        FieldNameFormat format = CollectionUtil.findFirstOfClass(options, FieldNameFormat.class);
        if(null == format) {
            format = FieldNameFormat.DEFAULT_NAME_FORMAT;
        }
        OutputFormat printFormat = CollectionUtil.findFirstOfClass(options, OutputFormat.class);
        if(null == printFormat) {
            printFormat = OutputFormat.READABLE;
        }

        // The checks run in sequence and each one overwrites the last. If several predicates hold,
        // Denial beats Failure and Failure beats Success. If none holds, the label stays empty.
        String outcomeName = "";
        if(outcome.isSuccess()) {
            outcomeName = "Success";
        }
        if(outcome.isFailure()) {
            outcomeName = "Failure";
        }
        if(outcome.isDenial()) {
            outcomeName = "Denial";
        }

        final StringBuilder builder = new StringBuilder();
        switch(printFormat) {
            case READABLE:
            case RAW:
                if(format != FieldNameFormat.NONE) {
                    builder.append(format.getNameInFormat(this)).append(": ");
                }
                // READABLE and RAW give identical output, for example "Outcome: Failure:
                // <toString>\n", where the name prefix is dropped when the name format is NONE.
                builder.append(outcomeName).append(": ").append(outcome.toString()).append("\n");
                break;
            case PARSEABLE:
                // The parseable key is built from the field's group, the field and the chosen name
                // format. The value is "label: toString", the same text the readable branch
                // prints.
                final String parseablePrefix = FieldsUtil.buildParseableName(getField().getGroup(), getField(), format);
                final String value_str = outcomeName + ": " + outcome.toString();
                FieldsUtil.appendParseable(builder, parseablePrefix, value_str);
                break;
            case XML:
                // The category label goes into a description attribute, and the element name is
                // always the XML identifier, whatever name format was passed in options.
                builder.append("<").append(getIdentifier(FieldNameFormat.XML)).append(" description=\"")
                        .append(outcomeName).append("\">")
                        .append(outcome.toString())
                        .append("</").append(getIdentifier(FieldNameFormat.XML)).append(">\n");
                break;
            case JSON:
                builder.append("OutcomeFieldMetadata does not yet support JSON formatting yet.\n");
                break;

        }

        return builder.toString();
    }
}
