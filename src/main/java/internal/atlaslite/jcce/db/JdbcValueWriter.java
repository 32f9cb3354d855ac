package internal.atlaslite.jcce.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Value writer delegate setting data to a prepared statement.
 */
public interface JdbcValueWriter
{

    /**
     * The code relies on the assumption of the implementation treating a null input value as SQL
     * NULL.
     */

    /**
     * Writes the specifed value to the specified position.
     *
     * @param statement The prepared statement.
     * @param position The column position.
     * @param value The value to write.
     * @throws SQLException When an error occurs writing the column.
     */
    void writeColumn(PreparedStatement statement, int position, String value)
            throws SQLException;

}
