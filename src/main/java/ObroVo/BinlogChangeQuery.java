package ObroVo;

import java.util.ArrayList;

/**
 * The reader of the changes of a MySQL table from the server's binary log: for the table that the
 * session's query selects, it reads the table's columns, takes the position to start from the
 * condition on the log_pos column (a position that an earlier read returned; without one it starts
 * at the first binary log file that the server keeps) and returns a BinlogResultSet that downloads
 * the log as the replica with the server id of the serverid setting.
 */
class BinlogChangeQuery implements RequestExecutor {
  protected static String POSITION_COLUMN = "log_pos";

  protected DerbyAdapter adapter;
  protected MetadataSource config;

  public BinlogChangeQuery(DerbyAdapter adapter, MetadataSource config) {
    this.adapter = adapter;
    this.config = config;
  }

  @Override
  public ColumnAlterSpec createSession(ConnectionSession session, EmptyList parameters) throws Exception {
    return createWrappedResult(session, parameters);
  }

  public ColumnAlterSpec createWrappedResult(ConnectionSession session, EmptyList parameters) throws Exception {
    QueryExpressionNode query = session.getRequest().getConnection().getSelect();
    TableName table = query.getTable();
    ColumnMetadata[] tableColumns = adapter.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
    if (tableColumns == null || tableColumns.length == 0) {
      throw new ConnectorException2("[MySQL CDC]", StringUtils.format("The table {0} does not exist.", table.getName()));
    }

    ColumnMetadata[] columns = tableColumns;
    ExpressionList select = query.getColumns();
    if (select != null && select.size() > 0 && !(select.size() == 1 && select.get(0) instanceof AllColumnsExpression)) {
      ArrayList<ColumnMetadata> selected = new ArrayList<ColumnMetadata>();
      for (ColumnExpression column : (ExpressionList<ColumnExpression>) select) {
        for (ColumnMetadata info : tableColumns) {
          if (StringUtils.equalsIgnoreCase(info.getColumnName(), column.getName())) {
            selected.add(info);
          }
        }
      }
      if (selected.size() > 0) {
        columns = selected.toArray(new ColumnMetadata[selected.size()]);
      }
    }

    String serverId = config.getSetting("serverid");
    if (StringUtils.isNullOrEmpty(serverId)) {
      throw new ConnectorException2("[MySQL CDC]", "The serverid setting is required to read the binary log.");
    }

    String file = null;
    int pos = 4;
    ValueExpression position = ConnectionHelper.findFirstMatchingExpression(query.getWhere(), POSITION_COLUMN, false);
    if (position instanceof ParameterInfo) {
      ValueFormatter2 parameter = ConnectionHelper.findParameterForPlaceholder(parameters, (ParameterInfo) position);
      if (parameter != null && parameter.getValue() != null) {
        String[] parts = BinlogResultSet.splitPosition(parameter.getValue().toString());
        if (parts.length != 3) {
          throw new ConnectorException2("[MySQL CDC]", "Invalid binary log position: " + parameter.getValue());
        }
        file = parts[1];
        pos = StringUtils.parseInt(parts[2]);
      }
    }
    if (file == null) {
      file = readFirstLogFile();
    }

    BinlogResultSet result = new BinlogResultSet(adapter, table, columns, tableColumns);
    result.open(StringUtils.parseInt(serverId), file, pos);
    return result;
  }

  @Override
  public void close() throws Exception {
  }

  // The oldest binary log file that the server keeps.
  private String readFirstLogFile() throws Exception {
    ResultSetReader reader = adapter.executeQuery("SHOW BINARY LOGS", new EmptyList());
    try {
      if (!reader.next()) {
        throw new ConnectorException2("[MySQL CDC]", "The server keeps no binary log; binary logging is off.");
      }
      return reader.getString("Log_name");
    } finally {
      reader.close();
    }
  }
}
