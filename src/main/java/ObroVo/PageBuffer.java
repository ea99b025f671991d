package ObroVo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the pages of rows that a paging worker has read until the reader takes them. configure
 * sets the size of a page (in values: rows times columns) and the columns; a writer fills rows
 * value by value and hands each full page over, commit hands over what is left, finish tells that
 * no more pages come. At most maxPages pages wait: a writer that would pass that waits until the
 * reader takes one.
 */
class PageBuffer {
	private final int maxPages;
	private final CoreConnection config;
	private final LinkedList<List<String[]>> pages = new LinkedList<List<String[]>>();
	private int pageSize = 0;
	private String[] columns = new String[0];
	private boolean finished;

	public PageBuffer(int maxPages, CoreConnection config) {
		this.maxPages = maxPages > 0 ? maxPages : 1;
		this.config = config;
	}

	public synchronized void configure(int pageSize, String[] columns) {
		this.pageSize = pageSize;
		this.columns = columns == null ? new String[0] : columns;
	}

	public synchronized String[] getColumns() {
		return this.columns;
	}

	public Writer getWriter() {
		return new Writer();
	}

	/**
	 * Hands over the rows the writer holds as a page.
	 */
	public void commit(Writer writer) throws ConnectorException2 {
		writer.flush();
	}

	public synchronized void finish() {
		this.finished = true;
		this.notifyAll();
	}

	/**
	 * Takes the next page, waiting for the writer; null once the buffer is finished and empty.
	 */
	public synchronized List<String[]> takePage() throws InterruptedException {
		while (this.pages.isEmpty() && !this.finished) {
			this.wait();
		}
		List<String[]> page = this.pages.poll();
		this.notifyAll();
		return page;
	}

	private synchronized void putPage(List<String[]> page) throws ConnectorException2 {
		try {
			while (this.pages.size() >= this.maxPages && !this.finished) {
				this.wait();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ConnectorException2("", "Interrupted while waiting for room in the page buffer.", e);
		}
		this.pages.add(page);
		this.notifyAll();
		if (this.config != null) {
			this.config.logEvent(3, LogCategory.PAGING, "Page buffered: " + page.size() + " rows, " + this.pages.size() + " waiting.");
		}
	}

	/**
	 * Fills rows value by value: connect starts a row, reportError sets the value of a column of it.
	 */
	class Writer {
		private List<String[]> rows = new ArrayList<String[]>();
		private String[] row;
		private int values;

		public void connect() throws ConnectorException2 {
			int perRow = Math.max(getColumns().length, 1);
			if (this.row != null && pageSize > 0 && this.values + perRow > pageSize) {
				flush();
			}
			this.row = new String[getColumns().length];
			this.rows.add(this.row);
			this.values += perRow;
		}

		public void reportError(int column, String value) throws ConnectorException2 {
			if (this.row == null) {
				connect();
			}
			this.row[column] = value;
		}

		void flush() throws ConnectorException2 {
			if (!this.rows.isEmpty()) {
				List<String[]> page = this.rows;
				this.rows = new ArrayList<String[]>();
				this.values = 0;
				putPage(page);
			}
			this.row = null;
		}
	}
}
