/*
 * Holds the privilege levels granted to one owner on one resource, in a map keyed by privilege
 * type that only setPrivilege fills and getPrivilege reads. setPrivilege stores a level only for
 * types that isGrantable accepts, and getPrivilege answers NO for any type never set. clone gives
 * the copy its own map, so later grants on either object do not reach the other. Two static tables
 * sit beside this: keyword names for privileges, and the list of types reported as supported.
 */
package ObroVo;

import java.util.HashMap;

final class PrivilegeMapping extends PrivilegeSet
{
	private final String owner;
	private final HashMap<PrivilegeType, PrivilegeLevel> privileges;

	/**
	 * Maps uppercase privilege keywords, multi-word ones included, to their types. Some keywords
	 * share a type: GRANT OPTION and GRANT both give Grant_priv, and SHOW and SHOW VIEW both give
	 * Show_view_priv, so 22 names map to 20 types. HashMap keys are case-sensitive, so only the
	 * exact uppercase text is found.
	 */
	private static final HashMap<String, PrivilegeType> privilegeByName = new HashMap<String, PrivilegeType>();

	static
	{
		privilegeByName.put("ALL", PrivilegeType.All_priv);
		privilegeByName.put("ALTER", PrivilegeType.Alter_priv);
		privilegeByName.put("ALTER ROUTINE", PrivilegeType.Alter_routine_priv);
		privilegeByName.put("CREATE", PrivilegeType.Create_priv);
		privilegeByName.put("CREATE ROUTINE", PrivilegeType.Create_routine_priv);
		privilegeByName.put("CREATE TEMPORARY TABLES", PrivilegeType.Create_tmp_table_priv);
		privilegeByName.put("CREATE VIEW", PrivilegeType.Create_view_priv);
		privilegeByName.put("DELETE", PrivilegeType.Delete_priv);
		privilegeByName.put("DROP", PrivilegeType.Drop_priv);
		privilegeByName.put("EVENT", PrivilegeType.Event_priv);
		privilegeByName.put("EXECUTE", PrivilegeType.Execute_priv);
		privilegeByName.put("GRANT OPTION", PrivilegeType.Grant_priv);
		privilegeByName.put("GRANT", PrivilegeType.Grant_priv);
		privilegeByName.put("INDEX", PrivilegeType.Index_priv);
		privilegeByName.put("INSERT", PrivilegeType.Insert_priv);
		privilegeByName.put("LOCK TABLES", PrivilegeType.Lock_tables_priv);
		privilegeByName.put("REFERENCES", PrivilegeType.References_priv);
		privilegeByName.put("SELECT", PrivilegeType.Select_priv);
		privilegeByName.put("SHOW", PrivilegeType.Show_view_priv);
		privilegeByName.put("SHOW VIEW", PrivilegeType.Show_view_priv);
		privilegeByName.put("TRIGGER", PrivilegeType.Trigger_priv);
		privilegeByName.put("UPDATE", PrivilegeType.Update_priv);
	};

	/**
	 * The 19 individual privilege types; All_priv is left out here, though setPrivilege accepts
	 * it.
	 */
	public static final PrivilegeType[] supportedPrivileges;

	static
	{
		supportedPrivileges = new PrivilegeType[] {
			PrivilegeType.Alter_priv,
			PrivilegeType.Alter_routine_priv,
			PrivilegeType.Create_priv,
			PrivilegeType.Create_routine_priv,
			PrivilegeType.Create_tmp_table_priv,
			PrivilegeType.Create_view_priv,
			PrivilegeType.Delete_priv,
			PrivilegeType.Drop_priv,
			PrivilegeType.Event_priv,
			PrivilegeType.Execute_priv,
			PrivilegeType.Grant_priv,
			PrivilegeType.Index_priv,
			PrivilegeType.Insert_priv,
			PrivilegeType.Lock_tables_priv,
			PrivilegeType.References_priv,
			PrivilegeType.Select_priv,
			PrivilegeType.Show_view_priv,
			PrivilegeType.Trigger_priv,
			PrivilegeType.Update_priv
		};
	}

	public PrivilegeMapping(final String owner, final String resource)
	{
		this(owner, resource, new HashMap<PrivilegeType, PrivilegeLevel>());
	}

	/**
	 * Adopts the given map without copying it; the public constructor passes a new empty map and
	 * clone passes a copy.
	 */
	private PrivilegeMapping(final String owner, final String resource, final HashMap<PrivilegeType, PrivilegeLevel> privileges)
	{
		super(resource);

		this.owner = owner;
		this.privileges = privileges;
	}

	@Override
	public void setPrivilege(final PrivilegeType privType, final PrivilegeLevel level)
	{
		// Types outside the accepted set are dropped without an error, so getPrivilege later
		// reports NO for them; setting the same type again replaces the earlier level.
		if (isGrantable(privType))
		{
			privileges.put(privType, level);
		}
	}

	@Override
	public PrivilegeLevel getPrivilege(final PrivilegeType privType)
	{
		// An unset type reads as NO, never as null.
		if (privileges.containsKey(privType))
			return(privileges.get(privType));
		else
			return(PrivilegeLevel.NO);
	}

	@Override
	public Object clone()
	{
		// The copy shares owner and resource but gets a cloned map, so grants made on the copy do
		// not show up in this object.
		return (new PrivilegeMapping(owner, getResource(), (HashMap<PrivilegeType, PrivilegeLevel>)privileges.clone()));
	}

	/**
	 * Accepts the 19 types of supportedPrivileges plus All_priv; any other value, null included,
	 * fails every comparison and gives false.
	 */
	private static boolean isGrantable(final PrivilegeType privType)
	{
		if (PrivilegeType.Select_priv == privType)
			return(true);
		if (PrivilegeType.Insert_priv == privType)
			return(true);
		if (PrivilegeType.Update_priv == privType)
			return(true);
		if (PrivilegeType.Delete_priv == privType)
			return(true);
		if (PrivilegeType.Create_priv == privType)
			return(true);
		if (PrivilegeType.Drop_priv == privType)
			return(true);
		if (PrivilegeType.Grant_priv == privType)
			return(true);
		if (PrivilegeType.References_priv == privType)
			return(true);
		if (PrivilegeType.Index_priv == privType)
			return(true);
		if (PrivilegeType.Alter_priv == privType)
			return(true);
		if (PrivilegeType.Create_view_priv == privType)
			return(true);
		if (PrivilegeType.Show_view_priv == privType)
			return(true);
		if (PrivilegeType.Trigger_priv == privType)
			return(true);
		if (PrivilegeType.Execute_priv == privType)
			return(true);
		if (PrivilegeType.Alter_routine_priv == privType)
			return(true);
		if (PrivilegeType.Create_routine_priv == privType)
			return(true);
		if (PrivilegeType.Create_tmp_table_priv == privType)
			return(true);
		if (PrivilegeType.Event_priv == privType)
			return(true);
		if (PrivilegeType.Lock_tables_priv == privType)
			return(true);
		if (PrivilegeType.All_priv == privType)
			return(true);
		return(false);
	}
}
