package ObroVo;

/**
 * Works out the size, precision and scale of a column from its SQL type and the texts the
 * metadata gives, with the defaults of the connection (see ColumnTypeMapper.resolve).
 */
public class CompileOperation {
  private final ClientConfig config;

  public CompileOperation(ClientConfig config) {
    this.config = config;
  }

  /**
   * A missing or unreadable text takes the type's default.
   */
  public ColumnSizeInfo resolve(int sqlType, String size, String precision, String scale) throws ConnectorException2 {
    int[] resolved = ColumnTypeMapper.resolve(this.config, sqlType, size, precision, scale, false);
    return new ColumnSizeInfo(resolved[0], resolved[1], resolved[2]);
  }
}
