package ObroVo;

import java.util.Hashtable;

/**
 * Starts the operation that reads the rows of a resource (table): each start gives a handle that
 * runs the operation once with the given parameters as its inputs (the resource name as "table"
 * when the parameters do not name one) and the caller's objects (connection, query ...), and that
 * tells the listener of each row and of its end.
 */
class OperationEngine {
   private final OperationRunner runner;
   private final String operationName;

   public OperationEngine(OperationRunner runner, String operationName) {
      this.runner = runner;
      this.operationName = operationName;
   }

   public OperationRunner getOperationRunner() {
      return this.runner;
   }

   public OperationHandle startOperation(Hashtable source, String target, OperationContext context, Hashtable parameters, Object listener) {
      Hashtable<String, Object> objects = new Hashtable<String, Object>();
      if(context instanceof CrmExecutor) {
         objects.putAll(((CrmExecutor)context).getAttributes());
      }

      if(source != null) {
         objects.putAll(source);
      }

      Hashtable arguments = parameters == null ? new Hashtable() : new Hashtable(parameters);
      if(target != null && !arguments.containsKey("table")) {
         arguments.put("table", target);
      }

      ConnectionProperties2 inputs = new OperationCall((String)null, context, target, 0, (String)null, -1, CallType.CALL_OPERATION, arguments).toInput();
      return new OperationHandle(this.runner, this.operationName, inputs, objects, listener);
   }
}
