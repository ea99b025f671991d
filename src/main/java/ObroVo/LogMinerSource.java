/*
 * Turns a single-table select into a change-data query run through the Oracle driver adapter.
 * createSession looks the table up, expands a select-all into explicit columns, requires primary
 * keys, has the subclass's buildSql produce the SQL, and swaps the session's request for it before
 * executing. When the settings mark a container database, the session is switched to the root
 * container first. close calls endLogMiner only while ready is false, then resets the ready flag
 * and the table and schema fields.
 */
package ObroVo;

import java.util.ArrayList;

abstract class LogMinerSource implements RequestExecutor {
  private static String ROOT_CONTAINER_ID = "0";

  /**
   * Name of the where-clause column whose bound parameter becomes the query's SCN argument.
   */
  protected static String SCN_COLUMN = "SCN";

  private static int MAX_RETRIES = 3;
  private static int MAX_NAME_LENGTH = 16;
  private static int LOG_LEVEL = 2;
  private static String ROOT_CONTAINER = "CDB$ROOT";

  // The source of the driver
  private OracleDriverAdapter source;

  // The state
  private boolean ready = true;
  private String currentTable;
  private String currentSchema;

  //
  public LogMinerSource(OracleDriverAdapter context) {
    // The adapter supplies metadata lookups, session preparation, query execution and logging for
    // every method here.
    this.source = context;
  }

  //
  @Override
  public ColumnAlterSpec createSession(ConnectionSession state, EmptyList args) throws Exception {
    ColumnAlterSpec result = null;

    TableName table = null;
    ExpressionList select = null;
    String sql = null;
    String catalogName = null;
    String schemaName = null;

    // Retrieve the primary key expression
    AbstractTask primaryKey = null;

    // Column names for selection 
    ArrayList<String> selectedColumns = null;

    // Columns metadata
    ColumnMetadata[] columnInfo = null;

    // Without a full request chain and select, returns a wrapper around a null cursor and null
    // columns instead of failing.
    if (state == null ||
        state.getRequest() == null ||
        state.getRequest().getConnection() == null ||
        state.getRequest().getConnection().getSelect() == null) {

        return new OverrideColumnResultSet(result, columnInfo);
    }

    QueryExpressionNode query = state.getRequest().getConnection().getSelect();
    select = query.getColumns();

    table = query.getTable();
    // If the table does not exist in the Dictionary throw an error.
    TableInfo[] tables = source.getTables(
        table.getCatalog(), // Catalog
        table.getSchema(), // Schema
        table.getName(), // Name
        new String[] { "table" }); // Types

    // Zero or several matches both fail, so an ambiguous name is rejected as well.
    if (tables == null || tables.length != 1) {
      throw new ConnectorException2("[Oracle CDC]", StringUtils.format("The table {0} does not exist.", table.getName()));
    }

    // catalogName takes the match's schema name and schemaName its table name; from here they
    // stand for schema and table in getColumns, getPrimaryKeys and buildSql.
    catalogName = tables[0].getSchemaName();
    schemaName = tables[0].getName();
    

    columnInfo = source.getColumns(null, catalogName, schemaName, null);
    
    // If they selected all columns "*" then we will form the columns list now.
    if (select.size() == 1 && select.get(0) instanceof AllColumnsExpression) {
      // The select list is changed in place, so the request's own expression now names each
      // column.
      select.clear();
      for (ColumnMetadata info : columnInfo) {
          select.add(new ColumnReference(info.getColumnName()));
      }
    }

    // Build a list of the columns.
    if (select.size() > 0) {
      // An empty select leaves selectedColumns null for buildSql.
      selectedColumns = new ArrayList<>(select.size());
      // Each item must be a ColumnExpression; any other item fails with ClassCastException.
      for (ColumnExpression column: (ExpressionList<ColumnExpression>) select) {
        selectedColumns.add(column.getName());
      }
    }

    // primaryKey holds the request's where clause, which is searched below for the SCN condition.
    primaryKey = state.getRequest().getConnection().getWhere();

    // The SCN parameter is added twice to the new arguments.
    EmptyList newArgs = new EmptyList();

    // Without a where clause newArgs stays empty, so the built SQL runs with no bound values.
    if (primaryKey != null) {
      // Find the SCN_COLUMN condition and the parameter bound to its placeholder.
      ParameterInfo placeholderInfo = (ParameterInfo)ConnectionHelper.findFirstMatchingExpression(primaryKey, SCN_COLUMN, false);
      // The value is found through the placeholder taken from the where clause, then looked up in
      // the caller's args.
      ValueFormatter2 parameter = ConnectionHelper.findParameterForPlaceholder(args, placeholderInfo);
      newArgs.add(parameter);
      newArgs.add(parameter);
    }

    // Get the key columns of the table
    ColumnInfo3[] keys = source.getPrimaryKeys(null, catalogName, schemaName);
    // Tables without a primary key are refused before any SQL is built.
    if (keys == null || keys.length == 0) {
      throw new ConnectorException2("[Oracle CDC]",
                                      StringUtils.format("The CDC does not support the table {0} without primary keys",
                                                                schemaName));
    }

    sql = buildSql(catalogName, schemaName, selectedColumns, keys, columnInfo);

    // Replace the request and execute it
    state.setRequest(new ProtocolRequest(QueryExpression.parse(toSqlText(sql)), 1));

    // The container switch runs on its own session, which is closed before the main query
    // executes; its return value is ignored.
    if (source.settings.containerDatabase) {
      alterSessionContainer(ROOT_CONTAINER);
    }

    // OverrideColumnResultSet gets the table's full column metadata from getColumns, not only the
    // selected columns.
    ColumnAlterSpec cursor = source.executeQuery(state, newArgs, 0);
    result = new OverrideColumnResultSet(cursor, columnInfo);

    return result;
  }

  /**
   * e.g. "TIMESTAMP(6) WITH TIME ZONE" and "TIMESTAMP WITH TIME ZONE" match; "TIMESTAMP WITH LOCAL
   * TIME ZONE" and lowercase names do not, and a null name throws.
   */
  public boolean isTimestampWithZone(String typeName) {
    // TIMESTAMP [ (  ) ] WITH TIME ZONE
    return typeName.matches("^TIMESTAMP(?:\\(\\d+\\))?\\s+WITH\\s+TIME\\s+ZONE$");
  }

  @Override
  public void close() {
    // Failures while ending LogMiner are logged at level 2 and swallowed, so close still resets
    // the state below.
    if (!ready) {
      try {
        // The session must be closed if it was not completed before.
        endLogMiner();
      }
      catch (Exception e) {
        source.log(StringUtils.getStackTrace(e),
                   2);
      }
    }

    ready = true;
    currentTable = null;
    currentSchema = null;
  }

  /**
   * The returned text is parsed and re-rendered by toSqlText before it runs, with newArgs binding
   * its placeholders.
   */
  public abstract String buildSql(String                schemaName,
                                  String                tableName,
                                  ArrayList<String>     selectedColumns,
                                  ColumnInfo3[]         keys,
                                  ColumnMetadata[]     columns) throws Exception;

  // Locate the column by name
  protected ColumnMetadata findColumn(ColumnMetadata[] columns, String columnName) {
    // Case-insensitive; a null array or no match gives null, and with duplicate names the first
    // wins.
    if (columns == null) {
      return null;
    }

    for (ColumnMetadata info : columns) {
      if (StringUtils.equalsIgnoreCase(info.getColumnName(), columnName)) {
        return info;
      }
    }

    return null;
  }

  private boolean alterSessionContainer(String containerName) throws Exception {
    ConnectionSession session = null;
    ColumnAlterSpec cursor = null;
    
    String sql = null;

    try {
      // The container name is quoted by the adapter before it is joined into the statement.
      sql = "alter session set container=" + source.quoteIdentifier(containerName);
      session = source.prepare(new ProtocolRequest(QueryExpression.parse(sql),
                                                    1));
      cursor = source.executeQuery(session, new EmptyList(), 0);
    }
    catch (Exception e) {
      // Any failure, parsing included, is wrapped with the SQL text in its message.
      throw new ConnectorException2("[Oracle CDC]", 
        StringUtils.format("Alter session set container failed. {0}", sql),
        e);
    }
    finally {
      // Cursor and session are closed even when execution throws; on success the method returns
      // false.
      if (cursor != null) { cursor.close(); cursor = null; }
      if (session != null) { session.close(); session = null; }
    }

    return false;
  }

  private void endLogMiner() throws Exception {
    ConnectionSession state = null;

    final String sql = "BEGIN DBMS_LOGMNR.END_LOGMNR(); END;";

    try {
      state = source.prepare(new ProtocolRequest(QueryExpression.parse(sql),
                                                  1));
      source.executeQuery(state, new EmptyList(), 0);
    }
    catch (Exception e) {
      // Any failure, parsing included, surfaces as a single connector error with the cause
      // attached.
      throw new ConnectorException2("[Oracle CDC]", "Failed to end the LogMiner", e);
    }
    finally {
      // Errors from closing are suppressed so they cannot replace the outcome above.
      try {
        if (state != null) { state.close(); state = null; }
      }
      catch(Exception e) {;}
    }
  }

  private String toSqlText(String query) throws Exception {
    FunctionRegistry context = FunctionRegistry.DEFAULT;
    context.setPlaceholder("?");

    DatabaseProvider generator = DatabaseProvider.createDefault();
    generator.setFunctionRegistry(context);

    // The SQL is parsed and formatted again so its placeholders are rendered with the "?" set on
    // the registry above.
    return generator.formatQuery(QueryExpression.parse(query).getStatement());
  }
};
