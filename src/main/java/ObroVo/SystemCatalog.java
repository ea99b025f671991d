package ObroVo;

/**
 * What belongs to the driver itself rather than to the source: the system schemas, the DUAL table
 * and the system tables (sys_tables, sys_tablecolumns, ...), which the metadata statement answers.
 */
public final class SystemCatalog {
    private static final String[] SYSTEM_SCHEMAS = { "sys", "INFORMATION_SCHEMA" };

    private static final String[] SYSTEM_TABLES = { "sys_catalogs", "sys_schemas", "sys_tables", "sys_procedures",
        "sys_tablecolumns", "sys_keycolumns", "sys_primarykeys", "sys_foreignkeys", "sys_procedureparameters", "sys_indexes",
        "sys_connection_properties", "sys_connection_props", "sys_tableTypes", "sys_sqlinfo", "sys_querystats",
        "sys_syncstatus", "sys_identity", "sys_options", "sys_information", "sys_schema_files",
        "sys_connection_hierarchy", "sys_lastresultinfo" };

    private SystemCatalog() {
    }

    public static boolean isSystemSchema(String name) {
        if (name == null) {
            return false;
        }
        for (String schema : SYSTEM_SCHEMAS) {
            if (schema.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for DUAL without a schema or in a system schema.
     */
    public static boolean isDualTable(String catalog, String schema, String table) {
        return "DUAL".equalsIgnoreCase(table) && (StringUtils.isEmpty(schema) || isSystemSchema(schema));
    }

    /**
     * True for the name of a system table, which the driver answers itself.
     */
    public static boolean isSystemFunction(String catalog, String schema, String name) {
        if (name == null || !(StringUtils.isEmpty(schema) || isSystemSchema(schema))) {
            return false;
        }
        for (String table : SYSTEM_TABLES) {
            if (table.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The system table that describes the driver (sys_information), with its columns.
     */
    public static AbstractMetadataTable getInfoTable() throws Exception {
        InformationTable table = new InformationTable();
        table.initColumns();
        return table;
    }
}
