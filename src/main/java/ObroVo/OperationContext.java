package ObroVo;

public interface OperationContext
{
    ParameterTable getInputParams();
    
    ParameterTable getOutputParams();
    
    ParameterTable getResultParams();
    
    int getIntParam(final String p0) throws CoreException;
    
    String getStringParam(final String p0) throws CoreException;
    
    String getIndexedParam(final String p0, final int p1) throws CoreException;
    
    void setStringParam(final String p0, final String p1) throws CoreException;
    
    ParameterTable getParams();
    
    void completeRequest() throws CoreException;
    
    void setParam(final String p0, final String p1) throws CoreException;
    
    void setEntityName(final String p0) throws CoreException;
    
    void addOperation(final String p0, final ParameterTable p1, final ResponseCollector p2, final ParameterTable p3, final ParameterTable p4) throws CoreException;
    
    ParameterTable[] findEntities(final String p0, final ParameterTable p1) throws CoreException;
    
    ParameterTable[] findEntitiesWhere(final String p0, final ParameterTable p1, final ParameterTable p2) throws CoreException;
    
    Object getAttribute(final String p0);
    
    void execute(final CrmAction p0) throws CoreException;
    
    void executeWith(final CrmAction p0, final ParameterTable p1) throws CoreException;
    
    void executeWithOptions(final CrmAction p0, final ParameterTable p1, final ResponseCollector p2) throws CoreException;
    
    ParameterTable[] executeMulti(final CrmAction p0, final ParameterTable p1) throws CoreException;
    
    Object getRawAttribute(final String p0) throws CoreException;
    
    void setAttribute(final String p0, final Object p1) throws CoreException;
}
