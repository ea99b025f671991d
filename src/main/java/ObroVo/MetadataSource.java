package ObroVo;

import java.util.List;

public interface MetadataSource {
    String getUser();

    String getSetting(String s);

    void setSetting(String s, String s2) throws Exception;

    TableInfo[] listIndexes(String s, String s2, String s3) throws Exception;

    TableInfo[] listColumns(String s, String s2, String s3) throws Exception;

    ColumnMetadata[] getColumns(String s, String s2, String s3) throws Exception;

    Object execute(ProviderOption providerOption);

    void register(FunctionDescriptor functionDescriptor);

    QueryHandler prepare(JoinQueryExpression joinQueryExpression);

    String getPassword();

    List<String> listTableNames();

    ConnectionLogger getConnection();
}
