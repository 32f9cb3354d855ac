/*
 * Round-trips one text value for each JdbcType listed in COLUMNS through an in-memory H2 table
 * built from that list, writing with the factory's writers and reading with its readers. The
 * helpers share one layout: the table's first column is ID and entry i of COLUMNS is column C<i>,
 * so it sits at JDBC index i + 2 in both the insert and the select. A second test checks that
 * unparsable numbers and binary text are stored as NULL, that a malformed date fails, and that the
 * listed unsupported types throw SQLFeatureNotSupportedException when used to read or write.
 */
package internal.atlaslite.jcce.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import internal.atlaslite.jcce.expressions.select.eval.convert.DateTimeToNumber;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Time;
import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Writes and reads column values as text through the handlers of {@link JdbcValueHandlerFactory},
 * against an in-memory H2 database.
 */
class JdbcValueHandlerFactoryTest
{
    /** The factory under test. */
    private static final JdbcValueHandlerFactory FACTORY = JdbcValueHandlerFactory.getInstance(null);

    /** Per handled type: the column type and a value that reads back unchanged. */
    private static final Object[][] COLUMNS = {
        {JdbcType.BIGINT, "BIGINT", "9007199254740993"},
        {JdbcType.BINARY, "BINARY(2)", "AQI="},
        {JdbcType.BIT, "BIT", "true"},
        {JdbcType.BOOLEAN, "BOOLEAN", "false"},
        {JdbcType.CHAR, "CHAR(3)", "abc"},
        {JdbcType.CLOB, "CLOB", "long text"},
        // The JDBC DATE and TIME values are local: local midnight and a local time of day
        {JdbcType.DATE, "DATE", DateTimeToNumber.DATE_TIME_CONVERTER.convertToString(java.sql.Date.valueOf("2021-03-04").getTime())},
        {JdbcType.DECIMAL, "DECIMAL(10,2)", "1.50"},
        {JdbcType.DOUBLE, "DOUBLE PRECISION", "2.25"},
        {JdbcType.FLOAT, "FLOAT", "1.5"},
        {JdbcType.INTEGER, "INTEGER", "-42"},
        {JdbcType.LONGNVARCHAR, "VARCHAR(100)", "\u00e9t\u00e9"},
        {JdbcType.LONGVARBINARY, "VARBINARY(10)", "AAEC"},
        {JdbcType.NCHAR, "NCHAR(2)", "xy"},
        {JdbcType.NCLOB, "NCLOB", "n"},
        {JdbcType.NUMERIC, "NUMERIC(5,1)", "12.5"},
        {JdbcType.NVARCHAR, "NVARCHAR(10)", "\u00fc"},
        {JdbcType.REAL, "REAL", "0.25"},
        {JdbcType.SMALLINT, "SMALLINT", "-300"},
        {JdbcType.TIME, "TIME", DateTimeToNumber.DATE_TIME_CONVERTER.convertToString(Time.valueOf("05:06:07").getTime())},
        {JdbcType.TIMESTAMP, "TIMESTAMP", "2021-03-04T05:06:07.123Z"},
        {JdbcType.TINYINT, "TINYINT", "-7"},
        {JdbcType.VARBINARY, "VARBINARY(10)", "AQI="},
        {JdbcType.VARCHAR, "VARCHAR(10)", "text"}};

    /**
     * Index in {@link #COLUMNS} of a type's column.
     */
    private static int column(JdbcType type)
    {
        int i = 0;
        // Compares enum constants by identity and has no bound, so the type must be present in
        // COLUMNS or the search runs past the end of the array.
        while (COLUMNS[i][0] != type)
        {
            ++i;
        }
        return i;
    }

    /**
     * Open a fresh in-memory database with one column per handled type.
     */
    private static Connection open(String name) throws SQLException
    {
        // With this plain in-memory URL the H2 database lasts only while a connection to it is
        // open, so each test gets an empty table by using its own name and closing its connection.
        Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + name);
        StringBuilder ddl = new StringBuilder("CREATE TABLE T (ID INTEGER");
        for (int i = 0; i < COLUMNS.length; ++i)
        {
            ddl.append(", C").append(i).append(' ').append(COLUMNS[i][1]);
        }
        try (Statement statement = connection.createStatement())
        {
            statement.execute(ddl.append(')').toString());
        }
        return connection;
    }

    /**
     * Insert a row, writing column i with values[i] through the handler of its type.
     */
    private static void insert(Connection connection, int id, String... values) throws SQLException
    {
        // One placeholder for ID plus one per entry of COLUMNS, in the same order as the CREATE
        // TABLE.
        StringBuilder sql = new StringBuilder("INSERT INTO T VALUES (?");
        for (int i = 0; i < COLUMNS.length; ++i)
        {
            sql.append(", ?");
        }
        try (PreparedStatement statement = connection.prepareStatement(sql.append(')').toString()))
        {
            statement.setInt(1, id);
            for (int i = 0; i < COLUMNS.length; ++i)
            {
                // Index i + 2 skips the ID placeholder at index 1; values must have at least
                // COLUMNS.length entries.
                FACTORY.newWriter((JdbcType) COLUMNS[i][0]).writeColumn(statement, i + 2, values[i]);
            }
            statement.executeUpdate();
        }
    }

    /**
     * Read the row with an id, column i through the handler of its type.
     */
    private static String[] select(Connection connection, int id) throws SQLException
    {
        try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM T WHERE ID = ?"))
        {
            statement.setInt(1, id);
            try (ResultSet resultSet = statement.executeQuery())
            {
                // The result of next is not checked, so the caller must ask for an id that was
                // inserted.
                resultSet.next();
                String[] values = new String[COLUMNS.length];
                for (int i = 0; i < COLUMNS.length; ++i)
                {
                    // SELECT * puts ID first, so entry i is again read at index i + 2.
                    values[i] = FACTORY.newReader((JdbcType) COLUMNS[i][0]).readColumn(i + 2, resultSet);
                }
                return values;
            }
        }
    }

    @Test
    void eachTypeIsWrittenAndReadAsText() throws Exception
    {
        try (Connection connection = open("jdbcvalues"))
        {
            String[] values = new String[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; ++i)
            {
                // Each sample value is chosen to read back unchanged, so the text read must equal
                // the text written.
                values[i] = (String) COLUMNS[i][2];
            }
            insert(connection, 1, values);
            // Null and empty text are written as SQL NULL and read back as null
            String[] empty = new String[COLUMNS.length];
            // Even indexes get empty text and odd indexes stay null, so each type is checked with
            // one of the two inputs, not both.
            for (int i = 0; i < COLUMNS.length; i += 2)
            {
                empty[i] = "";
            }
            insert(connection, 2, empty);

            String[] read = select(connection, 1);
            String[] nulls = select(connection, 2);
            for (int i = 0; i < COLUMNS.length; ++i)
            {
                // The type name is the failure message, naming the column that did not round-trip.
                assertEquals(values[i], read[i], COLUMNS[i][0].toString());
                assertNull(nulls[i], COLUMNS[i][0].toString());
            }
        }
    }

    @Test
    void badTextAndUnsupportedTypes() throws Exception
    {
        try (Connection connection = open("jdbcbad"))
        {
            // Numbers and binary data that cannot be parsed are written as NULL; a bad date fails
            String[] values = new String[COLUMNS.length];
            values[column(JdbcType.BINARY)] = "not base64!";
            values[column(JdbcType.INTEGER)] = "12x";
            // 300 lies outside the TINYINT range of -128 to 127.
            values[column(JdbcType.TINYINT)] = "300";
            // Every other column is null and so is written as SQL NULL, leaving only these four
            // values to matter in the row.
            values[column(JdbcType.VARCHAR)] = "text";
            insert(connection, 1, values);
            String[] read = select(connection, 1);
            assertNull(read[column(JdbcType.BINARY)]);
            assertNull(read[column(JdbcType.INTEGER)]);
            assertNull(read[column(JdbcType.TINYINT)]);
            // The row 1 values are reused with a bare date string added for the DATE column, and
            // the insert of row 2 must fail with SQLDataException.
            values[column(JdbcType.DATE)] = "2021-03-04";
            assertThrows(SQLDataException.class, () -> insert(connection, 2, values));

            // Selecting only the VARCHAR column puts its value at result index 1, which every
            // reader below uses.
            try (PreparedStatement statement = connection.prepareStatement("SELECT C" + column(JdbcType.VARCHAR) + " FROM T WHERE ID = ?"))
            {
                statement.setInt(1, 1);
                try (ResultSet resultSet = statement.executeQuery())
                {
                    resultSet.next();
                    // Each type in this set must throw SQLFeatureNotSupportedException for both
                    // reading and writing; the type name labels a failure.
                    Set<JdbcType> unsupported = EnumSet.of(JdbcType.INVALID, JdbcType.ARRAY, JdbcType.BLOB, JdbcType.DATALINK,
                        JdbcType.DISTINCT, JdbcType.JAVA_OBJECT, JdbcType.NULL, JdbcType.REF, JdbcType.ROWID, JdbcType.SQLXML,
                        JdbcType.STRUCT);
                    for (JdbcType type : unsupported)
                    {
                        assertThrows(SQLFeatureNotSupportedException.class, () -> FACTORY.newReader(type).readColumn(1, resultSet), type.name());
                        assertThrows(SQLFeatureNotSupportedException.class, () -> FACTORY.newWriter(type).writeColumn(statement, 1, "x"), type.name());
                    }
                    // A long character column, reported with the type code -1, reads as text
                    assertEquals("text", FACTORY.newReader(JdbcType.fromTypeCode(java.sql.Types.LONGVARCHAR)).readColumn(1, resultSet));
                    // OTHER reads any column through its object, but cannot write
                    assertEquals("text", FACTORY.newReader(JdbcType.OTHER).readColumn(1, resultSet));
                    assertThrows(SQLFeatureNotSupportedException.class, () -> FACTORY.newWriter(JdbcType.OTHER).writeColumn(statement, 1, "x"));
                }
            }
        }
    }
}
