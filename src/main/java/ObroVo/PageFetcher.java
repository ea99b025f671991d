/*
 * Fetches result pages in parallel over a fixed ring of PageSlot objects. Next-page tokens come
 * from each row's 'rows@next' value, from addPageToken, and once from a stored token list. They
 * queue in pendingTokens; the PagePump thread moves each into inFlightTokens and starts an
 * operation for it in the slot numbered by pageCounter. The consumer walks the same ring with
 * nextSlotIndex: hasMorePages advances and waits for that slot to start, and fetchPage reads its
 * rows, then frees its token and permit. A fair semaphore caps running operations at maxThreads,
 * and close sets closing so the pump and the waiting loops stop.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

class PageFetcher extends PagedResultReader {
   /**
    * Monitor guarding pendingTokens and inFlightTokens; enqueuing notifies it so the pump wakes.
    */
   protected Object lock;
   /**
    * Both the slot count and the permit count; forced to 1 when the connection uses an HTTP test
    * file, otherwise the MaxThreads setting with a default of 5.
    */
   protected int maxThreads;
   private PageSlot[] slots;
   /**
    * Set by close or by a pump failure; it ends the pump, the wait in hasMorePages and any further
    * token intake.
    */
   private boolean closing;
   private boolean closed;
   /**
    * Consumer position in the ring, taken modulo the slot count; only hasMorePages advances it, so
    * fetchPage and getNextPageToken read the slot it last chose.
    */
   private AtomicInteger nextSlotIndex;
   /**
    * Pump position, incremented before use. With 5 slots the first queued token goes to slot 1,
    * which is where hasMorePages moves the consumer after the first page, started directly in slot
    * 0.
    */
   private AtomicInteger pageCounter;
   private Semaphore permits;
   /**
    * Tokens whose fetch has been dequeued but whose page has not yet been read; together with
    * pendingTokens it tells hasMorePages whether work remains.
    */
   protected LinkedList<String> inFlightTokens;
   /**
    * Most recent token accepted, so a token that arrives twice in a row is queued once.
    */
   private String lastToken;
   /**
    * How long fetchPage waits for an already-read slot to restart; the connection timeout, or 30
    * when that is zero or negative.
    */
   private int timeoutSeconds;
   private Thread pumpThread;
   /**
    * Makes loadTokenList read the stored token list at most once.
    */
   private boolean tokenListLoaded;

   public PageFetcher(OperationEngine engine, CoreConnection connection, OperationContext context, Hashtable parameters, ConnectionSession session, ProtocolRequest request, Object source, int flags) throws ConnectorException2 {
      super(engine, connection, context, parameters, session, request, source, flags);
      this.lock = new Object();
      this.closed = false;
      this.permits = null;
      this.lastToken = null;
      this.pumpThread = null;
      this.nextSlotIndex = new AtomicInteger(0);
      this.pageCounter = new AtomicInteger(0);
      if(ConnectionHelper.usesHttpTestFile((MetadataSource)connection)) {
         this.maxThreads = 1;
      } else {
         this.maxThreads = connection.getInt("MaxThreads", 5);
      }

      this.slots = new PageSlot[this.maxThreads];
      int timeout = connection.getTimeout();
      this.timeoutSeconds = timeout > 0?timeout:30;
      this.inFlightTokens = new LinkedList();
      this.permits = new Semaphore(this.maxThreads, true);

      // Each slot records its own ring index and refers back to this reader as its owner.
      for(int i1 = 0; i1 < this.maxThreads; ++i1) {
         this.slots[i1] = new PageSlot(this);
         this.slots[i1].index = i1;
      }

      // The pump runs as a daemon and waits on lock for queued tokens.
      if(this.pumpThread == null) {
         this.pumpThread = new PagePump();
         this.pumpThread.setDaemon(true);
         this.pumpThread.start();
      }

   }

   @Override
   protected List<DataRow> fetchPage() throws Exception {
      List page = null;
      int fetchSlot = this.nextSlotIndex.get() % this.slots.length;
      PageSlot fetchSlot1 = this.slots[fetchSlot];
      synchronized(fetchSlot1) {
         if(fetchSlot1.state == 0) {
            // The permit taken here, or by the pump in fetchNextPage, is given back in the finally
            // below once the page is read; if the start fails it is returned at once.
            this.permits.acquire(1);
            try {
               fetchSlot1.nextToken = null;
               fetchSlot1.startTime = System.currentTimeMillis();
               OperationHandle handle = this.engine.startOperation(this.source, this.target, this.context, this.parameters, fetchSlot1);
               fetchSlot1.runner = new OperationTask(this.connection, handle);
               fetchSlot1.runner.begin();
               fetchSlot1.fetchHandle = handle;
               fetchSlot1.state = 1;
            } catch (Exception e) {
               this.permits.release(1);
               throw e;
            }
         } else if(fetchSlot1.state == 2) {
            long deadline = (long)(this.timeoutSeconds * 1000) + System.currentTimeMillis();

            while(fetchSlot1.state == 2 && System.currentTimeMillis() < deadline) {
               Monitors.waitOn(fetchSlot1, 20);
            }

            if(fetchSlot1.state == 2) {
               return null;
            }
         }

         try {
            // Rows read from the slot's runner become the page; loadTokenList then queues any
            // stored token list the first time one is available.
            fetchSlot1.rows = this.readRows(fetchSlot1.runner);
            page = fetchSlot1.rows;
            this.loadTokenList();
         } catch (ConnectorException2 e) {
            if(!StringUtils.isCausedBy(e, KeyNotFoundException.class) || this.connection.getBoolean("ThrowsKeyNotFound", false)) {
               throw e;
            }

            fetchSlot1.state = 2;
            this.pendingError = e;
            page = new ArrayList();
         } finally {
            if(!StringUtils.isNullOrEmpty(fetchSlot1.pageToken)) {
               this.releaseToken(fetchSlot1.pageToken);
            }

            fetchSlot1.state = 2;
            this.permits.release(1);
         }

         // Counting and logging happen before rows is cleared, since both read slot.rows.
         this.finishPage(fetchSlot1);
         fetchSlot1.rows = null;
      }
      return page;
   }

   @Override
   public String getNextPageToken() throws Exception {
      int fetchSlot = this.nextSlotIndex.get() % this.slots.length;
      return this.slots[fetchSlot].nextToken;
   }

   @Override
   public boolean hasMorePages() throws Exception {
      synchronized(this.lock) {
         if(this.pendingTokens.isEmpty() && this.inFlightTokens.isEmpty()) {
            return false;
         }
      }

      // Advancing before the wait means that after the first page (slot 0) the next call targets
      // slot 1.
      int i = this.nextSlotIndex.incrementAndGet() % this.slots.length;
      PageSlot fetchSlot = this.slots[i];

      while(fetchSlot.state != 1) {
         if(this.closing) {
            return false;
         }

         synchronized(fetchSlot) {
            Monitors.waitOn(fetchSlot, 20);
         }
      }

      this.currentRows = null;
      return true;
   }

   @Override
   public void close() throws Exception {
      if(this.closed) {
         return;
      }

      this.closing = true;
      synchronized(this.lock) {
         try {
            for(int i = 0; i < this.slots.length; ++i) {
               if(this.slots[i].state == 1) {
                  try {
                     this.slots[i].fetchHandle.cancel();
                  } catch (Exception ignored) {
                  }
               }
            }

            ParallelPageIterator.removeIterator(this.connection, this.request == null ? "" : this.request.getId());
            this.closeResultSet();
            super.close();
         } finally {
            this.closed = true;
         }

      }
   }

   @Override
   public void addPageToken(String token) {
      if(this.closing) {
         return;
      }

      if(StringUtils.isNullOrEmpty(token)) {
         return;
      }

      if(!StringUtils.isNullOrEmpty(this.lastToken) && this.lastToken.equals(token)) {
         return;
      }

      this.enqueueToken(token);
      this.lastToken = token;
   }

   /**
    * Builds arguments for the sys_resultset_close.rsd script: 'pagetoken' lists the tokens of
    * slots still running and 'iteratorid' the active iterator keys, each added only when present.
    * The script runs only if the engine finds it, with the source's statestore set on its context.
    */
   private void closeResultSet() throws ConnectorException2 {
      List pageTokens = null;

      for(int i = 0; i < this.slots.length; ++i) {
         if(this.slots[i].state == 1) {
            if(pageTokens == null) {
               pageTokens = new ArrayList();
            }

            pageTokens.add(this.slots[i].pageToken);
         }
      }

      Hashtable arguments = new Hashtable();
      if(pageTokens != null) {
         arguments.put("pagetoken", pageTokens);
      }

      ArrayList iteratorIds = ParallelPageIterator.getActiveIteratorKeys(this.connection);
      if(iteratorIds != null) {
         arguments.put("iteratorid", iteratorIds);
      }

      OperationCall call = new OperationCall((String)null, this.context, (String)null, 0, "sys_resultset_close.rsd", -1, CallType.CALL_OPERATION, arguments);
      OperationRunner runner = this.engine.getOperationRunner();
      ScriptDefinition script = runner.findScript(call.getScriptName());
      if(script != null) {
         OperationContext closeContext = runner.createContext(call, (OperationContext)null);
         closeContext.setAttribute("statestore", this.source.get("statestore"));
         runner.run(closeContext, script);
      }

   }

   protected void enqueueToken(String token) {
      synchronized(this.lock) {
         this.pendingTokens.add(token);
         Monitors.wakeAll(this.lock);
      }
   }

   /**
    * Adds all tokens under one hold of the lock and wakes the pump once.
    */
   protected void enqueueTokens(String[] tokens) {
      synchronized(this.lock) {
         for(String token : tokens) {
            this.pendingTokens.add(token);
         }

         Monitors.wakeAll(this.lock);
      }
   }

   protected void loadTokenList() throws ConnectorException2 {
      // The flag is set before reading, so a missing 'tokenlist' entry is not looked up again;
      // without a statestore nothing is marked and the next call checks again.
      if(!this.tokenListLoaded && this.source.get("statestore") != null) {
         this.tokenListLoaded = true;
         TokenList tokenList = (TokenList)((KeyedStore)this.source.get("statestore")).get("tokenlist");
         if(tokenList != null) {
            this.enqueueTokens(tokenList.getTokens());
         }
      }

   }

   /**
    * Called for every row through PageSlot.onRow. Single-row and metadata queries never page. A
    * non-empty 'rows@next' value is queued unless closing is set or it matches the last accepted
    * token or this slot's token, so a value repeated on every row of a page is queued once.
    */
   protected void readNextToken(PageSlot slot, FetchQuery row) throws ConnectorException2 {
      if(QueryModeFlags.isSingleRow(this.queryMode)) {
         return;
      }

      if(QueryModeFlags.isMetadataMode(this.queryMode)) {
         return;
      }

      String next = row.getValue("rows@next", false);
      if(!StringUtils.isNullOrEmpty(next) && !this.closing) {
         if(!StringUtils.isNullOrEmpty(this.lastToken) && this.lastToken.equals(next)) {
            return;
         }

         if(slot.nextToken != null && slot.nextToken.equals(next)) {
            return;
         }

         slot.nextToken = next;
         this.lastToken = next;
         this.enqueueToken(next);
      }

   }

   private void releaseToken(String token) {
      synchronized(this.lock) {
         this.inFlightTokens.remove(token);
      }
   }

   /**
    * Moves the oldest pending token to inFlightTokens and returns it, or returns null on an empty
    * queue, which fetchNextPage ignores.
    */
   private String dequeueToken() {
      String token = null;
      synchronized(this.lock) {
         if(this.pendingTokens.size() > 0) {
            token = this.pendingTokens.removeFirst();
            this.inFlightTokens.add(token);
         }

         return token;
      }
   }

   /**
    * Starts the fetch for one token in the slot chosen by pageCounter modulo the slot count.
    * Locking on slots serialises starts, and the permit is taken before the wait, so at most
    * maxThreads operations run. The copied parameters carry the token as 'rows@next'. pageToken
    * records it so fetchPage can release it from inFlightTokens. Any failure is reported and
    * rethrown, which ends the pump.
    */
   private void fetchNextPage(String token) throws ConnectorException2 {
      if(StringUtils.isNullOrEmpty(token)) {
         return;
      }

      try {
         synchronized(this.slots) {
            int pageNumber = this.pageCounter.incrementAndGet();
            int i = pageNumber % this.slots.length;
            PageSlot fetchSlot = this.slots[i];
            this.permits.acquire(1);

            // wait until the slot's previous fetch has been consumed
            while(fetchSlot.state == 1) {
               synchronized(fetchSlot) {
                  Monitors.waitOn(fetchSlot, 20);
               }
            }

            synchronized(fetchSlot) {
               this.lastFetchTime = System.currentTimeMillis();
               Hashtable params = this.copyParameters(this.parameters);
               params.put("rows@next", token);
               fetchSlot.nextToken = null;
               fetchSlot.pageToken = token;
               fetchSlot.startTime = System.currentTimeMillis();
               OperationHandle handle = this.engine.startOperation(this.source, this.target, this.context, params, fetchSlot);
               fetchSlot.runner = new OperationTask(this.connection, handle);
               fetchSlot.runner.begin();
               fetchSlot.fetchHandle = handle;
               fetchSlot.state = 1;
            }
         }

      } catch (Exception e) {
         logError(e);
         throw new ConnectorException2("", ExceptionUtil.getMessage(e), e);
      }
   }

   private void logError(Exception e) {
      this.connection.reportError(e, 0);
   }

   /**
    * Adds the page size to rowCount except on a last page (no nextToken) while a row limit is set;
    * the page is logged either way, so 10 rows with a next token add 10.
    */
   private void finishPage(PageSlot slot) {
      if(StringUtils.isNullOrEmpty(slot.nextToken) && this.rowLimit > 0L) {
         logPage(this.connection, slot);
      } else {
         this.rowCount += slot.rows == null?0:slot.rows.size();
         logPage(this.connection, slot);
      }

   }

   /**
    * Logs the row count, the time from startTime to endTime (stamped when the operation reports
    * done) and, when present, an abbreviated next token.
    */
   private static void logPage(CoreConnection connection, PageSlot slot) {
      int count = slot.rows == null?0:slot.rows.size();
      StringBuilder builder = new StringBuilder();
      builder.append(Messages.format("Page successful: {0} results ({1} ms)", new Object[]{Integer.valueOf(count), Long.valueOf(slot.endTime - slot.startTime)}));
      if(slot.nextToken != null) {
         builder.append(" ").append(Messages.format("NextPage: [{0}]", new Object[]{StringUtils.abbreviate(slot.nextToken)}));
      }

      connection.logEvent(2, LogCategory.PAGING, builder.toString());
   }

   /**
    * Per-page state shared by the pump, the consumer and the running operation, which gets the
    * slot as its listener: onRow feeds next-page tokens and onStatus stamps endTime.
    */
   class PageSlot implements RowListener, StatusListener {
      // 0 = idle, 1 = fetch started, 2 = page consumed
      public int state = 0;
      public OperationHandle fetchHandle = null;
      public OperationTask runner = null;
      public List<DataRow> rows;
      public String nextToken;
      public String pageToken;
      public int index;
      public long startTime;
      public long endTime;
      private PageFetcher owner;

      public PageSlot(PageFetcher owner) {
         this.rows = new ArrayList();
         this.nextToken = null;
         this.pageToken = null;
         this.index = 0;
         this.startTime = 0L;
         this.endTime = 0L;
         this.owner = owner;
      }

      @Override
      public void onRow(RowSource source, FetchQuery row) throws ConnectorException2 {
         this.owner.readNextToken(this, row);
      }

      @Override
      public void onStatus(int status, String message) {
         if(status == OperationHandle.STATUS_DONE) {
            this.endTime = System.currentTimeMillis();
         }

      }
   }

   // Starts a fetch for every queued page token until the reader is closed.
   class PagePump extends Thread {
      @Override
      public void run() {
         while(true) {
            try {
               while(true) {
                  synchronized(PageFetcher.this.lock) {
                     // Waits in 200 ms steps until a token is queued or closing is set.
                     while(!PageFetcher.this.closing && PageFetcher.this.pendingTokens.isEmpty()) {
                        Monitors.waitOn(PageFetcher.this.lock, 200);
                     }
                  }

                  if(PageFetcher.this.closing) {
                     return;
                  }

                  PageFetcher.this.fetchNextPage(PageFetcher.this.dequeueToken());
               }
            } catch (Exception e) {
               PageFetcher.this.closing = true;
               PageFetcher.this.logError(e);
            }
         }
      }
   }
}
