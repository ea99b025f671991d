package ObroVo;

/**
 * Row source that forwards value reads to the wrapped result and counts
 * each read in the telemetry.
 */
class CountingDelegate extends TelemetryStep implements RowSource {

  /**
   * Creates instance
   *
   * @param connection Procedure connection
   * @param query Result set
   * @param trace Trace sink
   */
  protected CountingDelegate(ClientConfig connection,
                             ColumnAlterSpec query, TraceSink trace) {
    super(connection, query, trace);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ProcedureColumnInfo[] getColumns2() {
    if (delegate instanceof RowSource) {
      return ((RowSource) delegate).getColumns2();
    }
    return new ProcedureColumnInfo[0];
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getValue(String column, int index) throws Exception {
    if (delegate instanceof RowSource) {
      if (telemetry != null && !telemetryDisabled) {
        telemetry.addCount(settings, 3, 1);
      }
      return ((RowSource) delegate).getValue(column, index);
    } else {
      return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getValueAt(int columnId) throws Exception {
    if (delegate instanceof RowSource) {
      if (telemetry != null && !telemetryDisabled) {
        telemetry.addCount(settings, 3, 1);
      }
      return ((RowSource) delegate).getValueAt(columnId);
    } else {
      return null;
    }
  }
}
