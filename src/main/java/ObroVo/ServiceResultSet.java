package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * The rows of a query read from the service page by page: fetchRows searches the resource of the
 * query with the parameters (with the next page token as "rows@next" after the first page) and
 * moveNext moves through the rows of the pages. The last row of a page names the next token;
 * tokens wait in tokenQueue. A key-not-found failure is kept in keyNotFoundError when the
 * connection does not ask for it to be thrown.
 */
abstract class ServiceResultSet {
	protected ServiceClient client;
	protected CoreConnection connection;
	protected OperationContext context;
	protected Hashtable parameters;
	protected ConnectionSession session;
	protected ProtocolRequest statement;
	protected Object source;
	protected int flags;
	protected String resourceName;
	protected LinkedList<String> tokenQueue = new LinkedList<String>();
	protected long lastFetchTime;
	protected long rowsFetched;
	protected Exception keyNotFoundError;
	private List<ConnectionProperties2> page;
	private int pageIndex = -1;
	private boolean started;
	private boolean closed;

	protected ServiceResultSet(ServiceClient client, CoreConnection connection, OperationContext context, Hashtable parameters, ConnectionSession session, ProtocolRequest statement, Object source, int flags) throws ConnectorException2 {
		this.client = client;
		this.connection = connection;
		this.context = context;
		this.parameters = parameters == null ? new Hashtable() : parameters;
		this.session = session;
		this.statement = statement;
		this.source = source;
		this.flags = flags;
		this.resourceName = statement != null && statement.getConnection() != null ? statement.getConnection().getTableName() : null;
	}

	/**
	 * Moves to the next row, reading the next page when the current one is used up.
	 */
	public boolean moveNext() throws Exception {
		while (this.page == null || this.pageIndex + 1 >= this.page.size()) {
			if (this.closed || (this.started && this.tokenQueue.isEmpty())) {
				return false;
			}
			this.page = fetchRows();
			this.pageIndex = -1;
		}
		this.pageIndex++;
		return true;
	}

	/**
	 * The current row, or null before the first.
	 */
	public ConnectionProperties2 getCurrentRow() {
		return this.page == null || this.pageIndex < 0 ? null : this.page.get(this.pageIndex);
	}

	public String getNextToken() throws Exception {
		return this.tokenQueue.isEmpty() ? null : this.tokenQueue.getFirst();
	}

	public void setNextToken(String token) {
		if (!StringUtils.isNullOrEmpty(token) && !this.tokenQueue.contains(token)) {
			this.tokenQueue.add(token);
		}
	}

	public void close() throws Exception {
		this.closed = true;
		this.tokenQueue.clear();
		this.page = null;
	}

	/**
	 * Searches the next page: the first one, then the one of the next queued token.
	 */
	protected List<ConnectionProperties2> fetchRows() throws Exception {
		Hashtable attributes = this.parameters;
		if (this.started) {
			attributes = copyParameters(this.parameters);
			attributes.put("rows@next", this.tokenQueue.removeFirst());
		}
		this.started = true;
		this.lastFetchTime = System.currentTimeMillis();
		SearchResponse response = this.client.search(this.context, this.resourceName, attributes);
		try {
			checkResponse(this.connection, response);
		} catch (ConnectorException2 e) {
			if (!StringUtils.isCausedBy(e, KeyNotFoundException.class) || this.connection.getBoolean("ThrowsKeyNotFound", false)) {
				throw e;
			}
			this.keyNotFoundError = e;
			return new ArrayList<ConnectionProperties2>();
		}
		List<ConnectionProperties2> rows = response.getRows();
		this.rowsFetched += rows.size();
		if (rows.size() > 0) {
			setNextToken(rows.get(rows.size() - 1).getProperty("rows@next"));
		}
		ConnectionHelper.logPageSuccess(this.connection, getNextToken(), rows.size(), this.lastFetchTime);
		return rows;
	}

	/**
	 * Throws the error the search ended with, logged for the connection.
	 */
	protected void checkResponse(CoreConnection config, SearchResponse response) throws ConnectorException2 {
		Exception error = response.getError();
		if (error == null) {
			return;
		}
		config.logEvent(1, LogCategory.ERROR, StringUtils.getMessage(error));
		if (error instanceof ConnectorException2) {
			throw (ConnectorException2) error;
		}
		throw new ConnectorException2("", ExceptionUtil.getMessage(error), error);
	}

	protected Hashtable copyParameters(Hashtable parameters) {
		return parameters == null ? new Hashtable() : new Hashtable(parameters);
	}
}
