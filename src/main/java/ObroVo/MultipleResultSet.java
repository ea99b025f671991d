/*
 * Presents a sequence of statements as one cursor that exposes a single result at a time. Row,
 * column and value calls go to the current result; nextResultSet closes it and the sequence's
 * current statement, advances, and executes the next statement with the sequence's parameters.
 * Failures are rethrown as ConnectorException2 carrying the cause's message.
 */
package ObroVo;

public class MultipleResultSet implements ColumnAlterSpec, RecordIterator {
  private StatementSequence statement;
  private ColumnAlterSpec current;

  public MultipleResultSet(StatementSequence statement, ColumnAlterSpec current) throws ConnectorException2 {
    this.statement = statement;
    this.current = current;
  }

  @Override
  public boolean nextResultSet() throws ConnectorException2 {
    try {
      if (current != null) {
        current.close();
      }

      if (statement.current() != null) {
        statement.current().close();
      }

      // A cancelled sequence, or one with no further statement, ends the walk with false.
      if (!statement.cancelled && statement.advance()) {
        CrmBaseStatement currentStatement = statement.current();
        if (currentStatement != null) {
          ColumnAlterSpec rs = currentStatement.execute(statement.getParameters());
          // A statement that yields no result also returns false, the same as reaching the end of
          // the sequence.
          if (rs != null) {
            current = rs;
            return true;
          }
        } else {
          // advance succeeded but gave no statement; this error is caught below and rewrapped
          // under the MultipleResultSet type with its message.
          throw new ConnectorException2("CDataStatement", Messages.format("No statement to execute."));
        }
      }
    } catch (Exception e) {
      // Unlike the other wrappers here, only the message is kept, not the cause.
      throw new ConnectorException2("MultipleResultSet", ExceptionUtil.getMessage(e));
    }

    return false;
  }

  @Override
  public boolean isRowSource() {
    // A current result that is not a RowSource, or none at all, reports false.
    if (current != null && current instanceof RowSource) return true;
    return false;
  }

  @Override
  public boolean isScrollable() throws ConnectorException2 {
    try {
      // Before any result is set, navigation returns false and getColumns returns null instead of
      // failing.
      if (current == null) return false;

      return current.isScrollable();
    } catch (Exception e) {
      throw new ConnectorException2("MultipleResultSet", ExceptionUtil.getMessage(e), e);
    }
  }

  @Override
  public boolean next() throws ConnectorException2 {
    try {
      if (current == null) return false;

      return current.next();
    } catch (Exception e) {
      throw new ConnectorException2("MultipleResultSet", ExceptionUtil.getMessage(e), e);
    }
  }
  
  @Override
  public boolean move(int index) throws ConnectorException2 {
    try {
      if (current == null) return false;

      return current.move(index);
    } catch (Exception e) {
      throw new ConnectorException2("MultipleResultSet", ExceptionUtil.getMessage(e), e);
    }
  }

  @Override
  public void close() throws ConnectorException2 {
    try {
      if (current != null) {
        current.close();
      }

      // The current result is closed first, then the whole statement sequence.
      if (statement != null) {
        statement.close();
      }
    } catch (Exception e) {
      throw new ConnectorException2("MultipleResultSet", ExceptionUtil.getMessage(e), e);
    }
  }

  @Override
  public ColumnMetadata[] getColumns() throws ConnectorException2 {
    try {
      if (current == null) return null;

      return current.getColumns();
    } catch (Exception e) {
      throw new ConnectorException2("MultipleResultSet", ExceptionUtil.getMessage(e), e);
    }
  }

  @Override
  public Object getValue(int columnIndex) throws ConnectorException2 {
    try {
      // With no current result these throw NullPointerException, which reaches the caller as
      // ConnectorException2.
      return current.getValue(columnIndex);
    } catch (Exception e) {
      throw new ConnectorException2("MultipleResultSet", ExceptionUtil.getMessage(e), e);
    }
  }
  
  @Override
  public Object getValueAt(int column, int sqlType) throws Exception {
    try {
      return current.getValueAt(column, sqlType);
    } catch (Exception e) {
      throw new ConnectorException2("MultipleResultSet", ExceptionUtil.getMessage(e), e);
    }
  }

  @Override
  public int getColumnCount() {
    if (current != null) {
      return current.getColumnCount();
    }

    return 0;
  }

  @Override
  public int getRowCount() throws Exception {
    if (current != null) {
      return current.getRowCount();
    }

    // Unlike getColumnCount's 0, an absent result reports -1 rows.
    return -1;
  }

  @Override
  public void setListener(Consumer listener) {
    // With no current result this throws NullPointerException directly, unwrapped.
    current.setListener(listener);
  }

  @Override
  public boolean isAtEnd() throws Exception {
    // Results that are not RecordIterators report neither at end nor before start.
    return current instanceof RecordIterator && ((RecordIterator) current).isAtEnd();
  }

  @Override
  public boolean isBeforeStart() {
    return current instanceof RecordIterator && ((RecordIterator) current).isBeforeStart();
  }

  /**
   * Returns the live current result, which nextResultSet closes and replaces.
   */
  public ColumnAlterSpec getCurrentResultSet() {
    return this.current;
  }
}
