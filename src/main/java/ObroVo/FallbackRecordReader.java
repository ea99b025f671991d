/*
 * Reads records through a chain of candidate requests, falling back to the next candidate when the
 * current one is exhausted or yields nothing. The factory builds one delegate reader per
 * candidate. candidateIndex marks which candidate the delegate belongs to, and moveNext closes the
 * old delegate before creating the next. readNext also skips to the next candidate when a read
 * fails with an InternalException cause and ThrowsKeyNotFound is false. All other calls go
 * straight to the current delegate.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class FallbackRecordReader implements RecordReader {
	
	private ReaderFactory factory;
	
	private int candidateIndex;
	
	private ProtocolRequest[] candidates;
	
	private EmptyList options;
	
	private RecordReader delegate;
	
	private ConnectionSession connection;
	
	private int pageSize;
	
	private int maxRows;
	
	private String entityName;
	
	private Hashtable parameters;
	
	/**
	 * The first delegate is built here from candidates[0], so candidates must hold at least one
	 * entry and a factory failure stops construction.
	 */
	public FallbackRecordReader(ReaderFactory metadata, ConnectionSession connection, ProtocolRequest[] candidates,
			EmptyList options, int pageSize, int maxRows, String entityName, Hashtable parameters)
			throws ConnectorException2 {
		candidateIndex = 0;
		this.entityName = entityName;
		this.connection = connection;
		this.candidates = candidates;
		factory = metadata;
		this.pageSize = pageSize;
		this.maxRows = maxRows;
		this.parameters = parameters;
		this.options = options;
		delegate = factory.createReader(connection, this.candidates[candidateIndex],
				this.options, this.pageSize, this.maxRows, this.entityName, this.parameters);
	}
	
	@Override
	public List<ConnectionProperties2> readNext() throws Exception {
		List list;
		try {
			list = delegate.readNext();
		} catch (ConnectorException2 rce1) {
			// if key is not found, and if throwKeyNotFound is 'false' then try
			// next one
			if (!StringUtils.isCausedBy(rce1, InternalException.class)
					|| factory.properties.getBoolean("ThrowsKeyNotFound", false)) {
				throw rce1;
			}
			// After switching to the next candidate, reading restarts recursively; once no
			// candidate is left, an empty list is returned instead of an error.
			if (moveNext()) {
				list = readNext();
			} else {
				list = new ArrayList();
			}
		}
		
		// till we do not get any record and we have more candidate to try, move
		// forward.
		while ((list == null || list.size() == 0) && moveNext()) {
			list = delegate.readNext();
		}
		return list;
	}
	
	@Override
	public String getEntityName() throws Exception {
		return delegate.getEntityName();
	}
	
	@Override
	public List<ConnectionProperties2> readAll() throws Exception {
		return delegate.readAll();
	}
	
	@Override
	public ColumnFilter getFilter() throws Exception {
		return delegate.getFilter();
	}
	
	/**
	 * Returns true after switching to a new candidate even though nothing has been read from it
	 * yet; false only when the current delegate is done and it was the last candidate.
	 */
	@Override
	public boolean moveNext() throws Exception {
		if (delegate.moveNext())
			return true;
		if (candidateIndex + 1 >= candidates.length)
			return false;
		candidateIndex++;
		ProtocolRequest request = candidates[candidateIndex];
		delegate.close();
		delegate = factory.createReader(connection, request, options, pageSize,
				maxRows, entityName, parameters);
		return true;
	}
	
	@Override
	public void close() throws Exception {
		delegate.close();
	}
	
	@Override
	public Exception getError() {
		return delegate.getError();
	}
}
