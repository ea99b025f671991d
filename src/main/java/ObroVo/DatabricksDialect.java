/*
 * JDBC dialect bound to one fixed Databricks driver class, which the string constructor's argument
 * does not change. Identifiers are quoted with backticks, so orders becomes `orders`.
 */
package ObroVo;

class DatabricksDialect extends ConnectionBase2
{
	public DatabricksDialect()
	{
		super("cdata.jdbc.databricks.DatabricksDriver");
	}

	public DatabricksDialect(String driverName)
	{
		super("cdata.jdbc.databricks.DatabricksDriver");
	}

	@Override
	public String getDriverClassName()
	{
		return "cdata.jdbc.databricks.DatabricksDriver";
	}

	@Override
	protected ConnectionBase2 createInstance()
	{
		return new DatabricksDialect("cdata.jdbc.databricks.DatabricksDriver");
	}

	@Override
	public String getIdentifierFormat()
	{
		return "`%s`";
	}
}
