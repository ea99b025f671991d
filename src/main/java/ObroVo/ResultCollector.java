/*
 * Supplies new row, cell and footer objects to ResultProcessor and keeps the pending rows, columns
 * and keys in vectors. Each getter recreates its vector if it is null, so it never returns null.
 * Flag and record notifications are passed to a ResultSink only when the context object given to
 * the constructor is one; otherwise they are dropped.
 */
package ObroVo;

import java.util.Vector;

public class ResultCollector extends ResultProcessor<RowData, CellData, FooterData>
{
  private Vector pendingRows = new Vector();
  private Vector pendingColumns = new Vector();
  private Vector pendingKeys = new Vector();
  private ResultSink listener = null;

  @Override
  protected RowData createRow()
  {
    return new RowData();
  }

  @Override
  protected CellData createCell() {
    return new CellData();
  }

  @Override
  protected FooterData createFooter()
  {
    return new FooterData();
  }

  @Override
  protected Vector getRows() {
    // Field initializers run only after the base constructor returns, so if that constructor calls
    // this getter the vector is still null and is created here; the initializer then replaces it
    // with a fresh Vector.
    if (this.pendingRows == null) {
      this.pendingRows = new Vector();
    }
    return this.pendingRows;
  }

  @Override
  protected Vector getColumns() {
    if (this.pendingColumns == null) {
      this.pendingColumns = new Vector();
    }
    return this.pendingColumns;
  }

  @Override
  protected Vector getKeys()
  {
    if (this.pendingKeys == null) {
      this.pendingKeys = new Vector();
    }
    return this.pendingKeys;
  }

  @Override
  public void notifyFlags(int rowIndex, int geodeIndex, boolean[] flags) {
    if (this.listener != null)
      this.listener.onFlags(rowIndex, geodeIndex, flags);
  }

  @Override
  public void notifyRecord(int rowIndex, String reason, String exception, long progress, String resource, String address, String resourceEntityName)
  {
    if (this.listener != null)
      this.listener.onRecord(rowIndex, reason, exception, progress, resource, address, resourceEntityName);
  }

  public ResultCollector(Object ctx, Object metadata)
  {
    super(ctx, metadata, 0);

    // The listener is assigned after super returns, so notifications raised during base
    // construction are dropped.
    if ((ctx instanceof ResultSink))
      this.listener = ((ResultSink)ctx);
  }
}
