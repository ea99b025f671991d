package ObroVo;

import java.sql.Types;
import java.util.ArrayList;

public class GoogleBigQueryDialect
  extends BaseDialect
{
  public GoogleBigQueryDialect(MetadataSource paramConnectionConfig)
  {
    super(paramConnectionConfig);
  }
  
  @Override
  public String getProductName()
  {
    return "GoogleBigQuery";
  }
  
  @Override
  protected void initialize(boolean paramBoolean)
    throws Exception
  {
    super.initialize(paramBoolean);
    configureFlags();
  }
  
  public static boolean accepts(String paramString)
  {
    return (!StringUtils.isEmpty(paramString)) && ((StringUtils.matches(paramString, "googlebigquery")) || (StringUtils.matches(paramString, "cdata.jdbc.googlebigquery.GoogleBigQueryDriver")));
  }
  
  private void configureFlags()
  {
    capabilities = getCapabilities();
    capabilities.supportsMerge = true;
    capabilities.supportsDropIfExists = true;
    capabilities.supportsInsertSelect = true;
  }
  
  @Override
  public ResultVisitor getColumnFilter()
  {
    String[] arrayOfString = { "_PARTITION", "_TABLE_", "_ROW_TIMESTAMP", "__ROOT__", "_COLIDENTIFIER" };
    ColumnExcludeFilter localColumnExcludeFilter = new ColumnExcludeFilter();
    localColumnExcludeFilter.setExcludedPrefixes(arrayOfString);
    return localColumnExcludeFilter;
  }
  
  @Override
  public AlterTableResult alterTable(ColumnAlterSpec paramIResultSet, TableName paramTableName, BulkOptions paramBulkOptions)
    throws Exception
  {
    BulkOptions localBulkOptions = paramBulkOptions.copy();
    localBulkOptions.useTransaction = false;
    if (localBulkOptions.writeMode == 0) {
      localBulkOptions.writeMode = 2;
    }
    return super.alterTable(paramIResultSet, paramTableName, localBulkOptions);
  }
  
  @Override
  public TableName createTempTable(TableName paramTableName1, TableName paramTableName2, boolean paramBoolean, BulkOptions paramBulkOptions)
    throws Exception
  {
    String str1 = normalizeName(paramTableName2.getCatalog());
    String str2 = normalizeName(paramTableName2.getSchema());
    String str3 = normalizeName(paramTableName2.getTable());
    TableName localTableName = new TableName(str1, str2, str3);
    if (paramBoolean)
    {
      String str5 = localTableName.getFullName();
      String str6 = StringUtils.format("DROP TABLE IF EXISTS {0}", quoteIdentifier(str5));
      QueryExpression localQueryExpression = new QueryExpression(str6, null, StatementType.UNKNOWN);
      try
      {
        execute(new ProtocolRequest(localQueryExpression, 1), null, 0);
      }
      catch (Exception localException1)
      {
        log(2, "Unable to drop the temp table[{0}], error: {1}", new Object[] { str5, StringUtils.getErrorMessage(localException1) });
      }
    }
    try
    {
      if ((paramTableName1 == null) || (StringUtils.isEmpty(paramTableName1.getTable())) || (localTableName == null) || (StringUtils.isEmpty(localTableName.getTable()))) {
        throw new Exception("Lack of the original table name or temp table name.");
      }
      ColumnMetadata[] arrayOfColumnMetadata = getColumns(paramTableName1.getCatalog(), paramTableName1.getSchema(), paramTableName1.getTable(), (String)null);
      if ((arrayOfColumnMetadata == null) || (arrayOfColumnMetadata.length < 1)) {
        throw new Exception("Lack of the column information.");
      }
      ArrayList localArrayList = new ArrayList();
      for (int i = 0; i < arrayOfColumnMetadata.length; i++)
      {
        ColumnMetadata localColumnMetadata = arrayOfColumnMetadata[i];
        if (!localColumnMetadata.isAutoIncrement()) {
          localArrayList.add(localColumnMetadata);
        } else {
          log(5, "Discard the readOnly column: " + localColumnMetadata.getColumnName(), new Object[0]);
        }
      }
      ColumnUtils.createTable(this, localTableName, (ColumnMetadata[])localArrayList.toArray(new ColumnMetadata[0]), null, null, paramBulkOptions);
    }
    catch (Exception localException2)
    {
      String str5;
      str5 = localTableName == null ? "" : localTableName.getFullName();
      throw DataAccessMessages.createException(getProductName(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[] { str5, StringUtils.getErrorMessage(localException2) });
    }
    return localTableName;
  }
  
  @Override
  public void mergeTempTable(TableName paramTableName1, TableName paramTableName2, BulkOptions paramBulkOptions)
    throws Exception
  {
    QueryExpression localQueryExpression = new QueryExpression(buildMergeSql(paramTableName2, paramTableName1, paramBulkOptions.keyColumns), null, StatementType.UNKNOWN);
    execute(new ProtocolRequest(localQueryExpression, 1), null, 0);
    localQueryExpression = new QueryExpression(buildInsertSelect(paramTableName2, paramTableName1), null, StatementType.UNKNOWN);
    execute(new ProtocolRequest(localQueryExpression, 1), null, 0);
  }
  
  private String buildMergeSql(TableName paramTableName1, TableName paramTableName2, String[] paramArrayOfString)
    throws Exception
  {
    String str1 = quoteTableName(resolveTable(paramTableName1, tableNameMode));
    String str2 = "S";
    String str3 = quoteTableName(resolveTable(paramTableName2, tableNameMode));
    String str4 = "D";
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("MERGE INTO ").append(str1).append(" AS ").append(str4).append(" USING ").append(str3).append(" AS ").append(str2);
    for (int i = 0; i < paramArrayOfString.length; i++)
    {
      if (i == 0) {
        localStringBuilder.append(" ON (");
      } else {
        localStringBuilder.append(" AND ");
      }
      localStringBuilder.append(str4).append(".").append(quoteIdentifier(paramArrayOfString[i])).append("=").append(str2).append(".").append(quoteIdentifier(paramArrayOfString[i]));
    }
    localStringBuilder.append(" AND ").append(str4).append(".[_cdatasync_active]").append(" = true").append(")").append(" WHEN MATCHED THEN").append(" UPDATE SET ").append(str4).append(".").append(quoteIdentifier("_cdatasync_active")).append("=false").append(", ").append(str4).append(".").append(quoteIdentifier("_cdatasync_end")).append("=").append(str2).append(".").append(quoteIdentifier("_cdatasync_start"));
    return localStringBuilder.toString();
  }
  
  private String buildInsertSelect(TableName paramTableName1, TableName paramTableName2)
    throws Exception
  {
    ColumnMetadata[] arrayOfColumnMetadata = getColumns(paramTableName1.getCatalog(), paramTableName1.getSchema(), paramTableName1.getTable(), (String)null);
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("INSERT INTO ").append(quoteTableName(resolveTable(paramTableName1, tableNameMode)));
    localStringBuilder.append(" SELECT ");
    for (int i = 0; i < arrayOfColumnMetadata.length; i++)
    {
      if (i != 0) {
        localStringBuilder.append(", ");
      }
      localStringBuilder.append(quoteIdentifier(arrayOfColumnMetadata[i].getColumnName()));
    }
    localStringBuilder.append(" FROM ").append(quoteTableName(resolveTable(paramTableName2, tableNameMode)));
    return localStringBuilder.toString();
  }
  
  @Override
  public TableName createTempDeleteTable(TableName paramTableName, String paramString, ArrayList<String> paramArrayList)
    throws Exception
  {
    String str = "t_temp_delete_" + buildUniqueName(paramTableName.getCatalog(), paramTableName.getSchema(), paramTableName.getTable());
    TableName localTableName = new TableName(paramTableName.getCatalog(), paramTableName.getSchema(), str);
    resetTable(localTableName, true);
    createTable(localTableName, paramString, null, false);
    return localTableName;
  }
  
  @Override
  public String buildMarkDeletedSql(TableName paramTableName, String paramString1, String paramString2, ArrayList<String> paramArrayList)
    throws Exception
  {
    StringBuilder localStringBuilder = new StringBuilder();
    for (int i = 0; i < paramArrayList.size(); i++)
    {
      String str = paramArrayList.get(i);
      if (i > 0) {
        localStringBuilder.append(" AND ");
      }
      localStringBuilder.append("D.").append(str).append(" = S.").append(str);
    }
    return 
      "MERGE INTO " + quoteTableName(paramTableName) + " AS D" + " USING " + paramString2 + " AS S" + " ON " + localStringBuilder + " WHEN MATCHED THEN" + " UPDATE SET " + paramString1 + " = " + formatLiteral(Boolean.valueOf(true), Types.BOOLEAN, 0);
  }
}
