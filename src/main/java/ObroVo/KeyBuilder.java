package ObroVo;

/**
 * Builds the key that identifies a table by its catalog, schema and name.
 */
class KeyBuilder {
    public static String buildKey(String catalog, String schema, String table) {
        StringBuilder key = new StringBuilder();
        key.append(catalog == null ? "" : catalog).append('.');
        key.append(schema == null ? "" : schema).append('.');
        key.append(table == null ? "" : table);
        return key.toString();
    }
}
