/*
 * Maps a five-column replication status table (TableName, LastModTime, LastRunTime, Status, Info)
 * onto status records. A prototype instance acts as a factory through create, which returns a new
 * instance bound to a connection, metadata context, table name and logger. initialize makes sure
 * the table exists, serializeQuery reads the row for the table being replicated, and getField
 * answers both stored columns and fields derived from the connection and query state.
 */
package ObroVo;

import java.sql.Types;

class ReplicationStatusTable extends Evaluator {
   /**
    * Column order here fixes the indexes getField reads from argValues: 1 LastModTime, 2
    * LastRunTime, 3 Status, 4 Info.
    */
   private static ColumnMetadata[] columns = new ColumnMetadata[]{new ColumnMetadata(1, "", "", "", "", "TableName", null, Types.VARCHAR, 250, -1, -1, false, false, false, true, true, false, false, null, null, null), new ColumnMetadata(2, "", "", "", "", "LastModTime", null, Types.TIMESTAMP, 20, -1, -1, false, false, false, true, true, false, false, null, null, null), new ColumnMetadata(3, "", "", "", "", "LastRunTime", null, Types.TIMESTAMP, 20, -1, -1, false, false, false, true, true, false, false, null, null, null), new ColumnMetadata(4, "", "", "", "", "Status", null, Types.VARCHAR, 1, -1, -1, false, false, false, true, true, false, false, null, null, null), new ColumnMetadata(5, "", "", "", "", "Info", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null)};
   private CoreConnection connection;
   private MetadataConnection context;
   private TableName tableRef;
   private ConnectionLogger schema;

   @Override
   public boolean isActive() {
      return StatusTableRegistry.getCurrent() instanceof ReplicationStatusTable;
   }

   @Override
   public boolean matchColumns(ColumnMetadata[] candidate) {
      return matchColumns(columns, candidate);
   }

   /**
    * Fields of the instance create is called on are not used; all state goes to the new instance.
    */
   @Override
   public Evaluator create(CoreConnection connection, MetadataConnection context, TableName tableRef, ConnectionLogger schema) {
      ReplicationStatusTable table = new ReplicationStatusTable();
      table.connection = connection;
      table.context = context;
      table.tableRef = tableRef;
      table.schema = schema;
      return table;
   }

   @Override
   public void initialize() throws Exception {
      StatusTableSetup.ensureTable(this.context, this.tableRef, false);
   }

   @Override
   public FunctionCall serializeQuery(EvalState state, String source, String destination) throws Exception {
      // The table name is passed as parameter @p1 rather than spliced into the SQL; at most the
      // row returned by runQuery is used, and null means no status exists yet for this table.
      String sql = StringUtils.format("SELECT {0} FROM {1} WHERE TableName = @p1", new String[]{selectList(columns), this.tableRef.getFullName()});
      EmptyList parameters = new EmptyList();
      parameters.add(new ValueFormatter2("@p1", Types.VARCHAR, state.getTable().getName()));
      Object[] row = runQuery(this.context, sql, parameters);
      if(row != null) {
         FunctionCall record = new FunctionCall(columns, row);
         // The record keeps its evaluator and state so that getField can later resolve derived
         // fields such as Query and _id.
         record.setEvaluator(this);
         record.setEvalContext(state);
         return record;
      } else {
         return null;
      }
   }

   @Override
   public Object getField(String field, FunctionCall record) throws Exception {
      // _id, ReplicateId, Source, Destination and Query are computed on each call instead of read
      // from the row; TableName is not exposed here.
      if(field.equals("_id")) {
         String source = ReplicationHelper.getSource(this.connection);
         String destination = ReplicationHelper.getDestination(this.connection);
         return ReplicationHelper.buildId(ReplicationHelper.getReplicateId(record.getEvalContext()), source, destination);
      } else if(field.equals("ReplicateId")) {
         return ReplicationHelper.getReplicateId(record.getEvalContext());
      } else if(field.equals("Source")) {
         return ReplicationHelper.getSource(this.connection);
      } else if(field.equals("Destination")) {
         return ReplicationHelper.getDestination(this.connection);
      } else if(field.equals("Query")) {
         return buildQueryString(record.getEvalContext());
      } else if(field.equals("LastModTime")) {
         return record.argValues[1];
      } else if(field.equals("LastRunTime")) {
         return record.argValues[2];
      } else if(field.equals("Status")) {
         return record.argValues[3];
      } else if(field.equals("Info")) {
         return record.argValues[4];
      } else if(field.equals("AffectedRows")) {
         // Info is cast to String, so the fifth column must hold text or null.
         return parseAffectedRows((String)record.argValues[4]);
      } else if(field.equals("Other")) {
         return null;
      } else {
         throw new Exception("Unknown status table field.");
      }
   }

   /**
    * Takes the integer after "Records affected: " in Info: "Records affected: 42" gives 42; null
    * text or a missing prefix gives 0, which is also the fallback passed to parseInt.
    */
   private static int parseAffectedRows(String info) throws Exception {
      int count = 0;
      if(info != null) {
         String prefix = "Records affected: ";
         int index = info.indexOf(prefix);
         if(index > -1) {
            count = StringUtils.parseInt(info.substring(index + prefix.length()), 0);
         }
      }

      return count;
   }

   private static String buildQueryString(EvalState state) throws Exception {
      // Filters are cleared on a clone so the caller's state keeps its own filters; the SQL
      // describes the query without them.
      EvalState copy = (EvalState)state.clone();
      copy.setFilters(new ExpressionList<NamedConnection>());
      return ReplicationHelper.toSql(ReplicationHelper.toStatement(copy));
   }
}
