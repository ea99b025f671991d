package ObroVo;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

// Class wrapping resultsets that page

class PagingResultSet extends ServiceResultSet {

	private int timeoutMillis;
	private CoreConnection config;
	private String currentToken;
	private ProtocolRequest statement;
	private String lastToken = null;
	private PageBuffer pageBuffer;
	private String[] columnNames;
	private Thread worker = null;
	private boolean fetchPending;
	private Exception workerError;

	public PagingResultSet(ServiceClient service,
			CoreConnection connection, OperationContext connUri,
			Hashtable il, ConnectionSession session, ProtocolRequest statement,
			Object ps, int resultSetFlags) throws ConnectorException2 {
		super(service, connection, connUri, il, session, statement, ps,
				resultSetFlags);
		this.statement = statement;
		this.config = connection;
		this.pageBuffer = new PageBuffer(
				connection.getIntValue(ProviderOption.PageBufferMaxPages, 15),
				this.config);

		this.timeoutMillis = StringUtils.toInt(connection.getSetting("Timeout"), -1) * 1000;
		this.timeoutMillis = timeoutMillis <= 0 ? -1 : timeoutMillis;

		this.fetchPending = true;

		configurePageBuffer();
	}

	@Override
	public boolean moveNext() throws Exception {
		throw new ConnectorException2("",
				Messages.format("Feature is not supported."));
	}

	public PageBuffer getPageBuffer() {
		return this.pageBuffer;
	}

	@Override
	public String getNextToken() throws Exception {
		// Return the last token that was submitted.
		return lastToken;
	}

	@Override
	public void setNextToken(String strToken) {
		// Do nothing if we have no token, or if we're setting the same token
		// again.
		if (StringUtils.isNullOrEmpty(strToken)) {
			return;
		}

		if (!StringUtils.isNullOrEmpty(currentToken) && currentToken.equals(strToken)) {
			return;
		}

		// Leave some breadcrumbs for the next search attempt.
		tokenQueue.add(strToken);
		currentToken = strToken;
	}

	@Override
	public void close() throws Exception {
		try {
			if (this.worker != null) {
				this.worker.interrupt();
			}
		} finally {
			super.close();
		}
	}

	public void startWorker() {
		if (this.worker == null) {
			this.worker = new PagingWorker();
			this.worker.setDaemon(true);
			this.worker.start();
		}
	}

	public Exception getWorkerError() {
		return this.workerError;
	}

	@Override
	protected List<ConnectionProperties2> fetchRows() throws Exception {
		throw new ConnectorException2("",
				Messages.format("Feature is not supported."));
	}

	/**
	 * @return whether tokens are waiting to be searched
	 */
	private boolean hasQueuedTokens() {
		if (tokenQueue.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Fetches a single set of results and stuffs them into a PageBuffer.
	 * 
	 * @throws Exception
	 */

	private void fetchNextPage() throws Exception {
		// Either get the token off the queue, or use null to get the first
		// batch.
		String nextToken = null;
		if (tokenQueue.size() > 0) {

			nextToken = tokenQueue.removeFirst();
		}

		// Build the search attributes.
		Hashtable searchAttributes = null;

		if (!StringUtils.isNullOrEmpty(nextToken)) {
			// The continuation case - the next batch of results.
			searchAttributes = copyParameters(parameters);
			searchAttributes.put("rows@next", nextToken);

			// Take note of the token we just submitted (we might want to
			// follow it up, who knows).
			lastToken = nextToken;
		} else {
			// The start case - first time round.
			searchAttributes = parameters;
		}

		if (lastFetchTime == 0) {
			lastFetchTime = System.currentTimeMillis();
			rowsFetched = 0;
		}

		// Send the search off.
		SearchResponse response = client.search(context, resourceName,
				searchAttributes);

		// Check the response.
		checkResponse(config, response);
		final List<ConnectionProperties2> rows = response.getRows();
		this.rowsFetched = rowsFetched + rows.size();
		if (rows.size() > 0) {
			// Put the rows into the page buffer.
			fillPageBuffer(pageBuffer, rows);

			// Save the "nextToken" value if we got one.
			String tempToken = rows.get(rows.size() - 1).getProperty("rows@next");

			if (!StringUtils.isNullOrEmpty(tempToken)
					&& (StringUtils.isNullOrEmpty(lastToken) || !lastToken
							.equals(tempToken))) {
				tokenQueue.add(tempToken);
			}
			
		}
		if (this.fetchPending && context.getAttribute("statestore") != null) {
			final TokenList gl = (TokenList) ((KeyedStore) context.getAttribute("statestore"))
					.get("tokenlist");
			if (gl != null) {
				final String[] items = gl.getTokens();
				for (int x = 0; x < items.length; x++) {
					tokenQueue.add(items[x]);
				}
			}
		}
		if (tokenQueue.size() > 0) {
			// Set the current token (used during logging).
			currentToken = tokenQueue.get(0);
		} else {
			currentToken = null;
		}
		recordProgress(currentToken, rows.size());
		lastFetchTime = System.currentTimeMillis();

		// Update bookkeeping.
		this.fetchPending = false;
	}

	private void configurePageBuffer() throws ConnectorException2 {
		String pageSizeStr = this.config.getSetting("PageSize");

		try {
			// without a PageSize the pages are not split
			int pageSize = pageSizeStr == null ? 0 : new Integer(pageSizeStr).intValue();
			String[] columns;

			if ((this.statement.getConnection()).getType() == StatementType.SELECT) {
				columns = getColumnNames();
			} else {
				columns = new String[] { "AffectRows" };
			}

			// This is the correct value as it takes the number of columns
			// into account
			this.columnNames = columns;
			this.pageBuffer.configure(pageSize * this.columnNames.length,
					this.columnNames);
		} catch (Exception ex) {
			// the rows cannot be filled in without the columns
			throw new ConnectorException2("", ExceptionUtil.getMessage(ex), ex);
		}
	}

	private String[] getColumnNames() {
		ExpressionList<ColumnExpression> select = (this.statement.getConnection()).getSelect()
				.getSelectList();
		String[] cols = new String[select.size()];

		for (int i = 0; i < select.size(); i++) {
			cols[i] = select.get(i).getName();
		}

		return cols;
	}

	private void fillPageBuffer(PageBuffer pageBuffer, List<ConnectionProperties2> tmpRows)
			throws ConnectorException2 {
		PageBuffer.Writer pbw = pageBuffer.getWriter();

		// Load up each row, and column, into the PageBuffer.
		Iterator<ConnectionProperties2> rowIter = tmpRows.iterator();

		while (rowIter.hasNext()) {
			ConnectionProperties2 row = rowIter.next();

			pbw.connect();

			for (int i = 0; i < columnNames.length; i++) {
				final String val = row.getProperty(columnNames[i]);
				pbw.reportError(i, val == null ? null : val.toString());
			}
		}

		pageBuffer.commit(pbw);
	}

	private void recordProgress(String nextToken, int rowCount) {
		ConnectionHelper.logPageSuccess(config, nextToken,
				rowCount, lastFetchTime);
	}

	class PagingWorker extends Thread {
		@Override
		public void run() {
			try {
				while (fetchPending || hasQueuedTokens()) {
					fetchNextPage();
				}
			} catch (Exception ex) {
				if (StringUtils.isCausedBy(ex, InternalException.class)
						&& !config.getBoolean(
								"ThrowsKeyNotFound", false)) {
					keyNotFoundError = ex;
				} else {
					workerError = ex;
				}
			} finally {
				pageBuffer.finish();
			}
		}
	}
}
