package ObroVo;

import java.util.ArrayList;

/**
 * The base of the readers of SQL Server change data capture tables: for the table that the
 * session's query selects, it lists the selected and key columns, takes the range of log sequence
 * numbers from the conditions on the position column (position > ? is the start, position <= ?
 * the end), has the subclass build the query over the capture table and runs it.
 */
abstract class CdcQueryBase implements RequestExecutor {
  protected static String POSITION_COLUMN = "position";

  protected BaseJdbcDriver dialect;

  protected CdcQueryBase(BaseJdbcDriver driver) {
    this.dialect = driver;
  }

  @Override
  public ColumnAlterSpec createSession(ConnectionSession session, EmptyList parameters) throws Exception {
    return wrapResult(session, parameters);
  }

  public ColumnAlterSpec wrapResult(ConnectionSession session, EmptyList options) throws Exception {
    QueryExpressionNode query = session.getRequest().getConnection().getSelect();
    TableName table = query.getTable();
    ColumnMetadata[] tableColumns = dialect.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
    if (tableColumns == null || tableColumns.length == 0) {
      throw new ConnectorException2("[SQL Server CDC]", StringUtils.format("The table {0} does not exist.", table.getName()));
    }

    ArrayList<String> columns = new ArrayList<String>();
    ExpressionList select = query.getColumns();
    if (select == null || select.size() == 0 || (select.size() == 1 && select.get(0) instanceof AllColumnsExpression)) {
      for (ColumnMetadata info : tableColumns) {
        columns.add(info.getColumnName());
      }
    } else {
      for (ColumnExpression column : (ExpressionList<ColumnExpression>) select) {
        if (!StringUtils.equalsIgnoreCase(column.getName(), POSITION_COLUMN)) {
          columns.add(column.getName());
        }
      }
    }

    ArrayList<String> keys = new ArrayList<String>();
    ColumnInfo3[] primaryKeys = dialect.getPrimaryKeys(table.getCatalog(), table.getSchema(), table.getName());
    if (primaryKeys != null) {
      for (ColumnInfo3 key : primaryKeys) {
        keys.add(dialect.quoteIdentifier(key.getColumnName()));
      }
    }

    String[] range = new String[2];
    readRange(query.getWhere(), options, range);
    String name = table.getName();
    if (!StringUtils.isNullOrEmpty(table.getSchema())) {
      name = table.getSchema() + "_" + name;
    }
    String sql = buildQuery(new CdcRequest(name, range[0], range[1]), columns, keys);

    session.setRequest(new ProtocolRequest(new QueryExpression(sql, null, StatementType.UNKNOWN), 1));
    return dialect.executeQuery(session, new EmptyList(), 0);
  }

  @Override
  public void close() throws Exception {
  }

  protected abstract String buildQuery(CdcRequest request, ArrayList<String> columns, ArrayList<String> primaryColumns);

  /**
   * The name of the table quoted by the target, with its catalog and schema where they are given.
   */
  protected String qualifyTable(String catalog, String schema, String table) {
    StringBuilder name = new StringBuilder();
    if (!StringUtils.isNullOrEmpty(catalog)) {
      name.append(dialect.quoteIdentifier(catalog)).append('.');
    }
    if (!StringUtils.isNullOrEmpty(schema)) {
      name.append(dialect.quoteIdentifier(schema)).append('.');
    }
    return name.append(dialect.quoteIdentifier(table)).toString();
  }

  // Reads the bounds of the position column from the conditions joined by the filter.
  private static void readRange(ValueExpression filter, EmptyList parameters, String[] range) {
    if (filter instanceof LogicalFilter) {
      readRange(((LogicalFilter) filter).getLeft(), parameters, range);
      readRange(((LogicalFilter) filter).getRight(), parameters, range);
    } else if (filter instanceof ComparisonCondition) {
      ComparisonCondition comparison = (ComparisonCondition) filter;
      if (!(comparison.getLeft() instanceof ColumnReference)
          || !((ColumnExpression) comparison.getLeft()).matchesName(POSITION_COLUMN)
          || !(comparison.getRight() instanceof ParameterInfo)) {
        return;
      }
      ValueFormatter2 parameter = ConnectionHelper.findParameterForPlaceholder(parameters, (ParameterInfo) comparison.getRight());
      String value = parameter == null || parameter.getValue() == null ? null : parameter.getValue().toString();
      ComparisonOperator operator = comparison.getOperator();
      if (operator == ComparisonOperator.BIGGER || operator == ComparisonOperator.BIGGER_EQUAL) {
        range[0] = value;
      } else if (operator == ComparisonOperator.SMALLER || operator == ComparisonOperator.SMALLER_EQUAL) {
        range[1] = value;
      }
    }
  }
}
