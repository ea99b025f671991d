/*
 * Stores per-query synchronization status in a nine-column table and reads it back as records. A
 * prototype instance builds configured instances through create, and initialize makes sure the
 * table exists. serializeQuery turns the eval state, with its filters cleared, into text and
 * selects the row matching that text plus the source and destination. It wraps the returned values
 * in a FunctionCall tied to this evaluator and state, and getField maps field names onto those
 * values by column position or derives them from the connection and state.
 */
package ObroVo;

import java.sql.Types;

/**
 * Implements the data synchronization information table.
 * 
 *
 */
class DataSyncStatusTable extends Evaluator {
	// ////////////////////////////////////////////////////////////////////////////
	// STATIC SECTION
	private static ColumnMetadata[] columns = new ColumnMetadata[] {
			new ColumnMetadata(1, "", "", "", "", "Source", null, Types.VARCHAR,
					4000, -1, -1, false, false, false, true, true, false,
					false, null, null, null),
			new ColumnMetadata(2, "", "", "", "", "Destination", null,
					Types.VARCHAR, 4000, -1, -1, false, false, false, true,
					true, false, false, null, null, null),
			new ColumnMetadata(3, "", "", "", "", "Query", null, Types.VARCHAR,
					4000, -1, -1, false, false, false, true, true, false,
					false, null, null, null),
			new ColumnMetadata(4, "", "", "", "", "LastModTime", null,
					Types.TIMESTAMP, 20, -1, -1, false, false, false, true,
					true, false, false, null, null, null),
			new ColumnMetadata(5, "", "", "", "", "LastRunTime", null,
					Types.TIMESTAMP, 20, -1, -1, false, false, false, true,
					true, false, false, null, null, null),
			new ColumnMetadata(6, "", "", "", "", "Status", null,
					Types.VARCHAR, 1, -1, -1, false, false, false, true, true,
					false, false, null, null, null),
			new ColumnMetadata(7, "", "", "", "", "Info", null, Types.VARCHAR,
					4000, -1, -1, false, false, false, true, true, false,
					false, null, null, null),
			new ColumnMetadata(8, "", "", "", "", "AffectedRows", null,
					Types.INTEGER, 11, 10, 0, false, false, false, true, true,
					false, false, null, null, null),
			new ColumnMetadata(9, "", "", "", "", "Other", null,
					Types.VARCHAR, 4000, -1, -1, false, false, false, true,
					true, false, false, null, null, null) };

	// ////////////////////////////////////////////////////////////////////////////
	// Instance data
	private CoreConnection connectionInfo;
	private MetadataConnection dataSource;
	private TableName metadata;
	private ConnectionLogger logger;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isActive() {
		// Active when the registry's current status table is of this class, whichever instance
		// that is.
		return StatusTableRegistry.getCurrent() instanceof DataSyncStatusTable;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean matchColumns(ColumnMetadata[] columns) {
		// The parameter shadows the static field, so the static nine-column layout is named
		// through the class.
		return matchColumns(DataSyncStatusTable.columns, columns);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Evaluator create(CoreConnection connectionInfo,
			MetadataConnection dataSource, TableName metadata,
			ConnectionLogger logger) {
		// Configures a new instance and leaves the receiving one unchanged.
		DataSyncStatusTable r = new DataSyncStatusTable();
		r.connectionInfo = connectionInfo;
		r.dataSource = dataSource;
		r.metadata = metadata;
		r.logger = logger;
		return r;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize() throws Exception {
		StatusTableSetup.ensureTable(dataSource, metadata, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FunctionCall serializeQuery(EvalState state, String source,
			String destination) throws Exception {
		// Create the select sql
		String sql = StringUtils.format("SELECT {0} FROM {1}", new String[] {
				selectList(columns), metadata.getQualifiedName() });
		// Query parameters
		EmptyList params = new EmptyList();
		// Create the query
		String query = serializeState(state);
		// Add the filter
		if (source != null && destination != null) {
			// With both source and destination, a row stored with a null destination also matches,
			// besides an exact destination match.
			sql += " WHERE Query = @p1 AND Source = @p2 AND (Destination = @p3 OR Destination IS NULL)";
			// The names p1 to p3 line up with the @p placeholders in the WHERE text.
			params.add(new ValueFormatter2("p1", Types.VARCHAR, query));
			params.add(new ValueFormatter2("p2", Types.VARCHAR, source));
			params.add(new ValueFormatter2("p3", Types.VARCHAR, destination));
		} else if (source != null) {
			// With a source only, the row must have a null destination.
			sql += " WHERE Query = @p1 AND Source = @p2 AND Destination IS NULL";
			params.add(new ValueFormatter2("p1", Types.VARCHAR, query));
			params.add(new ValueFormatter2("p2", Types.VARCHAR, source));
		} else {
			// With no source, only rows with null source and destination match; a destination
			// given without a source also lands here, since only the source is tested.
			sql += " WHERE Query = @p1 AND Source IS NULL AND Destination IS NULL";
			params.add(new ValueFormatter2("p1", Types.VARCHAR, query));
		}
		// A null result makes this method return null instead of a record.
		Object[] values = runQuery(dataSource, sql, params);
		if (values != null) {
			FunctionCall r = new FunctionCall(columns, values);
			// Keeping the evaluator and state on the record lets getField derive _id and
			// ReplicateId from that state later.
			r.setEvaluator(this);
			r.setEvalContext(state);
			return r;
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getField(String fieldName, FunctionCall record)
			throws Exception {
		// _id
		if (fieldName.equals("_id")) {
			// _id combines the replicate id taken from the record's state with the connection's
			// source and destination names.
			String server = ReplicationHelper.getSource(connectionInfo);
			String database = ReplicationHelper.getDestination(connectionInfo);
			String id = ReplicationHelper.buildId(ReplicationHelper
					.getReplicateId(record.getEvalContext()), server, database);
			return id;
		}
		// ReplicateId
		if (fieldName.equals("ReplicateId")) {
			return ReplicationHelper.getReplicateId(record.getEvalContext());
		}
		// Source
		if (fieldName.equals("Source")) {
			// Positions 0 to 8 follow the order of the static column array: Source, Destination,
			// Query, LastModTime, LastRunTime, Status, Info, AffectedRows, Other.
			return record.argValues[0];
		}
		// Destination
		if (fieldName.equals("Destination")) {
			// A stored null destination, which the source-and-destination filter accepts, is
			// reported as the connection's destination.
			if (record.argValues[1] == null) {
				return ReplicationHelper.getDestination(connectionInfo);
			}
			return record.argValues[1];
		}
		// Query
		if (fieldName.equals("Query")) {
			return record.argValues[2];
		}
		// LastModTime
		if (fieldName.equals("LastModTime")) {
			return record.argValues[3];
		}
		// LastRunTime
		if (fieldName.equals("LastRunTime")) {
			return record.argValues[4];
		}
		// Status
		if (fieldName.equals("Status")) {
			return record.argValues[5];
		}
		// Info
		if (fieldName.equals("Info")) {
			return record.argValues[6];
		}
		// AffectedRows
		if (fieldName.equals("AffectedRows")) {
			return record.argValues[7];
		}
		// Other
		if (fieldName.equals("Other")) {
			return record.argValues[8];
		}
		// Names are compared case-sensitively, so any other spelling, including a lowercase one,
		// ends here.
		throw new Exception("Unknown status table field.");
	}

	// ////////////////////////////////////////////////////////////////////////////
	// PRIVATE SECTION
	/**
	 * Serializes the eval state into a string.
	 */
	static String serializeState(EvalState state) throws Exception {
		// Set the filters to default value
		EvalState copy = (EvalState) state.clone();
		// Clearing the filters on a clone keeps the caller's state unchanged and lets states that
		// differ only in filters map to the same Query text.
		copy.setFilters(new ExpressionList<NamedConnection>());
		// Serialize
		byte[] content = ReplicationHelper.serialize(copy);
		// This encoded string is the value matched against the Query column.
		return ReplicationHelper.encode(content);
	}
}
