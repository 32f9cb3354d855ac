/*
 * Defines a date claim whose value is held in milliseconds but written to and read from JSON in
 * whole seconds. The private value class divides by 1000 on output and multiplies by 1000 on
 * input. Its text form shows a formatted date instead of the raw number.
 */
package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jw.value.JWLongValue;
import internal.atlaslite.jcce.jw.value.JWLongValueFactory;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.util.DateTimeUtil;

import java.io.IOException;

/**
 * A JWT whose claim value is represented as a date
 */
public class JWTNumericDate extends JWLongValueFactory implements JWTClaimDefinition<Long>
{

    private final String m_claimName;

    public JWTNumericDate(String claimName)
    {
        m_claimName = claimName;
    }

    @Override
    public String getClaimName()
    {
        return m_claimName;
    }

    @Override
    public JWValue<Long> newValue()
    {
        return new JWTNumericDateValue();
    }

    @Override
    public JWValue<Long> newValue(Long v)
    {
        // Unboxes v, so a null Long throws NullPointerException here; newValue() is the way to get
        // an unset date.
        return new JWTNumericDateValue(v.longValue());
    }

    private static class JWTNumericDateValue extends JWLongValue
    {
        JWTNumericDateValue()
        {}

        JWTNumericDateValue(long v)
        {
            super(v);
        }

        @Override
        protected void append(StringBuilder sb)
        {
            if (getValue() != null)
            {
                // A set value prints as a date in the DF_YMDHMS format; an unset one falls back to
                // the parent's text.
                sb.append(DateTimeUtil.getTime(DateTimeUtil.DF_YMDHMS, getValue().longValue()));
            }
            else
            {
                super.append(sb);
            }
        }

        @Override
        public void toJson(JSONHandler jsonHandler) throws IOException
        {
            // Seconds come from integer division, so 1700000000999 ms is written as 1700000000 and
            // the sub-second part is dropped. An unset value is written as 0, not null.
            jsonHandler.numberValue(Long.toString((getValue() != null) ? getValue().longValue() / 1000L : 0));
        }

        @Override
        public JSONHandler numberValue(String v) throws IOException
        {
            try
            {
                // Only whole seconds parse: "1700000000" becomes 1700000000000 ms, while "1.5"
                // fails and is reported as an invalid field named <Unknown>.
                setValue(Long.parseLong(v) * 1000L);
            }
            catch (NumberFormatException e)
            {
                throw new ParsingValidationException(new JWInvalidFieldValueException("<Unknown>", "Invalid number: " + v));
            }

            return this;
        }

    }
}
