package ObroVo;

import java.util.List;

/**
 * Runs an operation handle on a thread of its own for a connection; getRows waits for the end and
 * gives the rows, or throws the error the run ended with.
 */
class OperationTask {
   private final CoreConnection connection;
   private final OperationHandle handle;
   private Thread thread;

   public OperationTask(CoreConnection connection, OperationHandle handle) {
      this.connection = connection;
      this.handle = handle;
   }

   public void begin() {
      this.thread = new Thread(this.handle, "operation");
      this.thread.setDaemon(true);
      this.thread.start();
   }

   public OperationHandle getHandle() {
      return this.handle;
   }

   public List<ConnectionProperties2> getRows() throws ConnectorException2 {
      try {
         if(this.thread == null) {
            this.handle.run();
         }
         this.handle.waitFor();
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         this.handle.cancel();
         throw new ConnectorException2("", "Interrupted while waiting for the page.", e);
      }

      Exception error = this.handle.getError();
      if(error != null) {
         this.connection.reportError(error, 0);
         if(error instanceof ConnectorException2) {
            throw (ConnectorException2)error;
         }
         throw new ConnectorException2("", ExceptionUtil.getMessage(error), error);
      }
      return this.handle.getRows();
   }
}
