package ObroVo;

import java.util.Vector;

final class CommandCreator extends CommandFactory
{
  public Command createCommand() throws Exception
  {
    ParameterDefinition[] inputs = ParameterDefinitions.create(false);
    Vector outputs = ColumnMetaDataReader.fetchColumnInfo(this.connection, this.tableName, this.schemaName);
    return new ColumnInfoCommand(this.connection, inputs, outputs);
  }
}
