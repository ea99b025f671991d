/*
 * Keeps an ordered list of RecordEntry objects. addRecord creates an empty entry, appends it and
 * returns it so the caller can fill it. current is a public slot that the list itself never sets.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

class RecordList
{
  private List<RecordEntry> records = new ArrayList();
  public RecordEntry current = null;

  public int size()
  {
    return this.records.size();
  }

  public RecordEntry get(int index) {
    return this.records.get(index);
  }

  public RecordEntry addRecord() {
    RecordEntry result = new RecordEntry();
    this.records.add(result);
    return result;
  }
}
