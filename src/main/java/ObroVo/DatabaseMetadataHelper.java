/*
 * Wraps one CoreConnection taken from the PoolManager singleton and reads metadata through SQL
 * over system tables such as sys_tables and sys_tablecolumns, returning rows as String arrays or
 * maps. connect must run first: it stores the connection, runs the license check until one
 * succeeds, and opens the connection only after that. connect keeps its failures in lastError
 * instead of throwing them. The list methods build statements through query or queryWithFilters,
 * read the rows and close rows and statement in a finally block via closeQuietly. The procedure
 * and location checks log errors and fall back to empty or false results.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseMetadataHelper {
  private PoolManager provider;
  private CoreConnection connection;
  /**
   * Set by connect and checkLicense and cleared at the start of each; the other methods throw or
   * log instead of using it.
   */
  private Exception lastError;
  /**
   * Becomes true only when checkLicense finishes without an exception; after that, later connect
   * calls skip the check.
   */
  private boolean initialized;

  public CoreConnection getConnection() {
    return connection;
  }

  /**
   * No exception leaves this method: a failure, including one from the license check, ends up in
   * lastError, so callers must read getLastError afterwards.
   */
  public void connect(String connectionString) {
    this.lastError = null;

    try {
      if (this.provider == null) {
        this.provider = PoolManager.getInstance();
      }

      this.connection = (CoreConnection) this.provider.getConnection("JDBC", connectionString);
      if (this.connection != null) {
        if (!this.initialized) {
          this.checkLicense();
        }

        // If the license check failed, initialized stays false and the connection is stored but
        // not opened.
        if (this.initialized && !this.connection.isConnected()) {
          this.connection.connect();
        }
      }
    } catch (Exception e) {
      this.lastError = e;
    }

  }

  /**
   * Close errors are swallowed; the field still refers to the closed connection afterwards.
   */
  public void close() {
    if (this.connection != null) {
      try {
        this.connection.close();
      } catch (Exception e) {
        ;
      }
    }

  }

  public Exception getLastError() {
    return this.lastError;
  }

  /**
   * Returns an empty list when there is no connection; each entry is {catalog, schema, table,
   * type}.
   */
  public List<String[]> listTables() throws Exception {
    ArrayList result = new ArrayList();

    try {
      if (this.connection != null) {
        CrmBaseStatement statement = query(this.connection, "select CatalogName, SchemaName, TableName, TableType from sys_tables");
        ColumnAlterSpec rows = null;

        try {
        rows = statement.executeQuery();
        // A null schema counts as not UserViews, and the comparison ignores case, so rows of
        // "userviews" are skipped as well.
        while (rows.next()) {
          // views of the "UserViews" schema are listed separately
          if (rows.getValue(1) == null || !StringUtils.equalsIgnoreCase((String) rows.getValue(1), "UserViews")) {
            result.add(
                new String[] {(String) rows.getValue(0), (String) rows.getValue(1), (String) rows.getValue(2), (String) rows.getValue(3)});
          }
        }
        } finally {
          closeQuietly(rows, statement);
        }
      }

      return result;
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Null or empty filter values add no condition, so listColumns(null, null, "Acc%") matches
   * TableName by LIKE across every catalog and schema. Each entry is {name, type, length, isKey,
   * isReadOnly, description}, all as strings.
   */
  public List<String[]> listColumns(String catalog, String schema, String table) throws Exception {
    ArrayList result = new ArrayList();

    try {
      String sql = "SELECT ColumnName, DataTypeName, Length, IsKey, IsReadOnly, Description FROM sys_tablecolumns";
      String[] filterColumns = new String[] {"CatalogName", "SchemaName", "TableName"};
      String[] filterValues = new String[] {catalog, schema, table};
      CrmBaseStatement statement = queryWithFilters(this.connection, sql, filterColumns, filterValues);
      ColumnAlterSpec rows = null;
      // Counts nameless columns within one call, giving UnknowColumn_0, UnknowColumn_1 and so on.
      int unnamedIndex = 0;

      try {
      rows = statement.execute(statement.getParameters());
      while (rows.next()) {
        String columnName = (String) rows.getValue(0);
        if (StringUtils.isNullOrEmpty(columnName)) {
          columnName = "UnknowColumn_" + unnamedIndex++;
        }

        String dataType = (String) rows.getValue(1);
        if (StringUtils.isNullOrEmpty(dataType)) {
          // A missing type name falls back to "string".
          dataType = "string";
        }

        // A null length becomes the empty string; otherwise the Integer is printed, e.g. 255 gives
        // "255".
        String length = rows.getValue(2) == null ? "" : ((Integer) rows.getValue(2)).intValue() + "";
        if (StringUtils.isNullOrEmpty(length)) {
          length = "";
        }

        // IsKey and IsReadOnly are unboxed directly and written out as "true" or "false".
        boolean isKey = (Boolean) rows.getValue(3);
        boolean isReadOnly = (Boolean) rows.getValue(4);
        String description = (String) rows.getValue(5);
        if (StringUtils.isNullOrEmpty(description)) {
          description = "";
        }

        result.add(new String[] {columnName, dataType, length, isKey + "", isReadOnly + "", description});
      }
      } finally {
        closeQuietly(rows, statement);
      }

      return result;
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Reads up to 100 rows of all columns of one table through a generated SELECT *; every value
   * becomes a string, null becomes "", and the list is empty without a connection.
   */
  public List<Object[]> queryRows(String catalog, String schema, String table) throws Exception {
    ArrayList result = new ArrayList();

    try {
      if (this.connection != null) {
        DatabaseProvider builder = DatabaseProvider.create(this.connection.getResolver());
        ExpressionList columns = new ExpressionList();
        columns.add(new AllColumnsExpression());
        QueryExpression2 select = new QueryExpression2(this.connection.getResolver());
        select.setSelectList(columns);
        select.setTable(new TableName(catalog, schema, table));
        // read at most 100 rows
        select.setLimit(new ParameterInfo(DataType.NUMBER, "100"));
        builder.appendSelect(select);
        CrmBaseStatement statement = query(this.connection, builder.toSql());
        ColumnAlterSpec rows = null;

        try {
        rows = statement.execute(new EmptyList());
        // The column count is read once from the result columns and sizes every row array.
        int columnCount = rows.getColumns().length;

        while (rows.next()) {
          String[] values = new String[columnCount];

          for (int i = 0; i < columnCount; ++i) {
            if (rows.getValue(i) == null) {
              values[i] = "";
            } else {
              values[i] = rows.getValue(i).toString();
            }
          }

          result.add(values);
        }
        } finally {
          closeQuietly(rows, statement);
        }
      }

      return result;
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Lists only views in the UserViews schema, the rows listTables leaves out; each entry holds
   * catalog, schema and name, although TableType and Description are selected too.
   */
  public List<String[]> listViews() throws Exception {
    ArrayList result = new ArrayList();

    try {
      if (this.connection != null) {
        String sql =
            String.format("SELECT CatalogName ,SchemaName ,TableName ,TableType, Description FROM sys_tables WHERE TableType = 'VIEW' AND SchemaName = '%s'",
                    "UserViews");
        CrmBaseStatement statement = query(this.connection, sql);
        ColumnAlterSpec rows = null;

        try {
        rows = statement.execute(statement.getParameters());

        while (rows.next()) {
          result.add(new String[] {(String) rows.getValue(0), (String) rows.getValue(1), (String) rows.getValue(2)});
        }
        } finally {
          closeQuietly(rows, statement);
        }
      }

      return result;
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Builds and runs a CREATE VIEW statement: tableName names the view and the select of the parsed
   * expression becomes its body; nothing runs without a connection.
   */
  public void runStatement(String tableName, String expression) throws Exception {
    try {
      if (this.connection != null) {
        ValueResolver resolver = this.connection.getResolver();
        SqlCommand statement = new SqlCommand("CREATE", resolver);
        statement.setViewType("VIEW");
        statement.setTable(new TableName(tableName));
        statement.setQuery(QueryExpression.parse(expression).getSelect());
        String sql = statement.toString();
        // Executed with a null parameter list.
        query(this.connection, sql).execute((EmptyList) null);
      }

    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * For each name in the CreateSchemaProcedures option, looks the procedure up in the connection's
   * catalog and schema. A name adds an entry only if it matches exactly one procedure with at
   * least one column; the entry is an array with one map per procedure column. Any exception is
   * logged and the arrays collected so far are returned.
   */
  public List<HashMap<String, Object>[]> listProcedures() {
    ArrayList<HashMap<String, Object>[]> result = new ArrayList();

    try {
      if (this.connection == null) {
        return result;
      } else {
        String[] parts = this.connection.getStringArray(ProviderOption.CreateSchemaProcedures, new String[0]);
        String[] names = parts;
        int count = parts.length;

        for (int i = 0; i < count; ++i) {
          String name = names[i];
          // The name goes through StringUtils.normalizeName before both the procedure lookup and
          // the column lookup.
          ConnectionSettings4[] procedures =
              this.connection.getProcedures(this.connection.getCatalog(), this.connection.getSchema(), StringUtils.normalizeName(name));
          if (procedures != null && procedures.length == 1) {
            ProcedureColumnInfo[] columns =
                this.connection.getProcedureColumns(
                    this.connection.getCatalog(), this.connection.getSchema(), StringUtils.normalizeName(name));
            if (columns != null && columns.length > 0) {
              ArrayList<HashMap<String, Object>> rowList = new ArrayList();
              ProcedureColumnInfo[] columnArray = columns;
              int columnCount = columns.length;

              for (int j = 0; j < columnCount; ++j) {
                ProcedureColumnInfo column = columnArray[j];
                HashMap row = new HashMap();
                row.put("CatalogName", column.getCatalogName());
                row.put("SchemaName", column.getSchemaName());
                row.put("ProcedureName", column.getProcedureName());
                row.put("ColumnName", column.getColumnName());
                row.put("Default", column.getAttribute("default"));
                row.put("Values", column.getAttribute("values"));
                row.put("IsRequired", column.isRequired());
                row.put("Description", column.getDescription());
                row.put("DataTypeName", column.getDataTypeName());
                row.put("SupportsStreams",
                    StringUtils.toBoolean(column.getAttribute("StreamOutput"), false));
                row.put("Direction", column.getDirection());
                // Taken from getPassword of the single matched entry, so every map of one
                // procedure holds the same value here.
                row.put("ProcedureDescription", procedures[0].getPassword());
                rowList.add(row);
              }

              result.add(rowList.toArray(new HashMap[0]));
            }
          }
        }

        return result;
      }
    } catch (Exception e) {
      if (this.connection.getConnection() != null) {
        this.connection.getConnection().logFormatted(3, LogCategory.DEFAULT.forSource("connHandle"), StringUtils.getMessage(e));
      }

      return result;
    }
  }

  /**
   * Same lookup as listProcedures, but returns true as soon as any configured name matches one or
   * more procedures, so a name with several matches counts here while listProcedures skips it.
   */
  public boolean hasProcedures() {
    try {
      if (this.connection == null) {
        return false;
      } else {
        String[] parts = this.connection.getStringArray(ProviderOption.CreateSchemaProcedures, new String[0]);
        String[] names = parts;
        int count = parts.length;

        for (int i = 0; i < count; ++i) {
          String name = names[i];
          ConnectionSettings4[] procedures =
              this.connection.getProcedures(this.connection.getCatalog(), this.connection.getSchema(), StringUtils.normalizeName(name));
          if (procedures != null && procedures.length > 0) {
            return true;
          }
        }

        return false;
      }
    } catch (Exception e) {
      if (this.connection.getConnection() != null) {
        this.connection.getConnection().logFormatted(3, LogCategory.DEFAULT.forSource("connHandle"), StringUtils.getMessage(e));
      }

      return false;
    }
  }

  /**
   * When the product value RealDB is true it returns false; otherwise it returns true if the
   * location is non-empty, taken from the connection's Location setting or from ProductInfo's
   * DefaultLocation when there is no connection.
   */
  public boolean hasLocation() {
    try {
      if (StringUtils.toBoolean(ProductInfo.getValue("RealDB"), false)) {
        return false;
      } else {
        String location;
        if (this.connection != null) {
          location = this.connection.getSetting("Location");
        } else {
          location = ProductInfo.getValue("DefaultLocation");
        }

        return !StringUtils.isNullOrEmpty(location);
      }
    } catch (Exception e) {
      if (this.connection.getConnection() != null) {
        this.connection.getConnection().logFormatted(3, LogCategory.DEFAULT.forSource("connHandle"), StringUtils.getMessage(e));
      }

      return false;
    }
  }

  /**
   * Creates a statement of kind 4 through the connection's statement factory, runs it with the
   * given parameters and closes rows, then statement, ignoring close errors. It returns true
   * whenever nothing is thrown, also when there is no connection and nothing ran.
   */
  public boolean executeUpdate(String sql, EmptyList parameters) throws Exception {
    CrmBaseStatement statement = null;
    ColumnAlterSpec rows = null;

    try {
      if (this.connection != null) {
        statement = this.connection.getStatementFactory().createDescriptor(this.connection, 4, sql);
        statement.setParameters(parameters);
        rows = statement.executeQuery();
      }

      return true;
    } catch (Exception e) {
      throw e;
    } finally {
      if (rows != null) {
        try {
          rows.close();
        } catch (Exception e) {
          ;
        }
      }

      if (statement != null) {
        try {
          statement.close();
        } catch (Exception e) {
          ;
        }
      }

    }
  }

  /**
   * Runs the parsed RESET SCHEMA CACHE command in mode 1 on the current connection; returns true
   * if it executes and false if anything throws, closing any rows either way.
   */
  public boolean resetSchemaCache() {
    ColumnAlterSpec rows = null;

    boolean result;
    try {
      ExpressionStatement command = new ExpressionStatement();
      command.setConnection(this.connection);
      command.setQuery(QueryExpression.parse("RESET SCHEMA CACHE"));
      command.setMode(1);
      rows = command.execute(new EmptyList());
      boolean success = true;
      return success;
    } catch (Exception e) {
      result = false;
    } finally {
      try {
        if (rows != null) {
          rows.close();
        }
      } catch (Exception e) {
        ;
      }

    }

    // Reached only after the catch set result to false; the success path returns from inside the
    // try.
    return result;
  }

  /**
   * With no filter values the SQL runs unchanged with an empty parameter list.
   */
  private static CrmBaseStatement query(CoreConnection connection, String sql) throws Exception {
    String[] columns = new String[0];
    String[] values = new String[0];
    return queryWithFilters(connection, sql, columns, values);
  }

  // appends a WHERE clause with a parameterized LIKE filter for every non-empty value
  private static CrmBaseStatement queryWithFilters(CoreConnection connection, String sql, String[] columns,
      String[] values) throws Exception {
    StringBuilder sb = new StringBuilder();
    EmptyList parameters = new EmptyList();

    // Example: values {"", "dbo", "Acc%"} with columns {CatalogName, SchemaName, TableName} append
    // " WHERE  SchemaName like @1 AND  TableName like @2" with parameters named "1" and "2"; names
    // keep the array index, so skipped entries leave gaps. columns must be at least as long as
    // values.
    for (int i = 0; i < values.length; ++i) {
      if (!StringUtils.isNullOrEmpty(values[i])) {
        if (sb.length() > 0) {
          sb.append(" AND ");
        } else {
          sb.append(" WHERE ");
        }

        sb.append(" " + columns[i] + " like @" + i);
        parameters.add(new ValueFormatter2("" + i, values[i]));
      }
    }

    sql = sql + sb.toString();
    // Statements here come from a new StatementCreator with kind 1, not from the connection's
    // statement factory that executeUpdate uses.
    CrmBaseStatement statement = (new StatementCreator()).createDescriptor(connection, 1, sql);
    statement.setParameters(parameters);
    return statement;
  }

  /**
   * Closes rows before the statement; each close error is ignored, so one failure does not stop
   * the other close.
   */
  private static void closeQuietly(ColumnAlterSpec rows, CrmBaseStatement statement) {
    if (rows != null) {
      try {
        rows.close();
      } catch (Exception e) {
        ;
      }
    }

    if (statement != null) {
      try {
        statement.close();
      } catch (Exception e) {
        ;
      }
    }
  }

  /**
   * Reads the rtk setting as the runtime key, then looks for a key in OEMKey, then PLI. If no
   * valid key is found it calls LicenseManager.verify; a valid key starting with DataSync_ instead
   * sets rowsLimit from TrialVersionRowsLimit, with the current limit as the default. initialized
   * becomes true only if nothing threw, and any failure is stored in lastError.
   */
  private void checkLicense() {
    this.lastError = null;

    try {
      int[] licenseInfo = new int[1];
      String runtimeKey = this.connection.getSetting("rtk");
      String key = null;
      if (StringUtils.isNullOrEmpty(key)) {
        key = this.connection.getSetting("OEMKey");
      }

      if (StringUtils.isNullOrEmpty(key)) {
        key = this.connection.getSetting("PLI");
      }

      if (StringUtils.isNullOrEmpty(key) || !LicenseManager.isValidKey(key)) {
        try {
          LicenseManager.verify(14, this.getClass(), runtimeKey, licenseInfo);
        } catch (Exception e) {
          if (this.connection.getConnection() != null) {
            this.connection.getConnection().logThrowable(0, LogCategory.DEFAULT, e);
          }

          // Rethrown so that the outer catch stores it in lastError and initialized stays false.
          throw e;
        }
      } else if (StringUtils.startsWith(key, "DataSync_", false)) {
        this.connection.rowsLimit =
            this.connection.getInt("TrialVersionRowsLimit", this.connection.rowsLimit);
      }

      this.initialized = true;
    } catch (Exception e) {
      this.lastError = e;
    }

  }
}
