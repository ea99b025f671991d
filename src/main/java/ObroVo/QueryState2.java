/*
 * Mutable holder for one catalog row's names, type and remark, an SCN number and an integer state,
 * each text value kept in its own TextBuffer. reset zeroes the numbers and clears every buffer,
 * and the constructor calls it. clone gives the copy fresh buffers holding the same text, so a
 * later setter call on either object does not reach the other.
 */
package ObroVo;

public class QueryState2 implements Cloneable {
  private TextBuffer ownerName = new TextBuffer();
  private TextBuffer tableName = new TextBuffer();
  private TextBuffer catalogName = new TextBuffer();
  private TextBuffer schemaName = new TextBuffer();
  private TextBuffer columnName = new TextBuffer();
  private TextBuffer typeName = new TextBuffer();
  private TextBuffer remark = new TextBuffer();
  private long scn;
  private int state;

  public QueryState2() {
    reset();
  }

  public void reset() {
    scn = 0;
    state = 0;

    ownerName.clear();
    tableName.clear();
    catalogName.clear();
    schemaName.clear();
    columnName.clear();
    typeName.clear();
    remark.clear();
  }

  public void setOwnerName(String value) {
    ownerName.setValue(value);
  }

  public void setTableName(String value) {
    tableName.setValue(value);
  }
  
  public String getCatalogName() {
    return catalogName.getValue();
  }

  public void setCatalogName(String value) {
    catalogName.setValue(value);
  }

  public String getSchemaName() {
    return schemaName.getValue();
  }

  public void setSchemaName(String value) {
    schemaName.setValue(value);
  }

  public String getColumnName() {
    return columnName.getValue();
  }

  public void setColumnName(String value) {
    columnName.setValue(value);
  }

  public String getTypeName() {
    return typeName.getValue();
  }

  public void setTypeName(String value) {
    typeName.setValue(value);
  }

  public String getRemark() {
    return remark.getValue();
  }

  public void setRemark(String value) {
    remark.setValue(value);
  }

  public long getScn() {
    return scn;
  }

  public void setScn(long scn) {
    this.scn = scn;
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // super.clone copies scn and state but would share the buffers, so each buffer is replaced
    // below.
    QueryState2 copy = (QueryState2) super.clone();
    copy.ownerName = copyOf(ownerName);
    copy.tableName = copyOf(tableName);
    copy.catalogName = copyOf(catalogName);
    copy.schemaName = copyOf(schemaName);
    copy.columnName = copyOf(columnName);
    copy.typeName = copyOf(typeName);
    copy.remark = copyOf(remark);
    return copy;
  }

  private static TextBuffer copyOf(TextBuffer source) {
    TextBuffer copy = new TextBuffer();
    // Only the current text is carried over, so the new buffer is separate from the source.
    copy.setValue(source.getValue());
    return copy;
  }
}
