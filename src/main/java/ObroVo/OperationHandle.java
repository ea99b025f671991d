package ObroVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * One run of an operation: run() calls it and keeps the rows it completes; a RowListener is told
 * of each row, a StatusListener of the start (1) and the end (3). cancel() stops the run at its
 * next row; the error the run ended with is kept.
 */
class OperationHandle implements Runnable {
   public static final int STATUS_STARTED = 1;
   public static final int STATUS_DONE = 3;

   private final OperationRunner runner;
   private final String operationName;
   private final ConnectionProperties2 inputs;
   private final Hashtable<String, Object> objects;
   private final Object listener;
   private final List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
   private volatile boolean cancelled;
   private volatile boolean done;
   private Exception error;

   public OperationHandle(OperationRunner runner, String operationName, ConnectionProperties2 inputs, Hashtable<String, Object> objects, Object listener) {
      this.runner = runner;
      this.operationName = operationName;
      this.inputs = inputs;
      this.objects = objects;
      this.listener = listener;
   }

   @Override
   public void run() {
      notifyStatus(STATUS_STARTED, this.operationName);
      try {
         this.runner.callOperation(this.operationName, this.inputs, this.objects, new ResponseCollector() {
            @Override
            public void collect(ConnectionProperties2 row) throws ConnectorException2 {
               if(cancelled) {
                  throw new ConnectorException2("rsb:cancel", "The operation '" + operationName + "' was cancelled.");
               }
               ConnectionProperties2 copy = new ConnectionProperties2();
               copy.copyFrom(row);
               synchronized(rows) {
                  rows.add(copy);
               }
               if(listener instanceof RowListener) {
                  ((RowListener)listener).onRow(null, toItem(copy));
               }
            }
         });
      } catch (Exception e) {
         this.error = e;
      } finally {
         synchronized(this) {
            this.done = true;
            this.notifyAll();
         }
         notifyStatus(STATUS_DONE, this.error == null ? null : ExceptionUtil.getMessage(this.error));
      }
   }

   public void cancel() {
      this.cancelled = true;
   }

   public boolean isCancelled() {
      return this.cancelled;
   }

   public boolean isDone() {
      return this.done;
   }

   /**
    * Waits until the run has ended.
    */
   public synchronized void waitFor() throws InterruptedException {
      while(!this.done) {
         this.wait();
      }
   }

   public List<ConnectionProperties2> getRows() {
      synchronized(this.rows) {
         return new ArrayList<ConnectionProperties2>(this.rows);
      }
   }

   public Exception getError() {
      return this.error;
   }

   private void notifyStatus(int status, String message) {
      if(this.listener instanceof StatusListener) {
         ((StatusListener)this.listener).onStatus(status, message);
      }
   }

   private static FetchQuery toItem(ConnectionProperties2 row) {
      HashMap indexes = new HashMap();
      Vector values = new Vector();
      for(String name : row.getNames()) {
         indexes.put(name, Integer.valueOf(values.size()));
         values.add(row.getProperty(name));
      }
      return new FetchQuery("row", new FetchRequest(false, indexes, values, null));
   }
}
