/*
 * SQL dialect for Google BigQuery, picked by name through accepts. It enables merge,
 * drop-if-exists and insert-select, hides some pseudo-columns from results and supplies the
 * staging-table path used by bulk writes. createTempTable builds a staging table from the original
 * table's non-auto-increment columns. mergeTempTable then closes off active target rows that match
 * on the key columns and appends every staging row, while createTempDeleteTable together with
 * buildMarkDeletedSql flags rows as deleted through a MERGE.
 */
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
    // This runs after the base initialisation so the three flags are set on the capabilities it
    // produced.
    configureFlags();
  }
  
  public static boolean accepts(String paramString)
  {
    // Null or empty names never match; otherwise either of the two patterns is enough.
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
    // Column names with these prefixes are handed to the filter to be left out.
    String[] arrayOfString = { "_PARTITION", "_TABLE_", "_ROW_TIMESTAMP", "__ROOT__", "_COLIDENTIFIER" };
    ColumnExcludeFilter localColumnExcludeFilter = new ColumnExcludeFilter();
    localColumnExcludeFilter.setExcludedPrefixes(arrayOfString);
    return localColumnExcludeFilter;
  }
  
  @Override
  public AlterTableResult alterTable(ColumnAlterSpec paramIResultSet, TableName paramTableName, BulkOptions paramBulkOptions)
    throws Exception
  {
    // Changes are made on the object that copy() returns, not on the caller's options:
    // transactions are switched off and a write mode of 0 becomes 2.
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
    String catalog = normalizeName(paramTableName2.getCatalog());
    String schema = normalizeName(paramTableName2.getSchema());
    String table = normalizeName(paramTableName2.getTable());
    TableName localTableName = new TableName(catalog, schema, table);
    // The optional drop runs before any checks; if it fails, the failure is logged at level 2 and
    // creation goes on.
    if (paramBoolean)
    {
      String tempName = localTableName.getFullName();
      String sql = StringUtils.format("DROP TABLE IF EXISTS {0}", quoteIdentifier(tempName));
      QueryExpression localQueryExpression = new QueryExpression(sql, null, StatementType.UNKNOWN);
      try
      {
        execute(new ProtocolRequest(localQueryExpression, 1), null, 0);
      }
      catch (Exception localException1)
      {
        log(2, "Unable to drop the temp table[{0}], error: {1}", new Object[] { tempName, StringUtils.getErrorMessage(localException1) });
      }
    }
    try
    {
      if ((paramTableName1 == null) || (StringUtils.isEmpty(paramTableName1.getTable())) || (localTableName == null) || (StringUtils.isEmpty(localTableName.getTable()))) {
        throw new Exception("Lack of the original table name or temp table name.");
      }
      // Columns come from the original table, and if there are none, creation stops with an error.
      ColumnMetadata[] arrayOfColumnMetadata = getColumns(paramTableName1.getCatalog(), paramTableName1.getSchema(), paramTableName1.getTable(), (String)null);
      if ((arrayOfColumnMetadata == null) || (arrayOfColumnMetadata.length < 1)) {
        throw new Exception("Lack of the column information.");
      }
      ArrayList localArrayList = new ArrayList();
      for (int i = 0; i < arrayOfColumnMetadata.length; i++)
      {
        ColumnMetadata localColumnMetadata = arrayOfColumnMetadata[i];
        // Auto-increment columns are left out of the staging table and logged at level 5.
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
      String tempName;
      tempName = localTableName == null ? "" : localTableName.getFullName();
      // Every failure in validation or creation is rethrown with the product name and the temp
      // table's full name.
      throw DataAccessMessages.createException(getProductName(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[] { tempName, StringUtils.getErrorMessage(localException2) });
    }
    return localTableName;
  }
  
  @Override
  public void mergeTempTable(TableName paramTableName1, TableName paramTableName2, BulkOptions paramBulkOptions)
    throws Exception
  {
    // The first table is the source and the second is the destination. The merge must run before
    // the insert, because inserted rows would be active and match on the keys, so a later merge
    // would close them as well.
    QueryExpression localQueryExpression = new QueryExpression(buildMergeSql(paramTableName2, paramTableName1, paramBulkOptions.keyColumns), null, StatementType.UNKNOWN);
    execute(new ProtocolRequest(localQueryExpression, 1), null, 0);
    localQueryExpression = new QueryExpression(buildInsertSelect(paramTableName2, paramTableName1), null, StatementType.UNKNOWN);
    execute(new ProtocolRequest(localQueryExpression, 1), null, 0);
  }
  
  private String buildMergeSql(TableName paramTableName1, TableName paramTableName2, String[] paramArrayOfString)
    throws Exception
  {
    String targetTable = quoteTableName(resolveTable(paramTableName1, tableNameMode));
    String sourceAlias = "S";
    String sourceTable = quoteTableName(resolveTable(paramTableName2, tableNameMode));
    String targetAlias = "D";
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("MERGE INTO ").append(targetTable).append(" AS ").append(targetAlias).append(" USING ").append(sourceTable).append(" AS ").append(sourceAlias);
    // keyColumns must hold at least one name, since only the first key writes " ON (". With keys
    // id and code the condition reads D.id=S.id AND D.code=S.code AND D.[_cdatasync_active] =
    // true, with the key names quoted by quoteIdentifier.
    for (int i = 0; i < paramArrayOfString.length; i++)
    {
      if (i == 0) {
        localStringBuilder.append(" ON (");
      } else {
        localStringBuilder.append(" AND ");
      }
      localStringBuilder.append(targetAlias).append(".").append(quoteIdentifier(paramArrayOfString[i])).append("=").append(sourceAlias).append(".").append(quoteIdentifier(paramArrayOfString[i]));
    }
    // Matched rows are closed rather than deleted: they are marked inactive and given the source
    // row's start value as their end.
    localStringBuilder.append(" AND ").append(targetAlias).append(".[_cdatasync_active]").append(" = true").append(")").append(" WHEN MATCHED THEN").append(" UPDATE SET ").append(targetAlias).append(".").append(quoteIdentifier("_cdatasync_active")).append("=false").append(", ").append(targetAlias).append(".").append(quoteIdentifier("_cdatasync_end")).append("=").append(sourceAlias).append(".").append(quoteIdentifier("_cdatasync_start"));
    return localStringBuilder.toString();
  }
  
  private String buildInsertSelect(TableName paramTableName1, TableName paramTableName2)
    throws Exception
  {
    // The column list is read from the insert target and selected by those names from the source.
    // No column list follows INSERT INTO, so values land in the target's column order.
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
    // The name is derived from catalog, schema and table through buildUniqueName and stays in the
    // original catalog and schema. resetTable runs on that name before createTable builds the
    // table from the column definition in paramString.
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
    // Key names are joined unquoted with AND; for example a and b give D.a = S.a AND D.b = S.b.
    // The list needs at least one entry for the ON clause to have a condition.
    for (int i = 0; i < paramArrayList.size(); i++)
    {
      String str = paramArrayList.get(i);
      if (i > 0) {
        localStringBuilder.append(" AND ");
      }
      localStringBuilder.append("D.").append(str).append(" = S.").append(str);
    }
    // paramString2 is inserted as given after USING, and matched rows get column paramString1 set
    // to the dialect's boolean literal for true.
    return 
      "MERGE INTO " + quoteTableName(paramTableName) + " AS D" + " USING " + paramString2 + " AS S" + " ON " + localStringBuilder + " WHEN MATCHED THEN" + " UPDATE SET " + paramString1 + " = " + formatLiteral(Boolean.valueOf(true), Types.BOOLEAN, 0);
  }
}
