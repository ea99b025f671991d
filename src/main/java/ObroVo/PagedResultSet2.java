/*
 * Provides a forward-only cursor that pulls records from a RecordReader and loads each one into
 * the wrapped delegate cursor. rowOffset keeps row numbers continuous across records. next moves
 * within the loaded record first; when that record runs out, advance fetches the next one,
 * notifying listeners on the way. An optional BatchBuffer keeps fetched records, so advance can
 * replay them after a rewind and seek(-1) can return to the first one. close releases the buffer,
 * the listeners and the reader, and only does so once.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

class PagedResultSet2 extends JdbcCursorBase {
  private RecordReader reader;
  private List<Consumer> listeners;
  /**
   * batchPosition is the index of the current record among those fetched so far. rowOffset is the
   * total row count of the records already passed.
   */
  private int batchPosition;
  private int rowOffset;
  private BatchBuffer batch;

  public PagedResultSet2(ClientConfig config, RecordReader reader, ResultCursor cursor) {
    super(config, cursor);
    this.reader = reader;
    batchPosition = 0;
    rowOffset = 0;
    listeners = new ArrayList();
  }

  /**
   * Does nothing unless rows > 0. Otherwise it seeds the buffer with the record the delegate
   * currently holds, so that record sits at index 0.
   */
  public void setBatchSize(int rows) throws Exception {
    if (rows > 0) {
      batch = new BatchBuffer(rows);
      batch.add(delegate.getCurrentRow());
    }
  }

  @Override
  public boolean next() throws Exception {
    if (delegate.next()) {
      return true;
    }
    return advance();
  }

  @Override
  public boolean seek(int rowNumber) throws Exception {
    // seek(-1) rewinds. It uses the buffer when that holds anything. Without a buffer, a rewind is
    // possible only while the cursor is still on the first record (batchPosition 0).
    if (rowNumber == -1) {
      if (batch != null && batch.size() > 0) {
        return drainBuffer();
      }
      if (batchPosition > 0)
        return false;
      rowOffset = 0;
      return delegate.seek(-1);
    }
    // rowNumber is absolute. Rows from earlier records are no longer loaded, so a number below
    // rowOffset throws.
    if (rowNumber < rowOffset) {
      throw new ConnectorException2("QueryResultSet",
        Messages.format(
          "Index out of range: The index must be between {0} and {1}.",
          Integer.valueOf(rowOffset),
          Integer.valueOf(rowOffset + delegate.getLoadedRowCount() - 1)
        ));
    }
    // Converts the absolute number to the delegate's position: with rowOffset 100, seek(105)
    // becomes delegate.seek(5).
    int rowPos = rowNumber - rowOffset;
    return delegate.seek(rowPos);
  }

  @Override
  public void addListener(Consumer listener) {
    // null listeners are ignored, and so are listeners that equal one already registered.
    if ((listener != null) &&
      (!listeners.contains(listener))) {
      listeners.add(listener);
    }
  }
	
  @Override
  public void close() throws Exception {
    // The closed flag makes a second close a no-op. A failure while closing the reader is only
    // logged as a warning, so super.close still runs.
    if (!closed) {
      if (batch != null) {
        batch.clear();
      }
      listeners.clear();
      batchPosition = 0;
      rowOffset = 0;
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception ex) {
          config.logEvent(1, LogCategory.WARNING,
            StringUtils.getMessage(ex));
        }
      }
      super.close();
    }
  }

  @Override
  public int getColumnCount() {
    return delegate.getColumnCount();
  }

  @Override
  public ColumnMetadata[] getColumnMetadata() throws Exception {
    return delegate.getColumnMetadata();
  }

  @Override
  public int getRowNumber() throws Exception {
    return rowOffset + delegate.getRowNumber();
  }

  @Override
  public boolean moveTo(int rowIndex) throws Exception {
    // Accepts -1 up to the loaded row count minus one, and passes the index to the delegate as it
    // is, without subtracting rowOffset.
    if ((rowIndex >= -1) && (rowIndex < getRowCount())) {
      delegate.seek(rowIndex);
      return true;
    }

    return false;
  }

  @Override
  public int getRowCount() throws Exception {
    return delegate.getLoadedRowCount();
  }

  @Override
  public void setBatchCapacity(int capacity) throws Exception {
    if (batch != null) {
      batch.setCapacity(capacity);
    }
  }

  @Override
  public int getBatchCapacity() throws Exception {
    if (batch != null) {
      return batch.getCapacity();
    }
    return 0;
  }

  @Override
  public boolean drainBuffer() throws Exception {
    // Works only while no buffered entry has been trimmed (consumed 0). It reloads entry 0 and
    // resets the position and offset to zero.
    if ((batch != null) && (batch.getConsumed() == 0)) {
      Object item = batch.get(0);
      delegate.loadRow(item);
      batchPosition = 0;
      rowOffset = 0;
      return true;
    }
    return false;
  }

  @Override
  public boolean nextRow() throws Exception {
    return advance();
  }

  @Override
  public boolean isForwardOnly() {
    return true;
  }

  public RecordReader getReader() {
    return reader;
  }

  private boolean advance() throws Exception {
    // After a rewind, a buffered record at the new position is reloaded instead of being read
    // again. rowOffset grows by the row count of the record being left before the next one is
    // loaded.
    batchPosition += 1;

    ResultCursor cursor = delegate;
    if ((batch != null) && (batchPosition < batch.size())) {
      Object item = batch.get(batchPosition);
      rowOffset += cursor.getLoadedRowCount();
      cursor.loadRow(item);
      return delegate.next();
    }

    Object current = fetchRow();
    if (current == null) {
      return false;
    }

    rowOffset += cursor.getLoadedRowCount();
    cursor.setCurrentRow(current);
    // A record that yields no row makes advance call itself again, so empty records are skipped
    // one stack frame at a time.
    if (!cursor.next()) {
      return advance();
    }

    if (batch != null) {
      batch.add(delegate.getCurrentRow());
    }
    return true;
  }

  private Object fetchRow() throws Exception {
    if (this.reader == null) {
      return null;
    }
    try {
      if (!this.reader.moveNext()) {
        return null;
      }

      // Listeners are called after moveNext succeeds and before the record is read, and they
      // receive this cursor.
      for (int i = 0; i < listeners.size(); i++) {
        Consumer listener = listeners.get(i);
        listener.accept(this);
      }

      // A JsonStreamSource reader returns an opened stream rather than the result of readNext.
      if ((this.reader instanceof JsonStreamSource)) {
        return ((JsonStreamSource)this.reader).openStream();
      }

      return this.reader.readNext();
    }
    catch (Exception ex)
    {
      // The failure is logged at level 0 when a config exists, then rethrown wrapped with the
      // original as its cause.
      if (config != null) {
        config.logEvent(0, LogCategory.ERROR, StringUtils.getMessage(ex));
      }
      throw new ConnectorException2("", 
        ExceptionUtil.getMessage(ex), ex);
    }
  }

  class BatchBuffer
  {
    private List<Object> items;
    private int capacity;
    private int consumed;

    public BatchBuffer(int capacity)
    {
      this.capacity = capacity;
      items = new ArrayList();
      consumed = 0;
    }

    public int getConsumed() {
      return consumed;
    }

    public void setCapacity(int value) {
      capacity = value;
      trimToCapacity();
    }

    public int getCapacity() {
      return capacity;
    }

    public void add(Object o) {
      items.add(o);
      trimToCapacity();
    }

    public Object get(int index) {
      return items.get(index);
    }

    public int size() {
      return items.size();
    }

    // Moves the consumed marker so that at most "capacity" entries lie beyond it.
    private void trimToCapacity() {
      if (capacity <= 0) {
        return;
      }

      // Entries are never removed, so indexes stay stable. With capacity 2 and 5 items, consumed
      // moves from 0 to 3. A capacity of zero or less means no limit.
      int i = consumed;
      while (i < size() - capacity) {
        consumed = (i + 1);
        i++;
      }
    }

    public void clear() {
      items = new ArrayList();
      consumed = 0;
    }
  }
}
