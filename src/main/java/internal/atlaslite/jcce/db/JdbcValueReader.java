package internal.atlaslite.jcce.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Value reader delegate extracting data from a result set.
 */
public interface JdbcValueReader
{

    /**
     * The code relies on the assumption of the implementation returning null for SQL NULL.
     */

    /**
     * Reads the value at the specified column position.
     *
     * @param position The column position.
     * @param resultSet The result set.
     * @return The column value or null.
     * @throws SQLException When an error occurs reading the column.
     */
    String readColumn(int position, ResultSet resultSet) throws SQLException;

}
