package ObroVo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Static helpers around column types: the driver's type names ("string", "int", "long",
 * "datetime", "bool", ...) for java.sql.Types codes and back, the Java class names of the types,
 * column sizes, the pseudo column setting, foreign key names derived from column hints, and the
 * schema of the DUAL table.
 */
public final class ColumnTypeMapper {
    /** The type code the driver uses for UUID columns. */
    public static final int UUID = 66647;

    public static final IndexColumn[] EMPTY_INDEX_COLUMNS = new IndexColumn[0];

    private static final Hashtable<String, Integer> TYPES_BY_NAME = new Hashtable<String, Integer>();

    static {
        register(Types.VARCHAR, "string", "varchar", "char", "nvarchar", "nchar", "text", "ntext", "clob", "nclob", "longvarchar");
        register(Types.INTEGER, "int", "integer");
        register(Types.BIGINT, "long", "bigint");
        register(Types.SMALLINT, "smallint", "short");
        register(Types.TINYINT, "tinyint", "byte");
        register(Types.REAL, "float", "real");
        register(Types.DOUBLE, "double");
        register(Types.DECIMAL, "decimal", "numeric", "money", "number");
        register(Types.BOOLEAN, "bool", "boolean", "bit");
        register(Types.TIMESTAMP, "datetime", "timestamp", "datetime2");
        register(Types.DATE, "date");
        register(Types.TIME, "time");
        register(Types.VARBINARY, "binary", "varbinary", "blob", "image", "bytes");
        register(UUID, "uuid", "guid", "uniqueidentifier");
    }

    private ColumnTypeMapper() {
    }

    private static void register(int type, String... names) {
        for (String name : names) {
            TYPES_BY_NAME.put(name, Integer.valueOf(type));
        }
    }

    /**
     * Returns the java.sql.Types code for a type name, ignoring case and any size suffix such as
     * "(100)"; unknown names are strings.
     */
    public static int toSqlType(String typeName) {
        if (typeName == null) {
            return Types.VARCHAR;
        }
        String name = typeName.trim().toLowerCase();
        int paren = name.indexOf('(');
        if (paren >= 0) {
            name = name.substring(0, paren).trim();
        }
        Integer type = TYPES_BY_NAME.get(name);
        return type == null ? Types.VARCHAR : type.intValue();
    }

    /**
     * Returns the driver's type name for a java.sql.Types code.
     */
    public static String getTypeName(int sqlType) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return "bool";
            case Types.TINYINT:
                return "tinyint";
            case Types.SMALLINT:
                return "smallint";
            case Types.INTEGER:
                return "int";
            case Types.BIGINT:
                return "long";
            case Types.REAL:
                return "float";
            case Types.FLOAT:
            case Types.DOUBLE:
                return "double";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "decimal";
            case Types.DATE:
                return "date";
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return "time";
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return "datetime";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "binary";
            case UUID:
                return "uuid";
            default:
                return "string";
        }
    }

    /**
     * Returns the name of the Java class that holds values of a java.sql.Types code.
     */
    public static String getClassName(int sqlType) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.class.getName();
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.class.getName();
            case Types.BIGINT:
                return Long.class.getName();
            case Types.REAL:
                return Float.class.getName();
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.class.getName();
            case Types.NUMERIC:
            case Types.DECIMAL:
                return java.math.BigDecimal.class.getName();
            case Types.DATE:
                return java.sql.Date.class.getName();
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return java.sql.Time.class.getName();
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return java.sql.Timestamp.class.getName();
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return byte[].class.getName();
            default:
                return String.class.getName();
        }
    }

    public static boolean isIntegerType(int sqlType) {
        return sqlType == Types.TINYINT || sqlType == Types.SMALLINT || sqlType == Types.INTEGER || sqlType == Types.BIGINT;
    }

    public static boolean isDecimalType(int sqlType) {
        return sqlType == Types.DECIMAL || sqlType == Types.NUMERIC || sqlType == Types.REAL || sqlType == Types.FLOAT
                || sqlType == Types.DOUBLE;
    }

    /**
     * Returns the scale a column of the type has when none is declared: the fraction digits of
     * times and timestamps, 0 otherwise.
     */
    public static int getDefaultScale(int sqlType) {
        switch (sqlType) {
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Resolves the size, precision and scale of a column of the given type from their texts; a
     * missing text takes the type's default. With strict set, a text that is not a number is an
     * error, otherwise it also takes the default.
     *
     * @return {size, precision, scale}
     */
    public static int[] resolve(ClientConfig config, int sqlType, String sizeText, String precisionText, String scaleText, boolean strict)
            throws ConnectorException2 {
        int defaultScale = getDefaultScale(sqlType);
        if (defaultScale > 0 && config != null) {
            defaultScale = config.getInt("defaulttimestampscale", defaultScale);
        }
        int precision = parseSize(precisionText, defaultPrecision(sqlType), strict);
        int scale = parseSize(scaleText, defaultScale, strict);
        if (precision < scale) {
            precision = scale;
        }
        int size = parseSize(sizeText, defaultSize(sqlType, precision, scale), strict);
        return new int[] { size, precision, scale };
    }

    private static int parseSize(String text, int defaultValue, boolean strict) throws ConnectorException2 {
        if (text == null || text.trim().length() == 0) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            if (strict) {
                throw new ConnectorException2("ColumnType", "The size '" + text + "' is not a number.");
            }
            return defaultValue;
        }
    }

    private static int defaultPrecision(int sqlType) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return 1;
            case Types.TINYINT:
                return 3;
            case Types.SMALLINT:
                return 5;
            case Types.INTEGER:
                return 10;
            case Types.BIGINT:
                return 19;
            case Types.REAL:
                return 7;
            case Types.FLOAT:
            case Types.DOUBLE:
                return 15;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return 38;
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 8;
            case Types.TIMESTAMP:
                return 19;
            case UUID:
                return 36;
            default:
                return 2000;
        }
    }

    private static int defaultSize(int sqlType, int precision, int scale) {
        switch (sqlType) {
            case Types.NUMERIC:
            case Types.DECIMAL:
                // digits, sign and decimal point
                return precision + 2;
            case Types.TIME:
            case Types.TIMESTAMP:
                return scale > 0 ? precision + 1 + scale : precision;
            default:
                return precision;
        }
    }

    /**
     * Turns a table name into the form the metadata knows it by: every character that is not a
     * letter, a digit or '_' becomes '_'.
     */
    public static String escapeName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
        }
        return sb.toString();
    }

    /**
     * Strips the quotes around a name ([name], "name" or `name`) and the blanks around it.
     */
    public static String normalize(String name) {
        if (name == null) {
            return null;
        }
        String s = name.trim();
        if (s.length() >= 2) {
            char first = s.charAt(0);
            char last = s.charAt(s.length() - 1);
            if ((first == '[' && last == ']') || (first == '"' && last == '"') || (first == '`' && last == '`')) {
                s = s.substring(1, s.length() - 1).trim();
            }
        }
        return s;
    }

    /**
     * Returns the pseudo columns that the PseudoColumns setting gives a table. The setting is a
     * comma separated list of Table.Column entries, where the table '*' stands for every table.
     */
    public static List<Object> lookupPseudoColumns(String setting, String tableName) {
        List<Object> columns = new ArrayList<Object>();
        if (setting == null) {
            return columns;
        }
        for (String entry : setting.split(",")) {
            String item = entry.trim();
            int dot = item.lastIndexOf('.');
            if (dot <= 0 || dot == item.length() - 1) {
                continue;
            }
            String table = normalize(item.substring(0, dot));
            String column = normalize(item.substring(dot + 1));
            if ("*".equals(table) || table.equalsIgnoreCase(tableName)) {
                if (!containsValue(columns, column)) {
                    columns.add(column);
                }
            }
        }
        return columns;
    }

    /**
     * Whether the list holds the value, ignoring case.
     */
    public static boolean containsValue(List<Object> values, String value) {
        if (values == null) {
            return false;
        }
        for (Object item : values) {
            if (item == null ? value == null : value != null && item.toString().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the name of the primary key that a column hint catalog.schema.table.column refers to.
     */
    public static String getIndexType(String catalog, String schema, String table, String column) {
        return "PK_" + (table == null ? "" : table);
    }

    /**
     * Derives the name of the foreign key from the column's table to the referenced table; the
     * columns of one reference share it.
     */
    public static String getIndexName(ColumnMetadata column, String catalog, String schema, String table, String referencedColumn) {
        return "FK_" + column.getTableName() + "_" + (table == null ? "" : table);
    }

    /**
     * Returns the schema of the DUAL table: the one VARCHAR(1) column DUMMY.
     */
    public static ColumnMetadata[] loadColumns(String database, String schema, String table) {
        return new ColumnMetadata[] { new ColumnMetadata(1, database, schema, table, table, "DUMMY", (String) null, Types.VARCHAR, 1, 0, 0,
                true, true, false, false, false, true, false, (String) null, (String) null, (Hashtable) null) };
    }
}
