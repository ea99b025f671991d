/*
 * Writes into MariaDB through the MariaDB JDBC driver (org.mariadb.jdbc.Driver). Columns are
 * created with the MariaDB types of TYPES; dates, times and booleans read as text are written as
 * the values they stand for.
 */
package ObroVo;

import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

class MariaDbAdapter extends GenericJdbcAdapter {
    /** Name, java.sql.Types code, largest size, declaration ({0} size, {1} scale), size when none is given. */
    private static final Object[][] TYPES = { { "VARCHAR", Types.VARCHAR, 4000, "VARCHAR({0})", "255" },
            { "LONGTEXT", Types.VARCHAR, Integer.MAX_VALUE, "LONGTEXT", null }, { "CHAR", Types.CHAR, 255, "CHAR({0})", "1" },
            { "BOOLEAN", Types.BOOLEAN, 1, "BOOLEAN", null }, { "TINYINT", Types.TINYINT, 3, "TINYINT", null },
            { "SMALLINT", Types.SMALLINT, 5, "SMALLINT", null }, { "INT", Types.INTEGER, 10, "INT", null },
            { "BIGINT", Types.BIGINT, 19, "BIGINT", null }, { "FLOAT", Types.REAL, 7, "FLOAT", null },
            { "DOUBLE", Types.DOUBLE, 15, "DOUBLE", null }, { "DECIMAL", Types.DECIMAL, 65, "DECIMAL({0},{1})", "18" },
            { "DATE", Types.DATE, 10, "DATE", null }, { "TIME", Types.TIME, 18, "TIME(3)", null },
            { "DATETIME", Types.TIMESTAMP, 27, "DATETIME(3)", null }, { "LONGBLOB", Types.VARBINARY, Integer.MAX_VALUE, "LONGBLOB", null },
            { "UUID", ColumnTypeMapper.UUID, 36, "UUID", null } };

    public MariaDbAdapter(MetadataSource config) {
        super(config);
    }

    /**
     * True when the driver name or URL names this database's driver.
     */
    public static boolean acceptsUrl(String url) {
        return !StringUtils.isNullOrEmpty(url) && (StringUtils.containsIgnoreCase(url, "org.mariadb.jdbc"));
    }

    @Override
    public String getProductName() {
        return "MariaDB";
    }

    /**
     * The configured driver, or the MariaDB driver when none is configured.
     */
    @Override
    protected ConnectionBase2 createDriver(String driver, String connectionString, HashMap<String, String> settings)
            throws Exception {
        return StringUtils.isNullOrEmpty(driver) ? ConnectionBase2.create("org.mariadb.jdbc.Driver") : ConnectionBase2.create(driver);
    }

    @Override
    protected Vector getTypeInfo() {
        Vector types = new Vector();
        for (Object[] entry : TYPES) {
            TypeInfo type = new TypeInfo();
            type.typeName = (String) entry[0];
            type.localTypeName = type.typeName;
            type.dataType = (Integer) entry[1];
            type.precision = (Integer) entry[2];
            type.createFormat = (String) entry[3];
            type.createParams = type.createFormat.indexOf('{') < 0 ? null : type.createFormat.indexOf(',') < 0 ? "length" : "precision,scale";
            type.defaultPrecision = (String) entry[4];
            type.searchable = true;
            types.add(type);
        }
        return types;
    }

    @Override
    public Object convertValue(Object value, int sqlType, int size) throws Exception {
        ValueConverter converter = new ValueConverter();
        if (value instanceof String && sqlType == Types.TIMESTAMP) {
            value = ValueConverter.toTimestamp(converter.asDateTime(value, null));
        } else if (value instanceof String && sqlType == Types.DATE) {
            value = ValueConverter.toSqlDate(converter.asDateTime(value, null));
        } else if (value instanceof String && sqlType == Types.TIME) {
            value = converter.asTime(value, null);
        } else if (value instanceof String && (sqlType == Types.BIT || sqlType == Types.BOOLEAN)) {
            value = converter.asBoolean(value, false);
        }
        return super.convertValue(value, sqlType, size);
    }
}
