/*
 * Passes each listing entry to the inherited target as its name, a directory flag (type 1), its
 * size and a value the row source resolves from the timestamp. The listener is active only while a
 * row source is set and not closed.
 */
package ObroVo;

class ResultSetListener extends ListingListenerBase implements ListingCallback {
  private HadoopDfsFile rowSource;

  public ResultSetListener(ListingContext context) {
    super(context);
  }

  public void setRowSource(HadoopDfsFile rowSource) {
    this.rowSource = rowSource;
  }

  @Override
  protected boolean isActive() {
    return this.rowSource != null && !this.rowSource.isClosed();
  }

  @Override
  public void onEntry(String name, String path, int type, long timestamp, long created, long size, String owner, String group, String permissions, int mode) {
    if (this.target != null) {
      boolean isDirectory = type == 1;
      Object value = this.rowSource.resolve(timestamp);
      this.target.add(name, isDirectory, size, value, "");
    }

  }
}
