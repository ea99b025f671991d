/*
 * Describes a SQL Anywhere connection: it names the JDBC driver class and reports no support for
 * schemas, catalogs or transactions. It hands out one static default dialect and DefaultDialect's
 * function registry. createInstance returns a fresh driver.
 */
package ObroVo;

/// <summary>
/// A SqlAnywhere driver.
/// </summary>
///
class SqlAnywhereDriver extends ConnectionBase2
{

    /**
     * Static, so every driver instance returns the same dialect object.
     */
    private static final ValueResolver dialect = new DefaultDialect();
    public static final FunctionRegistry functionMap = DefaultDialect.FUNCTIONS;

    @Override
    public String getDriverClassName() 
    {
        return "sap.jdbc4.sqlanywhere.IDriver";
    }

    @Override
    public ValueResolver getDialect() 
    {
        return dialect;
    }

    @Override
    public FunctionRegistry getFunctionRegistry() 
    {
        return functionMap;
    }

    @Override
    public boolean supportsSchemas() 
    {
        return false;
    }

    @Override
    public boolean supportsCatalogs() 
    {
        return false;
    }
    
    @Override
    public boolean supportsTransactions() 
    {
        return false;
    }

    @Override
    protected ConnectionBase2 createInstance() 
    {
        return new SqlAnywhereDriver();
    }
}
