/*
 * Builds a column-info command whose outputs are column metadata fetched for the inherited query
 * name, table name and value source.
 */
package ObroVo;

import java.util.Vector;

final class CommandCreator extends MetaDataCommand
{
  public Command createCommand() throws Exception
  {
    ParameterDefinition[] inputs = ParameterDefinitions.create(false);
    Vector outputs = ColumnMetaDataReader.fetchColumnInfo(this.queryName, this.tableName, this.valueSource);
    return new ColumnInfoCommand(this.queryName, inputs, outputs);
  }
}
