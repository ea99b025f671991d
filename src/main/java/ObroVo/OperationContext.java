/*
 * Services a command uses while it runs. It offers input, output and result property sets, typed
 * reads of named and indexed parameters, and a parameter table for building requests. It also
 * supports entity lookups, nested execution of other Executables with optional collectors or
 * results, and attribute storage. The commands here read inputs, fill getParams, write outputs and
 * then call completeRequest.
 */
package ObroVo;

public interface OperationContext
{
    ConnectionProperties2 getInputParams();
    
    ConnectionProperties2 getOutputParams();
    
    ConnectionProperties2 getResultParams();
    
    int getIntParam(final String p0) throws ConnectorException2;
    
    String getStringParam(final String p0) throws ConnectorException2;
    
    /**
     * Reads the value stored under a name at a given index, as DisassociateRequest does for
     * indexes 0 to count-1.
     */
    String getIndexedParam(final String p0, final int p1) throws ConnectorException2;
    
    void setStringParam(final String p0, final String p1) throws ConnectorException2;
    
    ConnectionProperties2 getParams();
    
    void completeRequest() throws ConnectorException2;
    
    void setParam(final String p0, final String p1) throws ConnectorException2;
    
    void setEntityName(final String p0) throws ConnectorException2;
    
    void addOperation(final String p0, final ConnectionProperties2 p1, final ResponseCollector p2, final ConnectionProperties2 p3, final ConnectionProperties2 p4) throws ConnectorException2;
    
    ConnectionProperties2[] findEntities(final String p0, final ConnectionProperties2 p1) throws ConnectorException2;
    
    ConnectionProperties2[] findEntitiesWhere(final String p0, final ConnectionProperties2 p1, final ConnectionProperties2 p2) throws ConnectorException2;
    
    Object getAttribute(final String p0);
    
    void execute(final Executable p0) throws ConnectorException2;
    
    void executeWith(final Executable p0, final ConnectionProperties2 p1) throws ConnectorException2;
    
    void execute(final Executable p0, final ConnectionProperties2 p1, final ResponseCollector p2) throws ConnectorException2;
    
    void execute(final Executable p0, final ConnectionProperties2 p1, final OperationResult p2) throws ConnectorException2;
    
    ConnectionProperties2[] executeMulti(final Executable p0, final ConnectionProperties2 p1) throws ConnectorException2;
    
    Object getRawAttribute(final String p0) throws ConnectorException2;
    
    void setAttribute(final String p0, final Object p1) throws ConnectorException2;
}
