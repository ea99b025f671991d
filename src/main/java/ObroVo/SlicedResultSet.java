/*
 * Runs a list of queries as a chain of slices and exposes their combined rows as one forward-only
 * cursor. The constructor packs the queries into ResultSlice objects, each holding at most
 * maxSlices queries and linked through next. move(-1) fills the first slice, and next reads its
 * buffered rows; when they run out, the slice is cleared and the following one is filled, so only
 * one slice's rows are held at a time. A slice runs its queries either one after another or each
 * on its own thread, gathered through SliceWorkQueue. A RowCollector shared by all slices builds
 * the rows, optionally grouping them by a key detected from currency-flagged columns in the first
 * slice.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class SlicedResultSet implements ColumnAlterSpec
{
  /**
   * Head of the slice chain, and the slice whose column metadata getColumns reports.
   */
  private ResultSlice firstSlice;
  /**
   * Slice the cursor is reading; null until move(-1).
   */
  private ResultSlice currentSlice;
  private int rowCounter = 1;
  /**
   * Filled on the first getColumns call; getColumnCount reports 0 until then.
   */
  private ColumnMetadata[] columnCache;
  private RowCollector rowCollector;
  
  static class ResultSlice
  {
    /**
     * Queries this slice runs, capped by maxSlices in addQuery.
     */
    private List<QueryExpressionNode> queries = new ArrayList<>();
    /**
     * Rows buffered from all of this slice's queries; cleared when the cursor leaves the slice.
     */
    private List<ResultRow> rows = new ArrayList<>();
    /**
     * Set when a filling pass produced no rows, so later passes are skipped.
     */
    private boolean sliceDone = false;
    /**
     * One entry per column, with 1 marking a currency column used as grouping key; null means rows
     * are not grouped.
     */
    private int[] groupKeyIndexes = null;
    private boolean needsKeyDetection = false;
    private int rowIndex = -1;
    private DataAccessProvider settings;
    private MetadataConnection queryRunner;
    private int fetchSize;
    private NodeFactory context;
    private ColumnMetadata[] columns;
    private ResultSlice next;
    private boolean isRoot;
    private boolean throwsKeyNotFound;
    private boolean asyncSlicing;
    /**
     * Maximum queries per slice; replaced by the options' limit, and a value of zero or less lifts
     * the cap.
     */
    private int maxSlices = 10;
    
    /**
     * Opens one query on its own thread and then hands itself to the queue given by setQueue,
     * which must be set before run. The task carries either the opened result or the caught
     * exception.
     */
    class SliceTask implements Runnable
    {
      private int index;
      private QueryExpressionNode query;
      private ColumnAlterSpec result = null;
      private Exception error = null;
      private SlicedResultSet.ResultSlice owner;
      private SlicedResultSet.ResultSlice.SliceWorkQueue queue;
      
      public SliceTask(int index, QueryExpressionNode query, SlicedResultSet.ResultSlice owner)
      {
        this.index = index;
        this.query = query;
        this.owner = owner;
      }
      
      @Override
      public void run()
      {
        try
        {
          this.result = owner.openQuery(query, index);
        }
        catch(Exception e)
        {
          error = e;
        }
        
        // Offered whether or not the query failed, so take receives one completion for each
        // submitted task.
        queue.offer(this);
      }
      
      public Exception getError()
      {
        return error;
      }
      
      public QueryExpressionNode getQuery()
      {
        return query;
      }
      
      public ColumnAlterSpec getResult()
      {
        return result;
      }
      
      public void setQueue(SlicedResultSet.ResultSlice.SliceWorkQueue queue)
      {
        this.queue = queue;
      }    
    }
    
    /**
     * Counts started tasks and buffers finished ones under one lock. The consumer can therefore
     * take one finished task per started task, and it gets null once none are left.
     */
    static class SliceWorkQueue
    {
      private Object lock = new Object();
      private int pending = 0;
      private Queue<SlicedResultSet.ResultSlice.SliceTask> completed = new LinkedList<>();
      
      private SliceWorkQueue()
      {
      }
      
      private static void waitFor(Object o, int seconds) throws InterruptedException
      {
        // Waits for seconds times sliceTimeoutMillis milliseconds; with the defaults that is one
        // second per wait, after which take checks the completed queue again.
        o.wait(seconds * SlicedResultSet.sliceTimeoutMillis);
      }
      
      private static void notifyWaiter(Object o)
      {
        o.notify();
      }
      
      /**
       * The pending count is raised before the thread starts, so take cannot see zero pending
       * while this task is still running.
       */
      public void submit(SlicedResultSet.ResultSlice.SliceTask t) throws InterruptedException
      {
        t.setQueue(this);
        Thread thread = new Thread(t);
        
        synchronized(lock)
        {
          ++pending;
        }
        
        thread.start();        
      }
      
      public SlicedResultSet.ResultSlice.SliceTask take() throws Exception
      {
        synchronized(lock)
        {
          // Null here tells runParallel that every submitted task has been taken.
          if(pending <= 0)
          {
            // no thread to wait      
            return null;
          }
                   
          try
          {
            // The loop waits again after a timeout or spurious wakeup that returns before a task
            // has arrived.
            while(completed.size() == 0)
            {
              waitFor(lock, 1);
            }

            return completed.poll();
          }
          finally
          {
            // Every take call that passed the pending check lowers the count by one, even if the
            // wait was interrupted.
            --pending;
          }          
        }      
      }
    
      public void offer(SlicedResultSet.ResultSlice.SliceTask t)
      {
        synchronized(lock)
        {
          completed.add(t);
          // Wakes a thread blocked in take.
          notifyWaiter(lock);
        }
      }
    }
    
    public ResultSlice(MetadataConnection queryRunner, DataAccessProvider settings, int fetchSize, NodeFactory context, boolean isRoot, boolean needsKeyDetection)
    {
      this.settings = settings;
      this.queryRunner = queryRunner;
      this.fetchSize = fetchSize;
      this.context = context;
      this.isRoot = isRoot;
      this.needsKeyDetection = needsKeyDetection;
      
      // Without options, asynchronous slicing stays off and the default cap of 10 queries per
      // slice remains.
      final QueryOptions options = this.settings.getOptions();
      if(options != null)
      {
        asyncSlicing = options.isLazy();
        final int limit = options.getLimit();
        this.maxSlices = limit;
      }
      
      // Missing keys are swallowed in openQuery unless this client setting is true; it defaults to
      // false.
      throwsKeyNotFound = this.settings.getClientConfig().getBoolean("ThrowsKeyNotFound", false);
      next = null;
    }
    
    /**
     * Marks the currency columns of the result as grouping key, then keeps grouping only if they
     * match the count of currency columns found in the queried tables. Example: selecting one
     * currency column from a table that has two sets groupKeyIndexes to null, so the rows are
     * united without grouping. This runs once per chain, since needsKeyDetection is cleared at the
     * end and only the first slice starts with it set.
     */
    private void computeGroupKeys(QueryExpressionNode query)  throws Exception
    {
      // only the first slice detects the grouping key
      if(!needsKeyDetection)
        return;
      
      groupKeyIndexes = new int[columns.length];
      int currencyColumnsCount = 0;

      for(int i = 0; i < columns.length; ++i)
      {
        if(columns[i].isCurrency())
        {
          groupKeyIndexes[i] = 1;
          ++currencyColumnsCount;
        }
      }
      
      if(currencyColumnsCount > 0)
      {
        int allCurrencyColumns = 0;                
        TableName c = query.getTable();
        ClientConfig properties = this.settings.getClientConfig();
        
        // Follows the join chain, but only tables without a join contribute their column metadata;
        // for A join B, only B is counted.
        while(c != null)
        {
          if(!c.hasJoin())
          {
            ColumnMetadata[] columns = properties.getColumns(c.getCatalog(), c.getSchema(), c.getName());
            
            for(ColumnMetadata column : columns)
            {
              if(column.isCurrency())
              {
                ++allCurrencyColumns;            
              }          
            }          
          }
          
          c = c.hasJoin() ?  c.getJoin().getTable() : null;
        }        
        
        // if the selected key columns differ from those of the queried tables, the slices are fully united
        if(currencyColumnsCount != allCurrencyColumns)
          groupKeyIndexes = null;                             
      }
      else
      {
        groupKeyIndexes = null;        
      }
        
      needsKeyDetection = false;        
    }
    
    /**
     * The root result set runs through settings.executeQuery. Other slices use executeNode when
     * pushdown is on, or otherwise queryRunner through executePushedQuery. Returns null when a
     * key-not-found failure is swallowed.
     */
    private ColumnAlterSpec openQuery(QueryExpressionNode query, int pushedQueryCount) throws Exception
    {
      ColumnAlterSpec localRowSource = null;
      QueryExpression queryExpr = new QueryExpression(query);
      final QueryContext queryContext = settings.createContext(context.getSession().getContext(), queryExpr, null, context.getSession().getConfig());
      
      try
      {
        if(isRoot)
        {
          localRowSource = settings.executeQuery(queryContext, queryContext.getParameters(), fetchSize);
        }
        else
        {
          if(SlicedResultSet.pushdownEnabled)
          {
             localRowSource = settings.executeNode(queryContext, fetchSize, false);
          }
          else
          {
            localRowSource = executePushedQuery(queryContext, pushedQueryCount++);            
          }
        }
        
        
      }
      catch(ConnectorException2 e)
      {
        // a missing key yields no rows unless ThrowsKeyNotFound is set
        if(!(StringUtils.isCausedBy(e, KeyNotFoundException.class) && !throwsKeyNotFound))
        {
          throw e;
        }
      }  
      
      return localRowSource;
    }
    
    /**
     * On the first result this slice sees, it reads the column metadata and runs key detection,
     * then appends one row per source row. The source is closed even if collecting throws.
     */
    private void collectRows(QueryExpressionNode query, ColumnAlterSpec localRowSource, RowCollector rowCollector) throws Exception
    {
      try
      {        
        // in case there is no grouping key, don't group         
        if(columns == null)
        {
          columns = localRowSource.getColumns();
          computeGroupKeys(query);        
        
          if(ExecModel.tracing)
          {
            if(groupKeyIndexes != null)
            {
              StringBuilder grpIdx = new StringBuilder();
              
              for(int i = 0; i < columns.length; ++i)
              {
                if(columns[i].isCurrency())
                {
                  if(grpIdx.length() > 0)
                    grpIdx.append("|");
                
                  grpIdx.append(columns[i].getColumnName());              
                }
              }
          
              System.out.println("*** Sliced result set will be grouped by key value: " + grpIdx + " ***");
            }
            else
            {
              System.out.println("*** Sliced result set will be fully united [unknown key value to group by] ***");          
            }
          }        
        }
        
        while(localRowSource.next())
        {
          ResultRow row;
          if(groupKeyIndexes != null)
          {
            // A null from collectGrouped adds no row for this source row.
            row = rowCollector.collectGrouped(localRowSource, groupKeyIndexes);
            
            if(row == null)
              continue;
          }
          else
          {
            row = rowCollector.collect(localRowSource);
          }
          
          rows.add(row);          
        }
      }    
      finally
      {
        localRowSource.close();        
      }
    }
    
    /**
     * Queries run in list order, and each result is drained before the next query opens.
     */
    private void runSequential(RowCollector rowCollector) throws Exception
    {
      for(int queryIdx = 0; queryIdx < queries.size(); ++queryIdx)
      {
        QueryExpressionNode query = queries.get(queryIdx);
        ColumnAlterSpec localRowSource = openQuery(query, queryIdx);
        
        if(localRowSource != null)
        {
          collectRows(query, localRowSource, rowCollector);
        }
      }
    }

    /**
     * Starts one thread per query, then drains completions in the order they finish, so row order
     * can differ between runs. Failures from tasks or from collecting are gathered until every
     * task is taken. They are then rethrown together as one exception whose message joins the
     * individual messages with newlines.
     */
    private void runParallel(RowCollector rowCollector) throws Exception
    {
      SliceWorkQueue queue = new SliceWorkQueue();

      for(int queryIdx = 0; queryIdx < queries.size(); ++queryIdx)
      {
        queue.submit(new SliceTask(queryIdx, queries.get(queryIdx), this));
      }

      ArrayList ex = null;
      
      while(true)
      {
        try
        {
          SliceTask task = queue.take();
          
          if(task != null)
          {
            if(task.getError() != null)
            {
              throw task.getError();
            }

            ColumnAlterSpec localRowSource = task.getResult();
            if(localRowSource != null)
            {
              collectRows(task.getQuery(), localRowSource, rowCollector);
            }
          }
          else
          {
            break;
          }
        }
        catch(Exception e)
        {
          if(ex == null)
          {
            ex = new ArrayList();
          }

          ex.add(e);
        }
      }

      if(ex != null)
      {
        StringBuilder b = new StringBuilder();

        for(Object e : ex)
        {
          String msg = ((Exception)e).getMessage();
          // An exception without a message contributes its toString instead.
          b.append((msg != null) ? msg : e.toString()).append("\n");
        }

        throw new Exception(b.toString());
      }
    }
    
    /**
     * A slice is filled once: later calls do nothing while rows are held or after an empty pass.
     */
    private void sliceRows(RowCollector rowCollector) throws Exception
    {
      // sliced result set already contains some rows?
      if(rows.size() > 0 || sliceDone)
        return;
      
      if(ExecModel.tracing)
      {
        ExecModel.traceLine("*** Slicing " + (asyncSlicing ? "asynchronously" : "synchronously") + " ***");
      }        
      
      if(asyncSlicing)
      {
        runParallel(rowCollector);
      }
      else
      {
        runSequential(rowCollector);        
      }
            
      // Only an empty pass is marked done; a slice with rows can be filled again after clearRows.
      sliceDone = (rows.size() == 0);       
    }
    
    private ColumnAlterSpec executePushedQuery(QueryContext queryContext, int pushedQueryCount) throws Exception
    {
      if (ExecModel.tracing)
      {
        ExecModel.traceLine("*** Pushed query slice (" + pushedQueryCount + ") *** " + queryContext.getRequest().getConnection().getText());        
      }        

      ExecModel.traceParams(queryContext.getParameters(), "Pushed parameters: ");

      return queryRunner.executeQuery(queryContext, queryContext.getParameters(), fetchSize);        
    }    
    
    public void clearRows()
    {
      rows.clear();
    }
    
    public ResultSlice setNext(ResultSlice next)
    {
      this.next = next;
      return this.next;
    }
    
    public ResultSlice getNext()
    {
      return next;
    }
    
    public boolean addQuery(QueryExpressionNode query)
    {
      // Refuses a query once the slice holds maxSlices queries, which makes the constructor start
      // a new slice.
      if(maxSlices > 0 && queries.size() >= maxSlices)
        return false;
      
      queries.add(query);
      return true;
    }
    
    /**
     * Always returns true, even when the slice produced no rows; the cursor then moves on because
     * nextRow fails.
     */
    public boolean slice(RowCollector rowCollector) throws Exception
    {
      sliceRows(rowCollector);
      rowIndex = -1;
      return true;
    }
    
    public boolean nextRow() throws Exception
    {
      if(rowIndex + 1 < rows.size())
      {
        ++rowIndex;
        return true;
      }
      
      return false;
    }
    
    public void reset() throws Exception
    {
      clearRows();
    }
    
    public ColumnMetadata[] getColumns() throws Exception
    {
      return columns;
    }
    
    public void attachListener(Consumer listener)
    {
    }
    
    /**
     * Reads the cell at rowIndex, which points at a row after a successful nextRow.
     */
    public Object getValueAt(int column) throws Exception
    {
      if(rowIndex < rows.size())
      {
        ResultRow row = rows.get(rowIndex);
        return row.getCell(column).getValue();
      }
      
      return null;      
    }
    
    public Object getValueAt(int column, int type) throws Exception
    {
      return getValueAt(column);      
    }
    
    public int rowCount() throws Exception
    {
      return rows.size();
    }
    
    /**
     * Hands the key layout detected by the first slice down the chain, since later slices skip
     * detection.
     */
    public ResultSlice nextSlice()
    {
      if(next != null)
      {
        // the next slice groups by the same key columns
        next.groupKeyIndexes = groupKeyIndexes;
      }
      
      return next;
    }
  }  
  
  /**
   * Example: with a limit of 2 and five queries, the chain holds slices of 2, 2 and 1 queries.
   * Only the first slice is created with key detection enabled.
   */
  public SlicedResultSet(List<QueryExpressionNode> queries, MetadataConnection queryRunner, DataAccessProvider settings, int fetchSize, NodeFactory context, boolean isRoot)
  {
    this.rowCollector = new RowCollector(context.getSession());
    ResultSlice slice = new ResultSlice(queryRunner, settings, fetchSize, context, isRoot, true);    
    firstSlice = slice; 
    
    Iterator<QueryExpressionNode> it = queries.iterator();
    
    while(it.hasNext())
    {
      QueryExpressionNode query = it.next();
      
      if(!slice.addQuery(query))
      {
        slice = slice.setNext(new ResultSlice(queryRunner, settings, fetchSize, context, isRoot, false));
        slice.addQuery(query);        
      }
    }
  }
  
  @Override
  public boolean isScrollable() throws Exception
  {
    return false;
  }
  
  @Override
  public boolean next() throws Exception
  {
    // Skips empty slices: when the current slice has no more rows it advances, and returns false
    // only when the chain ends.
    while(currentSlice != null)
    {
      if(currentSlice.nextRow())
      {
        return true;
      }
    
      if(!advanceSlice())
        return false;
    }
    
    return false;
  }
  
  @Override
  public boolean move(int relative) throws Exception
  {
    // Rewinding refills the first slice by running its queries again, unless that slice still
    // holds rows.
    if(relative == -1)
      return startFirstSlice();

    return false;
  }

  @Override
  public void close() throws Exception
  {
    // Clears the shared collector and every slice's rows; the queries stay, so move(-1) can run
    // them again.
    rowCollector.clear();
    ResultSlice slice = firstSlice;

    while(slice != null)
    {
      slice.reset();
      slice = slice.getNext();
    }
  }

  @Override
  public ColumnMetadata[] getColumns() throws Exception
  {
    if(columnCache != null)
      return columnCache;

    columnCache = firstSlice.getColumns();
    return columnCache;
  }

  @Override
  public Object getValue(int column) throws Exception
  {
    return currentSlice.getValueAt(column);
  }

  @Override
  public Object getValueAt(int column, int type) throws Exception
  {
    return currentSlice.getValueAt(column, type);
  }

  @Override
  public int getColumnCount()
  {
    return (columnCache == null) ? 0 : columnCache.length;
  }

  /**
   * Sums only the rows currently buffered; slices already left or not yet filled count as zero.
   */
  @Override
  public int getRowCount() throws Exception
  {
    int rows = 0;
    ResultSlice slice = firstSlice;

    while(slice != null)
    {
      rows += slice.rowCount();
      slice = slice.getNext();
    }

    return rows;
  }

  @Override
  public void setListener(Consumer consumer)
  {
    ResultSlice slice = firstSlice;

    while(slice != null)
    {
      slice.attachListener(consumer);
      slice = slice.getNext();
    }
  }

  public boolean startFirstSlice() throws Exception
  {
    currentSlice = firstSlice;
    return (firstSlice != null) ? firstSlice.slice(rowCollector) : false;
  }
  
  /**
   * The slice being left is cleared before moving on, so only one slice's rows stay in memory.
   */
  public boolean advanceSlice() throws Exception
  {
    currentSlice.clearRows();
    currentSlice = currentSlice.nextSlice();
    return (currentSlice != null) ? currentSlice.slice(rowCollector) : false;
  }  

  // settings
  public static boolean pushdownEnabled = false;
  /**
   * Multiplier for the wait inside SliceWorkQueue.take, in milliseconds per second of timeout.
   */
  public static int sliceTimeoutMillis = 1000;
}
