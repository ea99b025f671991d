package ObroVo;

public interface OperationContext
{
    ParameterTable getInputParams();
    
    ParameterTable getOutputParams();
    
    ParameterTable getResultParams();
    
    int getIntParam(final String p0) throws ConnectorException2;
    
    String getStringParam(final String p0) throws ConnectorException2;
    
    String getIndexedParam(final String p0, final int p1) throws ConnectorException2;
    
    void setStringParam(final String p0, final String p1) throws ConnectorException2;
    
    ParameterTable getParams();
    
    void completeRequest() throws ConnectorException2;
    
    void setParam(final String p0, final String p1) throws ConnectorException2;
    
    void setEntityName(final String p0) throws ConnectorException2;
    
    void addOperation(final String p0, final ParameterTable p1, final ResponseCollector p2, final ParameterTable p3, final ParameterTable p4) throws ConnectorException2;
    
    ParameterTable[] findEntities(final String p0, final ParameterTable p1) throws ConnectorException2;
    
    ParameterTable[] findEntitiesWhere(final String p0, final ParameterTable p1, final ParameterTable p2) throws ConnectorException2;
    
    Object getAttribute(final String p0);
    
    void execute(final CrmAction p0) throws ConnectorException2;
    
    void executeWith(final CrmAction p0, final ParameterTable p1) throws ConnectorException2;
    
    void executeWithOptions(final CrmAction p0, final ParameterTable p1, final ResponseCollector p2) throws ConnectorException2;
    
    ParameterTable[] executeMulti(final CrmAction p0, final ParameterTable p1) throws ConnectorException2;
    
    Object getRawAttribute(final String p0) throws ConnectorException2;
    
    void setAttribute(final String p0, final Object p1) throws ConnectorException2;
}
