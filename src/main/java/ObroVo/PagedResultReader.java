package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads the rows of a query page by page through an operation engine: the first page is read with
 * the given parameters, each further one with its page token as "rows@next". A page's last row
 * names the next token; tokens wait in pendingTokens until their page is read. The target is the
 * table of the request's query, the source the objects the operation runs with (connection,
 * statestore ...), the flags the query mode. A subclass may read pages in parallel.
 */
abstract class PagedResultReader {
   protected OperationEngine engine;
   protected CoreConnection connection;
   protected OperationContext context;
   protected Hashtable parameters;
   protected ConnectionSession session;
   protected ProtocolRequest request;
   protected Hashtable source;
   protected String target;
   protected int queryMode;
   protected LinkedList<String> pendingTokens = new LinkedList<String>();
   protected List<DataRow> currentRows;
   protected Exception pendingError;
   protected long lastFetchTime;
   protected long rowLimit;
   protected long rowCount;
   private String nextToken;
   private boolean started;

   protected PagedResultReader(OperationEngine engine, CoreConnection connection, OperationContext context, Hashtable parameters, ConnectionSession session, ProtocolRequest request, Object source, int flags) throws ConnectorException2 {
      this.engine = engine;
      this.connection = connection;
      this.context = context;
      this.parameters = parameters == null ? new Hashtable() : parameters;
      this.session = session;
      this.request = request;
      this.source = source instanceof Hashtable ? (Hashtable)source : new Hashtable();
      this.queryMode = flags;
      this.target = request != null && request.getConnection() != null ? request.getConnection().getTableName() : null;
      this.rowLimit = connection.getInt("MaxRows", -1);
   }

   /**
    * Reads the page of the next pending token (the first page when none was read yet); null when
    * there is no page left.
    */
   protected List<DataRow> fetchPage() throws Exception {
      Hashtable params = this.parameters;
      if(this.started) {
         if(this.pendingTokens.isEmpty()) {
            return null;
         }
         params = this.copyParameters(this.parameters);
         params.put("rows@next", this.pendingTokens.removeFirst());
      }

      this.started = true;
      this.lastFetchTime = System.currentTimeMillis();
      OperationTask task = new OperationTask(this.connection, this.engine.startOperation(this.source, this.target, this.context, params, null));
      this.currentRows = this.readRows(task);
      this.rowCount += this.currentRows.size();
      this.nextToken = null;
      if(!this.currentRows.isEmpty()) {
         this.addPageToken(this.currentRows.get(this.currentRows.size() - 1).getValue("rows@next"));
      }
      return this.currentRows;
   }

   public String getNextPageToken() throws Exception {
      return this.nextToken;
   }

   /**
    * True while a page is left to read and the row limit (when there is one) is not reached.
    */
   public boolean hasMorePages() throws Exception {
      if(this.rowLimit > 0L && this.rowCount >= this.rowLimit) {
         return false;
      }
      return !this.started || !this.pendingTokens.isEmpty();
   }

   public void addPageToken(String token) {
      if(!StringUtils.isNullOrEmpty(token) && !token.equals(this.nextToken) && !this.pendingTokens.contains(token)) {
         this.pendingTokens.add(token);
         this.nextToken = token;
      }
   }

   public void close() throws Exception {
      this.pendingTokens.clear();
      this.currentRows = null;
      if(this.pendingError != null) {
         this.connection.logEvent(2, LogCategory.PAGING, StringUtils.getMessage(this.pendingError));
      }
   }

   /**
    * Waits for the run of the task and gives its rows, each value with its column name.
    */
   protected List<DataRow> readRows(OperationTask task) throws ConnectorException2 {
      List<ConnectionProperties2> rows = task.getRows();
      List<DataRow> result = new ArrayList<DataRow>(rows.size());
      for(ConnectionProperties2 row : rows) {
         String[] names = row.getNames();
         DataRow dataRow = new DataRow(names.length);
         for(String name : names) {
            dataRow.putValue(new FieldValue(row.getProperty(name), null, name));
         }
         result.add(dataRow);
      }
      return result;
   }

   protected Hashtable copyParameters(Hashtable parameters) {
      return parameters == null ? new Hashtable() : new Hashtable(parameters);
   }
}
