package internal.atlaslite.jcce.db;

import static internal.atlaslite.jcce.db.JdbcType.*;

import internal.atlaslite.jcce.expressions.select.eval.convert.DateTimeToNumber;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

/**
 * A factory that provides data handlers for values read from and written to JDBC result sets.
 */
public abstract class JdbcValueHandlerFactory
{

    /** Map of JDBC types to their corresponding handlers. */
    private static final Map<? extends JdbcType, ? extends Handler> HANDLERS =
            CollectionUtil.finalHashMap(
                    CollectionUtil.newEntry(ARRAY, new NotSupportedHandler(ARRAY)),
                    CollectionUtil.newEntry(BIGINT, new BigIntHandler()),
                    CollectionUtil.newEntry(BINARY, new BinaryHandler(BINARY)),
                    CollectionUtil.newEntry(BIT, new BooleanHandler()),
                    CollectionUtil.newEntry(BLOB, new NotSupportedHandler(BLOB)),
                    CollectionUtil.newEntry(BOOLEAN, new BooleanHandler()),
                    CollectionUtil.newEntry(CHAR, new StringHandler(CHAR)),
                    CollectionUtil.newEntry(CLOB, new StringHandler(CLOB)),
                    CollectionUtil.newEntry(DATALINK, new NotSupportedHandler(DATALINK)),
                    CollectionUtil.newEntry(DATE, new DateHandler()),
                    CollectionUtil.newEntry(DECIMAL, new NumericHandler(DECIMAL)),
                    CollectionUtil.newEntry(DISTINCT, new NotSupportedHandler(DISTINCT)),
                    CollectionUtil.newEntry(DOUBLE, new DoubleHandler()),
                    CollectionUtil.newEntry(FLOAT, new FloatHandler()),
                    CollectionUtil.newEntry(INTEGER, new IntegerHandler()),
                    CollectionUtil.newEntry(JAVA_OBJECT, new NotSupportedHandler(JAVA_OBJECT)),
                    CollectionUtil.newEntry(LONGNVARCHAR, new StringHandler(LONGNVARCHAR)),
                    CollectionUtil.newEntry(LONGVARBINARY, new BinaryHandler(LONGVARBINARY)),
                    CollectionUtil.newEntry(LONGVARCHAR, new StringHandler(LONGVARCHAR)),
                    CollectionUtil.newEntry(NCHAR, new StringHandler(NCHAR)),
                    CollectionUtil.newEntry(NCLOB, new StringHandler(NCLOB)),
                    CollectionUtil.newEntry(NULL, new NotSupportedHandler(NULL)),
                    CollectionUtil.newEntry(NUMERIC, new NumericHandler(NUMERIC)),
                    CollectionUtil.newEntry(NVARCHAR, new StringHandler(NVARCHAR)),
                    CollectionUtil.newEntry(OTHER, new OtherHandler()),
                    CollectionUtil.newEntry(REAL, new FloatHandler()),
                    CollectionUtil.newEntry(REF, new NotSupportedHandler(REF)),
                    CollectionUtil.newEntry(ROWID, new NotSupportedHandler(ROWID)),
                    CollectionUtil.newEntry(SMALLINT, new SmallIntHandler()),
                    CollectionUtil.newEntry(SQLXML, new NotSupportedHandler(SQLXML)),
                    CollectionUtil.newEntry(STRUCT, new NotSupportedHandler(STRUCT)),
                    CollectionUtil.newEntry(TIME, new TimeHandler()),
                    CollectionUtil.newEntry(TIMESTAMP, new TimestampHandler()),
                    CollectionUtil.newEntry(TINYINT, new TinyIntHandler()),
                    CollectionUtil.newEntry(VARBINARY, new BinaryHandler(VARBINARY)),
                    CollectionUtil.newEntry(VARCHAR, new StringHandler(VARCHAR))
            );

    /**
     * Returns an instance of this factory.
     *
     * @return An instance of this factory.
     */
    public static JdbcValueHandlerFactory getInstance(String searchPath)
    {
        // currently only the core implementation is returned
        return new FactoryImpl();
    }

    /**
     * Returns a new value reader for the specified JDBC data type.
     *
     * @param jdbcType The JDBC data type code.
     * @return The new value reader.
     */
    public abstract JdbcValueReader newReader(JdbcType jdbcType);

    /**
     * Returns a new value writer for the specified JDBC data type.
     *
     * @param jdbcType The JDBC data type code.
     * @return The new value writer.
     */
    public abstract JdbcValueWriter newWriter(JdbcType jdbcType);

    /**
     * JDBC type based factory of reader and writer handlers.
     */
    private static class FactoryImpl extends JdbcValueHandlerFactory
    {

        /**
         * Readers and writers are the same handler object, shared by every caller because the map
         * holds single instances; handlers keep no per-call state.
         */
        @Override
        public JdbcValueReader newReader(JdbcType jdbcType)
        {
            return getHandler(jdbcType);
        }

        @Override
        public JdbcValueWriter newWriter(JdbcType jdbcType)
        {
            return getHandler(jdbcType);
        }

        /**
         * Retrieves the handler associated with the specified JDBC type.
         *
         * @param jdbcType The JDBC type.
         * @return The handler associated with this type, or a NotSupportedHandler if not defined.
         */
        private Handler getHandler(JdbcType jdbcType)
        {
            // INVALID has no entry in the map, and neither does a null type, so both fall through
            // to a NotSupportedHandler that fails on any read or write.
            Handler handler = HANDLERS.get(jdbcType);
            // A fresh handler is built for each unmapped lookup instead of being cached in the
            // map.
            return handler != null ? handler : new NotSupportedHandler(jdbcType);
        }

    }

    /**
     * Base handler implementation.
     */
    private static abstract class Handler implements JdbcValueReader, JdbcValueWriter
    {

        /** The handled JDBC type code. */
        private final JdbcType m_type;

        /**
         * Constructs a new instance.
         *
         * @param type The handler JDBC type enumeration value.
         */
        protected Handler(JdbcType type)
        {
            m_type = type;
        }

        /**
         * Gets the enumerated JDBC type handled.
         *
         * @return The JDBC type enumeration value.
         */
        protected JdbcType getType()
        {
            return m_type;
        }

        /**
         * Handles null values for written string values.
         *
         * @param statement The prepared statement.
         * @param position The column position.
         * @param value The value to write.
         * @return True if the value was null and has been written.
         * @throws SQLException When an error occurs writing the value.
         */
        protected boolean handleNullWrite(PreparedStatement statement, int position, String value) throws SQLException
        {
            // An empty string counts as NULL in the same way as null, provided isDefined treats it
            // as undefined; every writer except OtherHandler and NotSupportedHandler first routes
            // through this check.
            if (!StringUtil.isDefined(value))
            {
                // setNull takes the type code of the handler, not the column's actual type; the
                // BIT and REAL entries therefore bind NULL as BOOLEAN and FLOAT respectively.
                statement.setNull(position, getType().getTypeCode());
                return true;
            }

            return false;
        }

    }

    /**
     * Default string handler.
     */
    private static class StringHandler extends Handler
    {

        /**
         * Constructs a new instance.
         *
         * @param type The handler JDBC type enumeration value.
         */
        StringHandler(JdbcType type)
        {
            super(type);
        }

        @Override
        public String readColumn(int position, ResultSet resultSet) throws SQLException
        {
            return resultSet.getString(position);
        }

        @Override
        public void writeColumn(PreparedStatement statement, int position, String value) throws SQLException
        {
            if (!handleNullWrite(statement, position, value))
            {
                statement.setString(position, value);
            }
        }

    }

    /**
     * Boolean handler.
     */
    private static class BooleanHandler extends Handler
    {

        /**
         * Constructs a new instance.
         */
        BooleanHandler()
        {
            // This handler is registered for both BIT and BOOLEAN, so its reported type is always
            // BOOLEAN, including in setNull.
            super(BOOLEAN);
        }

        @Override
        public String readColumn(int position, ResultSet resultSet) throws SQLException
        {
            // getBoolean returns false for SQL NULL, so wasNull must be checked after the read to
            // tell NULL apart from a real false.
            boolean value = resultSet.getBoolean(position);
            // wasNull reflects only the column read most recently, so it must come directly after
            // getBoolean with no other column read between them.
            return resultSet.wasNull()
                    ? null
                    : Boolean.toString(value);
        }

        @Override
        public void writeColumn(PreparedStatement statement, int position, String value)
                throws SQLException
        {
            if (!handleNullWrite(statement, position, value))
            {
                statement.setBoolean(position, StringUtil.parseBoolean(value));
            }
        }

    }

    /**
     * Base number handler.
     */
    private static abstract class NumberHandlerBase<T extends Number> extends Handler
    {

        /**
         * Constructs a new instance.
         *
         * @param type The handler JDBC type enumeration value.
         */
        protected NumberHandlerBase(JdbcType type)
        {
            super(type);
        }

        /**
         * Parses a number value.
         *
         * @param value The string value to parse.
         * @return The parsed value.
         * @throws NumberFormatException When a parse error occurs.
         */
        protected abstract T parseNumber(String value) throws NumberFormatException;

        /**
         * Reads a number column value.
         *
         * @param position The column position.
         * @param resultSet The result set.
         * @return The column value read.
         * @throws SQLException When an error occurs reading the value.
         */
        protected abstract T readNumber(int position, ResultSet resultSet) throws SQLException;

        /**
         * Writes a number column value.
         *
         * @param statement The prepared statement.
         * @param position The column position.
         * @param number The number to write.
         * @throws SQLException When an error occurs writing the value.
         */
        protected abstract void writeNumber(PreparedStatement statement, int position, T number)
                throws SQLException;

        @Override
        public final String readColumn(int position, ResultSet resultSet) throws SQLException
        {
            // Primitive getters such as getInt return 0 for SQL NULL; wasNull, checked right
            // afterwards, keeps NULL from turning into "0".
            Number value = readNumber(position, resultSet);
            // The result of readNumber is boxed and not null for primitive getters; getBigDecimal
            // returns null for NULL, but wasNull is true then, so toString is never called on it.
            return resultSet.wasNull()
                    ? null
                    : value.toString();
        }

        @Override
        public final void writeColumn(PreparedStatement statement, int position, String value)
                throws SQLException
        {
            // Text that fails to parse, such as "12x", or a value outside the range, such as "300"
            // for TINYINT, is written as SQL NULL without reporting an error.
            if (!handleNullWrite(statement, position, value))
            {
                try
                {
                    writeNumber(statement, position, parseNumber(value));
                }
                catch(NumberFormatException ex)
                {
                    // set to null on exception
                    handleNullWrite(statement, position, null);
                }
            }
        }

    }

    /**
     * Tiny integer handler.
     */
    private static class TinyIntHandler extends NumberHandlerBase<Byte>
    {

        /**
         * Constructs a new instance.
         */
        TinyIntHandler()
        {
            super(TINYINT);
        }

        @Override
        protected Byte parseNumber(String value) throws NumberFormatException
        {
            return Byte.parseByte(value);
        }

        @Override
        protected Byte readNumber(int position, ResultSet resultSet) throws SQLException
        {
            return resultSet.getByte(position);
        }

        @Override
        protected void writeNumber(PreparedStatement statement, int position, Byte value)
                throws SQLException
        {
            statement.setByte(position, value);
        }

    }

    /**
     * Small integer handler.
     */
    private static class SmallIntHandler extends NumberHandlerBase<Short>
    {

        /**
         * Constructs a new instance.
         */
        SmallIntHandler()
        {
            super(SMALLINT);
        }

        @Override
        protected Short parseNumber(String value) throws NumberFormatException
        {
            return Short.parseShort(value);
        }

        @Override
        protected Short readNumber(int position, ResultSet resultSet) throws SQLException
        {
            return resultSet.getShort(position);
        }

        @Override
        protected void writeNumber(PreparedStatement statement, int position, Short value)
                throws SQLException
        {
            statement.setShort(position, value);
        }

    }

    /**
     * Integer handler.
     */
    private static class IntegerHandler extends NumberHandlerBase<Integer>
    {

        /**
         * Constructs a new instance.
         */
        IntegerHandler()
        {
            super(INTEGER);
        }

        @Override
        protected Integer parseNumber(String value) throws NumberFormatException
        {
            return Integer.parseInt(value);
        }

        @Override
        protected Integer readNumber(int position, ResultSet resultSet) throws SQLException
        {
            return resultSet.getInt(position);
        }

        @Override
        protected void writeNumber(PreparedStatement statement, int position, Integer value)
                throws SQLException
        {
            statement.setInt(position, value);
        }

    }

    /**
     * Long integer handler.
     */
    private static class BigIntHandler extends NumberHandlerBase<Long>
    {

        /**
         * Constructs a new instance.
         */
        BigIntHandler()
        {
            super(BIGINT);
        }

        @Override
        protected Long parseNumber(String value) throws NumberFormatException
        {
            return Long.parseLong(value);
        }

        @Override
        protected Long readNumber(int position, ResultSet resultSet) throws SQLException
        {
            return resultSet.getLong(position);
        }

        @Override
        protected void writeNumber(PreparedStatement statement, int position, Long value)
                throws SQLException
        {
            statement.setLong(position, value);
        }

    }

    /**
     * Float handler.
     */
    private static class FloatHandler extends NumberHandlerBase<Float>
    {

        /**
         * Constructs a new instance.
         */
        FloatHandler()
        {
            // Shared by FLOAT and REAL, so NULL is always bound with the FLOAT type code.
            super(FLOAT);
        }

        @Override
        protected Float parseNumber(String value) throws NumberFormatException
        {
            return Float.parseFloat(value);
        }

        @Override
        protected Float readNumber(int position, ResultSet resultSet) throws SQLException
        {
            return resultSet.getFloat(position);
        }

        @Override
        protected void writeNumber(PreparedStatement statement, int position, Float value)
                throws SQLException
        {
            statement.setFloat(position, value);
        }

    }

    /**
     * Double handler.
     */
    private static class DoubleHandler extends NumberHandlerBase<Double>
    {

        /**
         * Constructs a new instance.
         */
        DoubleHandler()
        {
            super(DOUBLE);
        }

        @Override
        protected Double parseNumber(String value) throws NumberFormatException
        {
            return Double.parseDouble(value);
        }

        @Override
        protected Double readNumber(int position, ResultSet resultSet) throws SQLException
        {
            return resultSet.getDouble(position);
        }

        @Override
        protected void writeNumber(PreparedStatement statement, int position, Double value)
                throws SQLException
        {
            statement.setDouble(position, value);
        }

    }

    /**
     * Arbitrary precision decimal handler.
     */
    private static class NumericHandler extends NumberHandlerBase<BigDecimal>
    {

        /**
         * Constructs a new instance.
         *
         * @param type The JDBC numeric type.
         */
        NumericHandler(JdbcType type)
        {
            super(type);
        }

        @Override
        protected BigDecimal parseNumber(String value) throws NumberFormatException
        {
            // BigDecimal keeps the scale of the text, so "1.50" is written with scale 2 and read
            // back as "1.50".
            return new BigDecimal(value);
        }

        @Override
        protected BigDecimal readNumber(int position, ResultSet resultSet) throws SQLException
        {
            return resultSet.getBigDecimal(position);
        }

        @Override
        protected void writeNumber(PreparedStatement statement, int position, BigDecimal value)
                throws SQLException
        {
            statement.setBigDecimal(position, value);
        }

    }

    /**
     * Binary data handler.
     */
    private static class BinaryHandler extends Handler
    {

        /**
         * Constructs a new instance.
         *
         * @param type The handler JDBC type enumeration value.
         */
        BinaryHandler(JdbcType type)
        {
            super(type);
        }

        @Override
        public String readColumn(int position, ResultSet resultSet) throws SQLException
        {
            byte[] data = resultSet.getBytes(position);
            // Binary columns travel as Base64 text, so that "AQI=" stands for the two bytes 1 and
            // 2.
            return data != null ? Base64Util.encode(data) : null;
        }

        @Override
        public void writeColumn(PreparedStatement statement, int position, String value)
                throws SQLException
        {
            // Every exception is caught here, including a decode failure and SQLExceptions from
            // setBytes or setNull; in each case a single retry writing NULL is made.
            try
            {
                if (!handleNullWrite(statement, position, value))
                {
                    statement.setBytes(position, Base64Util.decode(value));
                }
            }
            catch(Exception ex)
            {
                // If setNull itself throws at this point, that exception leaves the method.
                handleNullWrite(statement, position, null);
            }
        }

    }

    /**
     * Base date handler.
     */
    private static abstract class DateHandlerBase<T extends Date> extends Handler
    {

        /**
         * Constructs a new instance.
         *
         * @param type The handler JDBC type enumeration value.
         */
        protected DateHandlerBase(JdbcType type)
        {
            super(type);
        }

        /**
         * Gets the date value read from the column position.
         *
         * @param position The column position.
         * @param resultSet The result set.
         * @return The date read.
         * @throws SQLException When an error occurs reading the value.
         */
        protected abstract T readValue(int position, ResultSet resultSet) throws SQLException;

        /**
         * Sets the specified value to the column position.
         *
         * @param statement The prepared statement.
         * @param position The column position.
         * @param value The value to write.
         * @throws SQLException When an error occurs writing the value.
         */
        protected abstract void writeValue(PreparedStatement statement, int position, Date value)
                throws SQLException;

        @Override
        public String readColumn(int position, ResultSet resultSet) throws SQLException
        {
            Date value = readValue(position, resultSet);
            // The date is turned into epoch milliseconds and then into text by the shared
            // converter; only non-null values reach the converter.
            return value != null
                    ? DateTimeToNumber.DATE_TIME_CONVERTER.convertToString(Long.valueOf(value.getTime()))
                    : null;
        }

        @Override
        public void writeColumn(PreparedStatement statement, int position, String value)
                throws SQLException
        {
            if (!handleNullWrite(statement, position, value))
            {
                // The converter returns null when it cannot read the text; unlike the number
                // handlers, bad input here raises an error instead of being written as NULL.
                Long timestamp = DateTimeToNumber.DATE_TIME_CONVERTER.convert(value);
                if (timestamp == null)
                {
                    throw new SQLDataException("Invalid date value + '" + value + "'.");
                }

                // The millisecond value is wrapped in java.sql.Date here, and each subclass then
                // rewraps it as its own JDBC type using the same milliseconds.
                writeValue(statement, position, new java.sql.Date(timestamp.longValue()));
            }
        }

    }

    /**
     * Date only handler.
     */
    private static class DateHandler extends DateHandlerBase<java.sql.Date>
    {

        /**
         * Constructs a new instance.
         */
        DateHandler()
        {
            super(DATE);
        }

        @Override
        protected java.sql.Date readValue(int position, ResultSet resultSet) throws SQLException
        {
            return resultSet.getDate(position);
        }

        @Override
        protected void writeValue(PreparedStatement statement, int position, Date value)
                throws SQLException
        {
            // java.sql.Date is built from raw milliseconds, so any time-of-day part is passed on
            // to the driver unchanged.
            statement.setDate(position, new java.sql.Date(value.getTime()));
        }

    }

    /**
     * Time of day handler.
     */
    private static class TimeHandler extends DateHandlerBase<Time>
    {

        /**
         * Constructs a new instance.
         */
        TimeHandler()
        {
            super(TIME);
        }

        @Override
        protected Time readValue(int position, ResultSet resultSet) throws SQLException
        {
            return resultSet.getTime(position);
        }

        @Override
        protected void writeValue(PreparedStatement statement, int position, Date value)
                throws SQLException
        {
            // Time keeps the full millisecond value, date part included; how much of it is kept is
            // up to the driver.
            statement.setTime(position, new Time(value.getTime()));
        }

    }

    /**
     * Date and time timestamp handler.
     */
    private static class TimestampHandler extends DateHandlerBase<Timestamp>
    {

        /**
         * Constructs a new instance.
         */
        TimestampHandler()
        {
            super(TIMESTAMP);
        }

        @Override
        protected Timestamp readValue(int position, ResultSet resultSet) throws SQLException
        {
            return resultSet.getTimestamp(position);
        }

        @Override
        protected void writeValue(PreparedStatement statement, int position, Date value)
                throws SQLException
        {
            // Precision is limited to milliseconds because the value passes through Date.getTime.
            statement.setTimestamp(position, new Timestamp(value.getTime()));
        }

    }

    /**
     * Default equivalent handler.
     */
    private static class OtherHandler extends Handler
    {

        /**
         * Constructs a new instance.
         */
        OtherHandler()
        {
            super(OTHER);
        }

        @Override
        public String readColumn(int position, ResultSet resultSet) throws SQLException
        {
            // Driver-specific objects are exposed through toString, so the format depends on the
            // driver.
            Object value = resultSet.getObject(position);
            return value != null ? value.toString() : null;
        }

        @Override
        public void writeColumn(PreparedStatement statement, int position, String value)
                throws SQLException
        {
            // writing arbitrary values from a string is not supported
            throw new SQLFeatureNotSupportedException("JDBC type " + getType().toXml()
                    + " write support not implemented.");
        }

    }

    /**
     * Handler for unsupported types; reading and writing fail.
     */
    private static class NotSupportedHandler extends Handler
    {

        /**
         * Constructs a new instance.
         *
         * @param type The handler JDBC type enumeration value.
         */
        NotSupportedHandler(JdbcType type)
        {
            super(type);
        }

        @Override
        public String readColumn(int position, ResultSet resultSet) throws SQLException
        {
            // Thrown even for SQL NULL values, so any column of this type makes a read fail.
            throw new SQLFeatureNotSupportedException("JDBC type " + getType().toXml()
                    + " support not implemented.");
        }

        @Override
        public void writeColumn(PreparedStatement statement, int position, String value)
                throws SQLException
        {
            throw new SQLFeatureNotSupportedException("JDBC type " + getType().toXml()
                    + " support not implemented.");
        }

    }

}
