/*
 * Contract for a metadata provider: user, password and named settings, index and column lookups by
 * catalog, schema and table, table-name listing, function registration, join-query preparation,
 * provider-option execution and a logger-typed connection accessor.
 */
package ObroVo;

import java.util.List;

public interface MetadataSource {
    String getUser();

    String getSetting(String name);

    void setSetting(String name, String value) throws Exception;

    TableInfo[] listIndexes(String catalogName, String schemaName, String tableName) throws Exception;

    TableInfo[] listColumns(String catalogName, String schemaName, String tableName) throws Exception;

    ColumnMetadata[] getColumns(String catalogName, String schemaName, String tableName) throws Exception;

    Object execute(ProviderOption providerOption);

    void register(FunctionDescriptor functionDescriptor);

    QueryHandler prepare(JoinQueryExpression joinQueryExpression);

    String getPassword();

    List<String> listTableNames();

    ConnectionLogger getConnection();
}
