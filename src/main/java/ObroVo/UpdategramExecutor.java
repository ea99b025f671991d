/*
 * Runs an updategram statement by splitting its text into sync blocks and executing each block in
 * turn. A block holding one operation runs as its own statement, while a block holding several
 * goes through one batch handler. A failure does not stop later blocks; failures are collected
 * with a Sync[n] prefix and thrown together at the end. When nothing fails, a result carrying the
 * total update count is returned.
 */
package ObroVo;

import java.util.List;

class UpdategramExecutor extends CrmBaseStatement
{
  /** The parameters of the operation of a sync block that runs. */
  private final EmptyList params = new EmptyList();

  @Override
  protected void prepare()
    throws Exception
  {
  }

  @Override
  protected ColumnAlterSpec processResult(ColumnAlterSpec resultSet)
    throws Exception
  {
    return resultSet;
  }

  @Override
  protected ColumnAlterSpec createResult() throws Exception {
    BatchUpdateHandler batchHandler = null;

    SqlCommand command = this.statement.getUpdategram();

    SyncBlockParser parser = new SyncBlockParser(command.getText());
    StringBuilder errors = new StringBuilder();
    int syncIndex = 1;

    RecordList[] blocks = parser.execute();

    // Checked before any block runs, so three blocks with the setting false execute nothing.
    if ((blocks.length > 1) && (!multipleSyncsEnabled())) {
      throw Messages.create("ExecutionException", 
        "Multiple sync blocks were detected but EnableMultipleSyncs was set to false.", 
        new Object[0]);
    }
    int updateCount = 0;
    DateFormatOptions converter = this.connection.getPrimaryEndpoint();
    for (RecordList block : blocks) {
      try {
        if (block.size() == 1) {
          RecordEntry operation = block.get(0);
          String sql = operation.getQuery();
          List parameterList = operation.parameters;
          // The shared list is cleared for each operation so values never carry over.
          this.params.clear();
          for (SyncParameter parameter : (List<SyncParameter>) parameterList) {
            int type = ColumnTypeMapper.toSqlType(parameter.type);
            // Each value is converted by the primary endpoint to the SQL type mapped from its
            // declared type.
            Object value = converter.convert(parameter.value, type, 0);
            this.params.add(new ValueFormatter2(parameter.name, value));
          }
          ColumnAlterSpec result = null;
          try {
            result = runStatement(sql, this.params);
            // Only positive row counts are added, so a count of -1 leaves the total unchanged.
            if (result.getRowCount() > 0)
              updateCount += result.getRowCount();
          }
          finally
          {
            if (result != null)
              result.close();
          }
        } else {
          // Several operations in one block are sent through a single batch handler
          for (int j = 0; j < block.size(); j++) {
            QueryExpression expression = QueryExpression.parse(block.get(j).getQuery());

            if (batchHandler == null) {
              // Created from the first operation's statement and reused for the rest of the block.
              batchHandler = this.connection.createBatchHandler(expression.getStatement());
            }
            List parameterList = block.get(j).parameters;

            this.params.clear();
            for (SyncParameter parameter : (List<SyncParameter>) parameterList) {
              int type = ColumnTypeMapper.toSqlType(parameter.type);
              Object value = converter.convert(parameter.value, type, 0);
              this.params.add(new ValueFormatter2(parameter.name, value));
            }

            batchHandler.execute(null, expression, this.params);
          }
        }
      } catch (Exception e) {
        // A failure ends only the current block; in a batch block it skips the remaining
        // operations, but the handler's counts are still gathered below.
        if (errors.length() > 0) {
          errors.append(StringUtils.getSystemProperty("line.separator", "\r\n"));
        }
        errors.append("Sync[" + syncIndex + "]: " + StringUtils.describe(e));
      }

      if (batchHandler != null) {
        int[] counts = batchHandler.getUpdateCounts();
        if (counts != null) {
          for (int j = 0; j < counts.length; j++) { 
            Exception error = batchHandler.getError(j);
            // Each item adds its count if it succeeded or a message if it failed, e.g. counts 1,
            // 1, 1 with an error on the second item add 2 to the total and one Sync entry.
            if (error == null) {
              updateCount += counts[j];
            } else {
              if (errors.length() > 0) {
                errors.append(StringUtils.getSystemProperty("line.separator", "\r\n"));
              }
              errors.append("Sync[" + syncIndex + "]: " + StringUtils.describe(error));
            }
          }
        }
      }
      // Cleared so the next block creates its own handler.
      batchHandler = null;
      syncIndex++;
    }

    if (errors.length() > 0) {
      throw Messages.create("ExecutionException", "Updategrams error: {0}", new Object[] { errors
        .toString() });
    }
    return new CursorFactory(this.connection, null).setResultCode(updateCount).build();
  }

  private ColumnAlterSpec runStatement(String sql, EmptyList parameters)
    throws Exception
  {
    return new StatementCreator().createDescriptor(this.connection, 1, sql).execute(parameters);
  }

  private Boolean multipleSyncsEnabled() throws ConnectorException2 {
    String str = this.connection.getSetting("enablemultiplesyncs");
    // An unset or empty setting allows multiple blocks; any other value is parsed with false as
    // the fallback.
    boolean enabled = true;

    if ((str != null) && (str.length() > 0)) {
      enabled = StringUtils.toBoolean(str, false);
    }
    return enabled;
  }
}
