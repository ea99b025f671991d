/*
 * Helpers for bulk table work against a database driver. They map column metadata, find columns by
 * label, build and run create, drop, rename, alter, copy and merge statements, and switch
 * auto-commit around that work. Each statement method builds a request object or SQL string,
 * prepares it on the given connection and executes it with an empty parameter list. It then closes
 * the result before the session in a finally block. The three transaction methods take the same
 * flags: begin sets the auto-commit mode, and commit and rollback check that mode before acting.
 */
package ObroVo;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ColumnUtils {
  /**
   * With case sensitivity, two nulls compare equal and a null against a non-null is false. Without
   * it, the comparison is left entirely to StringUtils.equalsIgnoreCase.
   */
  public static boolean equalsNullable(String left, String right, boolean pIsCaseSensitive) {
    if (pIsCaseSensitive == true) {
      if (left == null) {
        return right == null;
      }

      return left.equals(right);
    }

    return StringUtils.equalsIgnoreCase(left, right);
  }

  /**
   * Returns a new array of the same length and order. Each entry is built by
   * ColumnMetadata.copyWith from the source entry, with its label, alias, type name and size
   * fields replaced. The input array's slots are not reassigned.
   */
  public static ColumnMetadata[] resolveColumns(ColumnMetadata[] columns, BaseJdbcDriver driver)
      throws Exception {
    ColumnMetadata[] r = new ColumnMetadata[columns.length];

    for (int i = 0; i < columns.length; i++) {
      ColumnMetadata col1 = columns[i];

      // Remarks take priority over the column name as the label. indexOfColumn uses the same
      // preference when searching, so a lookup by label matches these resolved entries.
      String label = col1.getRemarks() == null ? col1.getColumnName() : col1.getRemarks();
      // Without an explicit alias the table name is used, and the value fills both name slots
      // passed to copyWith below.
      String alias = col1.getAlias() == null ? col1.getTableName() : col1.getAlias();

      // The driver picks the type from the code derived from the column's precision, plus its
      // display width, maximum length and declared type.
      TypeInfo t = driver
          .getTypeInfo(
              BaseJdbcDriver.getTypeName(col1.getPrecision()),
              col1.getDisplayWidth(),
              col1.getMaxLength(),
              col1.getColumnType());
      // Indexes 1 and 2 of the returned parts are read below, so the driver must return at least
      // three elements.
      String[] size =
          BaseJdbcDriver.formatTypeSpec(
              t, col1.getDisplayWidth(), col1.getMaxLength(), col1.getColumnType());

      int precision = -1;
      int scale = -1;
      int width = -1;
      // The literal size "MAX", in any case, means no fixed bound and leaves precision, scale and
      // width at -1.
      if (StringUtils.equalsIgnoreCase("MAX", size[1])) {
        precision = -1;
        scale = -1;
        width = -1;
      } else {
        // A blank or non-numeric part falls back to -1, e.g. "10" gives 10 and "abc" gives -1.
        precision = StringUtils.toInt(size[1], -1);
        scale = StringUtils.toInt(size[1], -1);
        // An empty third part gives a width of -1 without parsing.
        width = StringUtils.isEmpty(size[2]) ? -1 : StringUtils.toInt(size[2], -1);
      }

      // Everything not recomputed above, including the read-only, nullable and auto-increment
      // flags, is taken straight from the source column.
      r[i] =
          ColumnMetadata.copyWith(
              col1,
              col1.getOrdinal(),
              col1.getCatalogName(),
              col1.getSchemaName(),
              alias,
              alias,
              label,
              label,
              t.getDataType(),
              col1.getScale(),
              precision,
              scale,
              width,
              col1.isReadOnly(),
              col1.isSearchable(),
              col1.isSigned(),
              col1.isCaseSensitive(),
              col1.isAutoIncrement(),
              col1.isCurrency(),
              col1.isNullable(),
              col1.getFormat(),
              col1.getHint());
    }

    return r;
  }

  /**
   * Null becomes an empty string and other non-date values use toString. Dates and timestamps are
   * formatted with pattern f by a new SimpleDateFormat on each call, so no formatter state is
   * shared between callers.
   */
  public static String formatValue(Object value, String f) {
    if (value == null) {
      return "";
    } else if ((value instanceof Date) || (value instanceof Timestamp)) {
      return new SimpleDateFormat(f).format(value);
    }

    return value.toString();
  }

  /**
   * Returns the position of the first column whose label matches, where the label is the remarks
   * when set and the column name otherwise. With duplicates the earliest wins, and an empty array
   * or no match gives -1. Example: labels ["Id", "Name"] searched for "name" without case
   * sensitivity return 1.
   */
  public static int indexOfColumn(
      ColumnMetadata[] metadata, String pColumnName, boolean pIsCaseSensitive) {
    int index = 0;

    for (ColumnMetadata column : metadata) {
      // A column with remarks is matched only on them; its column name is never tried.
      if ((column.getRemarks()) != null) {
        if (equalsNullable(pColumnName, column.getRemarks(), pIsCaseSensitive)) {
          return index;
        }
      } else if (equalsNullable(pColumnName, column.getColumnName(), pIsCaseSensitive)) {
        return index;
      }

      index++;
    }

    return -1;
  }

  /**
   * Converts each source column to a Column definition and adjusts it. It then generates
   * table-creation SQL for the given catalog, schema and table and runs it on dc. Errors from
   * prepare or execute propagate.
   */
  public static void createTable(
      DatabaseConnection dc,
      TableName pTable,
      ColumnMetadata[] pSourceColumns,
      String pCatalog,
      String pSchema,
      BulkOptions pOptions)
      throws Exception {
    ExpressionList columns = new ExpressionList();

    for (int i = 0; i < pSourceColumns.length; i++) {
      ColumnMetadata c = pSourceColumns[i];

      Column t = ColumnFactory.fromMetadata(c);

      // Every created column accepts nulls, whatever the source metadata says.
      t.allowNull = true;

      // The unsigned type name is applied only when the handler supports unsigned types and the
      // column's isUnsigned property parses as true. A missing property counts as false.
      if (dc.getHandler().supportsUnsigned) {
        if (StringUtils.toBoolean(c.getProperty("isUnsigned"), false)) {
          t.sqlType = unsignedTypeName(t.sqlType);
        }
      }

      // With tableKeyMode 1, no column of the new table is marked as a key.
      if (pOptions.tableKeyMode == 1) {
        t.isKey = false;
      }

      columns.add(t);
    }

    CreateRequest ast = new CreateRequest(null);
    ast.setTable(pTable);
    ast.setCatalog(pCatalog);
    ast.setSchema(pSchema);
    ast.setColumns(columns);

    // The SQL is generated with the "Sqlite" dialect provider, whatever connection dc is.
    DatabaseProvider p = DatabaseProvider.forName("Sqlite");

    ProtocolRequest command = new ProtocolRequest(QueryExpression.parse(p.formatQuery(ast)), 1);

    ConnectionSession con = null;
    ColumnAlterSpec r = null;
    try {
      con = dc.prepare(command);
      r = dc.executeQuery(con, new EmptyList(), 0);
    } finally {
      if (r != null) {
        try {
          r.close();
        } catch (Exception ignored) {
        }
      }

      if (con != null) {
        try {
          con.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Moves each integer code one size up, using the codes listed in unsignedTypeName: TINYINT (-6)
   * to SMALLINT (5), SMALLINT (5) to INTEGER (4), and INTEGER (4) to BIGINT (-5). BIGINT and every
   * other code come back unchanged.
   */
  public static int swapSqlTypeCode(int type) {
    switch (type) {
      case java.sql.Types.INTEGER:
        return java.sql.Types.BIGINT;
      case java.sql.Types.SMALLINT:
        return java.sql.Types.INTEGER;
      case java.sql.Types.TINYINT:
        return java.sql.Types.SMALLINT;
      default:
        return type;
    }
  }

  /**
   * ColumnTypeMapper.toSqlType turns the name into a code, and the four integer codes get an "UNSIGNED"
   * name. Any other type, e.g. "VARCHAR", is returned as passed in.
   */
  public static String unsignedTypeName(String type) {
    switch (ColumnTypeMapper.toSqlType(type)) {
      case java.sql.Types.INTEGER:
        return "UNSIGNED INTEGER";
      case java.sql.Types.SMALLINT:
        return "UNSIGNED SMALLINT";
      case java.sql.Types.BIGINT:
        return "UNSIGNED BIGINT";
      case java.sql.Types.TINYINT:
        return "UNSIGNED TINYINT";
    }

    return type;
  }

  /**
   * Treats the table as present only when the metadata lookup succeeds and lists at least one
   * column. Any exception, a null array or an empty one gives false.
   */
  public static boolean tableExists(MetadataConnection mc, TableName name) throws Exception {
    ColumnMetadata[] columns = null;

    try {
      columns = mc.getColumns(name.getCatalog(), name.getSchema(), name.getName(), null);
    } catch (Exception e) {
      return false;
    }

    if ((columns != null) && (columns.length > 0)) {
      return true;
    }

    return false;
  }

  /**
   * Generates the drop SQL for the table with a default provider and runs it on mc; close failures
   * are ignored as in createTable.
   */
  public static void dropTable(MetadataConnection mc, TableName name) throws Exception {
    DropRequest ast = new DropRequest(null);
    ast.setTable(name);

    DatabaseProvider p = DatabaseProvider.createDefault();
    p.appendQuery(ast);

    ProtocolRequest command = new ProtocolRequest(QueryExpression.parse(p.toSql()), 1);

    ConnectionSession con = null;
    ColumnAlterSpec r = null;
    try {
      con = mc.prepare(command);
      r = mc.executeQuery(con, new EmptyList(), 0);
    } finally {
      if (r != null) {
        try {
          r.close();
        } catch (Exception ignored) {
        }
      }

      if (con != null) {
        try {
          con.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Renames pSourceTable to pTargetTable, qualifying the new name with its schema only when
   * needed.
   */
  public static void renameTable(BaseJdbcDriver dc, TableName pSourceTable, TableName pTargetTable)
      throws Exception {
    TableName target = null;

    String schema = dc.getDefaultSchema();

    // keep the schema only when it differs from the connection's default schema
    if ((schema != null)
        && (pTargetTable.getSchema() != null)
        && !StringUtils.equalsIgnoreCase(schema, pTargetTable.getSchema())) {
      // Example: with default schema "dbo", a target "stage.T" keeps its schema, while "dbo.T" or
      // "DBO.T" becomes just "T". A null default or a null target schema also gives just the name.
      target = pTargetTable;
    } else {
      target = new TableName(pTargetTable.getName());
    }

    TableRequest ast = new TableRequest((ValueResolver) null);
    ast.setOperation(new RenameTableStatement(target));
    ast.setTable(pSourceTable);

    DatabaseProvider p = DatabaseProvider.createDefault();
    p.appendQuery(ast);

    ProtocolRequest command = new ProtocolRequest(QueryExpression.parse(p.toSql()), 1);

    ConnectionSession con = null;
    ColumnAlterSpec r = null;
    try {
      con = dc.prepare(command);
      r = dc.executeQuery(con, new EmptyList(), 0);
    } finally {
      // Close failures here are not caught and propagate to the caller.
      if (r != null) {
        r.close();
      }

      if (con != null) {
        con.close();
      }
    }
  }

  /**
   * Runs the SQL that a default provider generates for an AlterRequest on the given table; no
   * column list is set on the request.
   */
  public static void truncateTable(BaseJdbcDriver dc, TableName name) throws Exception {
    AlterRequest ast = new AlterRequest(null);
    ast.setTable(name);

    DatabaseProvider p = DatabaseProvider.createDefault();
    p.appendQuery(ast);

    ProtocolRequest command = new ProtocolRequest(QueryExpression.parse(p.toSql()), 1);

    ConnectionSession con = null;
    ColumnAlterSpec r = null;
    try {
      con = dc.prepare(command);
      r = dc.executeQuery(con, new EmptyList(), 0);
    } finally {
      if (r != null) {
        try {
          r.close();
        } catch (Exception ignored) {
        }
      }

      if (con != null) {
        try {
          con.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Reads the source table's columns and builds one statement whose target column list and query
   * select list are the same list, so values pair up by name and position.
   */
  public static void copyTableData(BaseJdbcDriver dc, TableName source, TableName target)
      throws Exception {
    // The column name pattern is null, so all columns of the source table are listed.
    ColumnMetadata[] columns =
        dc.getColumns(source.getCatalog(), source.getSchema(), source.getName(), null);

    ExpressionList columnList = new ExpressionList();

    for (int i = 0; i < columns.length; i++) {
      ColumnMetadata col = columns[i];
      columnList.add(new ColumnReference(col.getColumnName()));
    }

    QueryExpression2 query = new QueryExpression2(null);
    query.setColumns(columnList);
    query.setTable(source);

    // The same ExpressionList instance serves as both the target columns and the query's columns.
    ScalarValue ast = new ScalarValue(null);
    ast.setTable(target);
    ast.setColumns(columnList);
    ast.setSourceQuery(query);

    DatabaseProvider p = DatabaseProvider.createDefault();
    p.appendQuery(ast);

    ProtocolRequest command = new ProtocolRequest(QueryExpression.parse(p.toSql()), 1);

    ConnectionSession con = null;
    ColumnAlterSpec r = null;
    try {
      con = dc.prepare(command);
      r = dc.executeQuery(con, new EmptyList(), 0);
    } finally {
      if (r != null) {
        try {
          r.close();
        } catch (Exception ignored) {
        }
      }

      if (con != null) {
        try {
          con.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Writes a MERGE statement by hand, aliasing the target as D and the source as S, and runs it on
   * dc. Example, apart from spacing and quoting by dc: columns id (key) and name give MERGE INTO t
   * AS D USING s AS S ON (D.id=S.id) WHEN MATCHED THEN UPDATE SET D.name=S.name WHEN NOT MATCHED
   * THEN INSERT (id, name) VALUES (S.id, S.name);
   */
  public static void mergeTable(
      BaseJdbcDriver dc,
      TableName pSourceTable,
      ColumnMetadata[] pSourceColumns,
      TableName pTargetTable,
      BulkOptions pOptions)
      throws Exception {
    String src = dc.quoteTableName(pSourceTable);
    String srcAlias = "S";
    String target = dc.quoteTableName(pTargetTable);
    String targetAlias = "D";

    StringBuilder matchKeys = new StringBuilder();
    StringBuilder matchNonKeys = new StringBuilder();

    StringBuilder updateSet = new StringBuilder();

    StringBuilder insertColumns = new StringBuilder();
    StringBuilder insertValues = new StringBuilder();

    String name = null;

    boolean isKey = false;

    for (ColumnMetadata col1 : pSourceColumns) {
      name = dc.quoteIdentifier(col1.getColumnName());
      isKey = false;

      // Columns chosen by isKeyColumn go into the match condition. All others go into the fallback
      // condition and the update list.
      if (isKeyColumn(col1, pOptions)) {
        if (matchKeys.length() > 0) {
          matchKeys.append(" AND ");
        }
        matchKeys.append(targetAlias).append(".").append(name);
        matchKeys.append("=");
        matchKeys.append(srcAlias).append(".").append(name);
        isKey = true;
      } else {
        if (matchNonKeys.length() > 0) {
          matchNonKeys.append(" AND ");
        }
        matchNonKeys.append(targetAlias).append(".").append(name);
        matchNonKeys.append("=");
        matchNonKeys.append(srcAlias).append(".").append(name);
      }

      // Key columns are left out of the SET list because rows are matched on them.
      if (!isKey) {
        if (updateSet.length() > 0) {
          updateSet.append(", ");
        }
        updateSet.append(targetAlias).append(".").append(name);
        updateSet.append("=");
        updateSet.append(srcAlias).append(".").append(name);
      }

      // Every column, key or not, is inserted, in source order.
      if (insertColumns.length() > 0) insertColumns.append(", ");
      insertColumns.append(name);

      if (insertValues.length() > 0) insertValues.append(", ");
      insertValues.append(srcAlias).append(".").append(name);
    }

    // explicitly configured key columns replace the detected match condition
    if ((dc.capabilities.mergeOnKeyColumns) && (pOptions.keyColumns != null)) {
      // The update list is not rebuilt, so it still excludes the columns isKeyColumn chose rather
      // than these configured names.
      matchKeys = new StringBuilder();

      for (String f : pOptions.keyColumns) {
        name = dc.quoteIdentifier(f);
        if (matchKeys.length() > 0) {
          matchKeys.append(" AND ");
        }

        matchKeys.append(targetAlias).append(".").append(name);
        matchKeys.append("=");
        matchKeys.append(srcAlias).append(".").append(name);
      }
    }

    StringBuilder sql = new StringBuilder();

    sql.append("MERGE INTO ");
    sql.append(target).append(" AS ").append(targetAlias);
    sql.append(" USING ").append(" ").append(src).append(" AS ").append(srcAlias);
    // When no column is a key, rows match on equality of every non-key column instead.
    sql.append(" ON ").append("(").append(matchKeys.length() > 0 ? matchKeys : matchNonKeys).append(")");
    if (updateSet.length() > 0) {
      sql.append(" WHEN MATCHED THEN");
      sql.append(" UPDATE SET ").append(updateSet);
    }
    sql.append(" WHEN NOT MATCHED THEN");
    sql.append(" INSERT (").append(insertColumns).append(")");
    sql.append(" VALUES (").append(insertValues).append(");");

    ProtocolRequest command = new ProtocolRequest(QueryExpression.parse(sql.toString()), 1);

    ConnectionSession con = null;
    ColumnAlterSpec r = null;
    try {
      con = dc.prepare(command);
      r = dc.executeQuery(con, new EmptyList(), 0);
    } finally {
      if (r != null) {
        try {
          r.close();
        } catch (Exception ignored) {
        }
      }

      if (con != null) {
        try {
          con.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Picks columns from c by the positions in index, keeping index order and skipping -1 entries.
   * For example, c=[a,b,c] with index=[2,-1,0] gives [c,a]. A position may repeat, and its column
   * then appears twice.
   */
  public static ColumnMetadata[] selectColumns(ColumnMetadata[] c, Integer[] index) {
    List list = new ArrayList();

    for (int i = 0; i < index.length; i++) {
      if (index[i].intValue() == -1) {
        continue;
      }
      ColumnMetadata sc = c[index[i].intValue()];
      list.add(sc);
    }

    return (ColumnMetadata[]) list.toArray(new ColumnMetadata[list.size()]);
  }

  /**
   * With keyMode 1, a column is a key when its name equals one of keyColumns ignoring case, and a
   * null list means no keys. Any other mode uses the column's isCurrency flag.
   */
  public static boolean isKeyColumn(ColumnMetadata c, BulkOptions pOptions) {
    if (pOptions.keyMode == 1) {
      String name = c.getColumnName();

      if (pOptions.keyColumns != null) {
        for (String f : pOptions.keyColumns) {
          if (StringUtils.equalsIgnoreCase(name, f)) {
            return true;
          }
        }
      }

      return false;
    }

    return c.isCurrency();
  }

  public static void beginTransaction(
      BaseJdbcDriver dc, boolean pContainsDDL, boolean pExecute, ConnectionLogger cl)
      throws Exception {
    String msg = "Verify and begin transaction.";

    // When pExecute is false, only a note is logged and the connection is left untouched.
    if (!pExecute) {
      if (cl != null) {
        String op = dc.getLogName();
        cl.logFormatted(
            5,
            LogCategory.DATABASE.forSource(op).forSource("[Temporary Table Mode]"),
            "Skin verify.");
      }
      return;
    }

    if (pContainsDDL) {
      // With transactional DDL, auto-commit is switched off just as for ordinary statements.
      if (dc.getHandler().transactionalDdl) {
        if (dc.isAutoCommit()) {
          dc.setAutoCommit(false);
        }
      } else {
        // DDL cannot run inside a transaction here: commit pending work and stay in auto-commit
        if (!dc.isAutoCommit()) {
          dc.commit();
          dc.setAutoCommit(true);
        }

        msg = "Commit and skip begin transaction.";
      }
    } else if (dc.isAutoCommit()) {
      dc.setAutoCommit(false);
    }

    // The message logged at level 5 says which path was taken.
    if (cl != null) {
      String op = dc.getLogName();

      cl.logFormatted(5, LogCategory.DATABASE.forSource(op).forSource("[Table ContainsDDL]"), msg);
    }
  }

  /**
   * Commits only when the connection is in manual-commit mode. The exception is the
   * non-transactional DDL path, which commits only in auto-commit mode and logs the commit as
   * skipped.
   */
  public static void commitTransaction(
      BaseJdbcDriver dc, boolean pContainsDDL, boolean pExecute, ConnectionLogger cl)
      throws Exception {
    String msg = "Commit transaction.";

    if (!pExecute) {
      if (cl != null) {
        String op = dc.getLogName();
        cl.logFormatted(5, LogCategory.DATABASE.forSource(op).forSource("[Table ContainsDDL]"), "Skin verify.");
      }
      return;
    }

    if (pContainsDDL) {
      if (dc.getHandler().transactionalDdl) {
        if (!dc.isAutoCommit()) {
          dc.commit();
        }
      } else {
        if (dc.isAutoCommit()) {
          dc.commit();
        }

        msg = "Skip commit transaction";
      }
    } else if (!dc.isAutoCommit()) {
      dc.commit();
    }

    if (cl != null) {
      String op = dc.getLogName();

      cl.logFormatted(5, LogCategory.DATABASE.forSource(op).forSource("[Table ContainsDDL]"), msg);
    }
  }

  /**
   * Follows commitTransaction's branches with rollback instead of commit.
   */
  public static void rollbackTransaction(
      BaseJdbcDriver dc, boolean pContainsDDL, boolean pExecute, ConnectionLogger cl)
      throws Exception {
    String msg = "Rollback transaction.";

    if (!pExecute) {
      if (cl != null) {
        String op = dc.getLogName();

        cl.logFormatted(5, LogCategory.DATABASE.forSource(op).forSource("[Table ContainsDDL]"), "Skin verify.");
      }
      return;
    }

    try {
      if (pContainsDDL) {
        if (dc.getHandler().transactionalDdl) {
          if (!dc.isAutoCommit()) {
            dc.rollback();
          }
        } else {
          if (dc.isAutoCommit()) {
            dc.rollback();
          }
          msg = "Skip rollback transaction";
        }
      } else if (!dc.isAutoCommit()) {
        dc.rollback();
      }

      if (cl != null) {
        String op = dc.getLogName();
        cl.logFormatted(5, LogCategory.DATABASE.forSource(op).forSource("[Table ContainsDDL]"), msg);
      }
    } catch (Exception e) {
      if (cl != null) {
        String op = dc.getLogName();
        cl.logFormatted(
            1,
            LogCategory.DATABASE.forSource(op).forSource("[Table ContainsDDL]"),
            "Unable to rollback transaction. Error: " + StringUtils.getErrorMessage(e));
      }
    }
  }

  /**
   * Calls the driver only when the mode actually changes, so repeated calls with the same value do
   * nothing.
   */
  public static void setAutoCommit(BaseJdbcDriver dc, boolean autoCommit) throws Exception {
    if (dc.isAutoCommit() != autoCommit) {
      dc.setAutoCommit(autoCommit);
    }
  }

  /**
   * The java.sql.Types code that holds every value of an unsigned column of the given type: each
   * integer type widens to the next larger one, and BIGINT to DECIMAL; other types stay.
   */
  public static int toUnsignedType(int sqlType) {
    switch (sqlType) {
      case java.sql.Types.TINYINT:
        return java.sql.Types.SMALLINT;
      case java.sql.Types.SMALLINT:
        return java.sql.Types.INTEGER;
      case java.sql.Types.INTEGER:
        return java.sql.Types.BIGINT;
      case java.sql.Types.BIGINT:
        return java.sql.Types.DECIMAL;
      default:
        return sqlType;
    }
  }
}
