package internal.atlaslite.jcce.db;

import internal.atlaslite.jcce.xml.XMLEnum;

/**
 * Each constant pairs a java.sql.Types code with the name used in XML; the XML names equal the
 * constant names except INVALID, whose name is lowercase.
 */
public enum JdbcType implements XMLEnum<JdbcType>
{
    /**
     * Sentinel returned by both lookups when nothing matches; its code -1 is shared with
     * LONGVARCHAR, so a lookup by code skips this constant and finds LONGVARCHAR for it.
     */
    INVALID(-1, "invalid"),
    ARRAY(java.sql.Types.ARRAY, "ARRAY"),
    BIGINT(java.sql.Types.BIGINT, "BIGINT"),
    BINARY(java.sql.Types.BINARY, "BINARY"),
    BIT(java.sql.Types.BIT, "BIT"),
    BLOB(java.sql.Types.BLOB, "BLOB"),
    BOOLEAN(java.sql.Types.BOOLEAN, "BOOLEAN"),
    CHAR(java.sql.Types.CHAR, "CHAR"),
    CLOB(java.sql.Types.CLOB, "CLOB"),
    DATALINK(java.sql.Types.DATALINK, "DATALINK"),
    DATE(java.sql.Types.DATE, "DATE"),
    DECIMAL(java.sql.Types.DECIMAL, "DECIMAL"),
    DISTINCT(java.sql.Types.DISTINCT, "DISTINCT"),
    DOUBLE(java.sql.Types.DOUBLE, "DOUBLE"),
    FLOAT(java.sql.Types.FLOAT, "FLOAT"),
    INTEGER(java.sql.Types.INTEGER, "INTEGER"),
    JAVA_OBJECT(java.sql.Types.JAVA_OBJECT, "JAVA_OBJECT"),
    LONGNVARCHAR(java.sql.Types.LONGNVARCHAR, "LONGNVARCHAR"),
    LONGVARBINARY(java.sql.Types.LONGVARBINARY, "LONGVARBINARY"),
    LONGVARCHAR(java.sql.Types.LONGVARCHAR, "LONGVARCHAR"),
    NCHAR(java.sql.Types.NCHAR, "NCHAR"),
    NCLOB(java.sql.Types.NCLOB, "NCLOB"),
    NULL(java.sql.Types.NULL, "NULL"),
    NUMERIC(java.sql.Types.NUMERIC, "NUMERIC"),
    NVARCHAR(java.sql.Types.NVARCHAR, "NVARCHAR"),
    OTHER(java.sql.Types.OTHER, "OTHER"),
    REAL(java.sql.Types.REAL, "REAL"),
    REF(java.sql.Types.REF, "REF"),
    ROWID(java.sql.Types.ROWID, "ROWID"),
    SMALLINT(java.sql.Types.SMALLINT, "SMALLINT"),
    SQLXML(java.sql.Types.SQLXML, "SQLXML"),
    STRUCT(java.sql.Types.STRUCT, "STRUCT"),
    TIME(java.sql.Types.TIME, "TIME"),
    TIMESTAMP(java.sql.Types.TIMESTAMP, "TIMESTAMP"),
    TINYINT(java.sql.Types.TINYINT, "TINYINT"),
    VARBINARY(java.sql.Types.VARBINARY, "VARBINARY"),
    VARCHAR(java.sql.Types.VARCHAR, "VARCHAR")
    ;

    private final int m_typeCode;
    private final String m_xmlValue;

    /**
     * Constructs a new instance.
     *
     * @param typeCode The JDBC type code.
     * @param xmlValue The XML element value.
     */
    private JdbcType(int typeCode, String xmlValue)
    {
        m_typeCode = typeCode;
        m_xmlValue = xmlValue;
    }

    @Override
    public JdbcType fromXml(String xmlValue)
    {
        // Starts as INVALID so that a null or unknown name yields INVALID rather than null or an
        // exception.
        JdbcType type = INVALID;

        // Linear scan over all constants; the first match wins, and since every XML name differs,
        // only one can match.
        for(JdbcType item : values())
        {
            // The comparison ignores case, so "varchar" and "VARCHAR" both give VARCHAR; a null
            // argument matches nothing because equalsIgnoreCase returns false for null.
            if (item.toXml().equalsIgnoreCase(xmlValue))
            {
                type = item;
                break;
            }
        }

        return type;
    }

    @Override
    public String toXml()
    {
        return m_xmlValue;
    }

    @Override
    public JdbcType[] enumValues()
    {
        return values();
    }

    /**
     * Gets the JDBC type code.
     *
     * @return The JDBC type code.
     */
    public int getTypeCode()
    {
        return m_typeCode;
    }

    /**
     * Retrieves the JDBC type for the provided type code.
     *
     * @param typeCode The JDBC type code.
     * @return The JDBC type; INVALID, if undefined.
     */
    public static JdbcType fromTypeCode(int typeCode)
    {
        // Unmatched codes, including vendor-specific ones, fall back to INVALID instead of
        // failing.
        JdbcType type = INVALID;

        for(JdbcType item : values())
        {
            // Matches on the numeric code alone; if two constants ever shared a code, the one
            // declared first would be returned.
            if (item != INVALID && item.getTypeCode() == typeCode)
            {
                type = item;
                break;
            }
        }

        return type;
    }

}
