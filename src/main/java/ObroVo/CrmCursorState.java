/*
 * Holds per-cursor counters and text buffers that reset zeroes and clears all at once, and the
 * constructor calls reset so a new state starts empty. Only the row count is readable from
 * outside.
 */
package ObroVo;

public class CrmCursorState implements Cloneable {

	private TextBuffer tables = new TextBuffer();
	private TextBuffer columns = new TextBuffer();
	private TextBuffer indexes = new TextBuffer();
	private TextBuffer views = new TextBuffer();
	private TextBuffer procedures = new TextBuffer();
	private long rowCount;
	private TextBuffer keys = new TextBuffer();
	private TextBuffer rows = new TextBuffer();
	private TextBuffer sequences = new TextBuffer();
	private int errorCode;
	private int warningCount;
	private TextBuffer cursors = new TextBuffer();
	private long bytesRead;
	private long bytesWritten;

	public CrmCursorState() {
		reset();
	}

	public void reset() {
		this.rowCount = 0;
		this.errorCode = 0;
		this.warningCount = 0;
		this.bytesRead = 0;
		this.bytesWritten = 0;
		tables.clear();
		columns.clear();
		indexes.clear();
		views.clear();
		procedures.clear();
		keys.clear();
		rows.clear();
		sequences.clear();
		cursors.clear();
	}

	public long getRowCount() {
		return rowCount;
	}

	/**
	 * Object.clone copies fields by reference, so a clone shares the same TextBuffer instances
	 * with the original, and clearing one clears the other's buffers too.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
