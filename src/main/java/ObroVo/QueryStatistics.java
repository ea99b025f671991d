/*
 * Holds twelve text buffers and five numeric timing, row and byte values for a query, all cleared
 * by reset, which the constructor calls; three getters expose the last key, value and cursor text.
 */
package ObroVo;

public class QueryStatistics implements Cloneable {

    private TextBuffer readCounter = new TextBuffer();
    private TextBuffer writeCounter = new TextBuffer();
    private TextBuffer scanCounter = new TextBuffer();
    private TextBuffer sortCounter = new TextBuffer();
    private TextBuffer lastKey = new TextBuffer();
    private TextBuffer lastValue = new TextBuffer();
    private TextBuffer errorCounter = new TextBuffer();
    private TextBuffer skipCounter = new TextBuffer();
    private TextBuffer lastCursor = new TextBuffer();
    private TextBuffer joinCounter = new TextBuffer();
    private TextBuffer filterCounter = new TextBuffer();
    private TextBuffer groupCounter = new TextBuffer();

    private long startTime;
    private long endTime;
    private long elapsedTime;
    private int rowCount;
    private long byteCount;

    public QueryStatistics() {
        this.reset();
    }

    /**
     * Buffers are cleared in place, not replaced, so any holder of a buffer reference sees them
     * empty.
     */
    public void reset() {
        this.startTime = 0L;
        this.endTime = 0L;
        this.elapsedTime = 0L;
        this.rowCount = 0;
        this.byteCount = 0L;
        this.readCounter.clear();
        this.writeCounter.clear();
        this.scanCounter.clear();
        this.sortCounter.clear();
        this.lastKey.clear();
        this.lastValue.clear();
        this.errorCounter.clear();
        this.skipCounter.clear();
        this.lastCursor.clear();
        this.joinCounter.clear();
        this.filterCounter.clear();
        this.groupCounter.clear();
    }

    public String getLastKey() {
        return this.lastKey.getText();
    }

    public String getLastValue() {
        return this.lastValue.getText();
    }

    public String getLastCursor() {
        return this.lastCursor.getText();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
