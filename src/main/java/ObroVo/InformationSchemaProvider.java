/*
 * Registers a read-only schema provider; both constructors use the INFORMATION_SCHEMA database
 * setting, and the second only registers it under another name.
 */
package ObroVo;

/**
 * Provider for the INFORMATION_SCHEMA database. It only grants select, show
 * and execute rights.
 */
final class InformationSchemaProvider extends SchemaProvider
{
	private final int maxNameLength = 24;


	public InformationSchemaProvider()
	{
		super("INFORMATION_SCHEMA", "ProviderBase", "database=INFORMATION_SCHEMA");
	}

	public InformationSchemaProvider(String fakeName)
	{
		super(fakeName, "ProviderBase", "database=INFORMATION_SCHEMA");
	}

	/**
	 * setAccess and grant do nothing, so rights never change, and hasPrivilege ignores the name it
	 * is given.
	 */
	@Override
	public void setAccess(String user, int newWhere) throws Exception
	{
	}

	@Override
	public void grant(String subject, Privilege adminWhere) throws Exception
	{
	}

	@Override
	public boolean hasPrivilege(String name, Privilege adminRights) throws Exception
	{
		return adminRights == Privilege.Select_priv || adminRights == Privilege.Show_db_priv
			|| adminRights == Privilege.Show_view_priv || adminRights == Privilege.Execute_priv;
	}

	@Override
	public String[] getObjectNames()
	{
		// No object names are listed.
		return new String[0];
	}
}
