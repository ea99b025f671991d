package ObroVo;

import java.util.Vector;

/**
 * Describes the columns of a table (as SHOW COLUMNS / DESCRIBE show them): the column
 * properties that ColumnMetaDataReader.fetchColumnInfo read are its rows.
 */
final class ColumnInfoCommand extends Command
{
  public ColumnInfoCommand(String database, ParameterDefinition[] inputs, Vector outputs)
  {
    super(database, inputs, outputs);
  }

  /** The rows: one ConnectionProperties2 per column (FIELD, TYPE, NULL, KEY, DEFAULT, EXTRA, ...). */
  public ConnectionProperties2[] getRows()
  {
    return (ConnectionProperties2[]) outputs.toArray(new ConnectionProperties2[outputs.size()]);
  }
}
