package ObroVo;

/**
 * The privileges that can be granted on one database, named after the columns of the MySQL db
 * table; All_priv stands for all of them.
 */
enum PrivilegeType {
  All_priv,
  Alter_priv,
  Alter_routine_priv,
  Create_priv,
  Create_routine_priv,
  Create_tmp_table_priv,
  Create_view_priv,
  Delete_priv,
  Drop_priv,
  Event_priv,
  Execute_priv,
  Grant_priv,
  Index_priv,
  Insert_priv,
  Lock_tables_priv,
  References_priv,
  Select_priv,
  Show_view_priv,
  Trigger_priv,
  Update_priv;

  /** The database privilege of the same name as a user privilege, or null when there is none. */
  public static PrivilegeType of(Privilege privilege) {
    for (PrivilegeType type : values()) {
      if (privilege != null && type.name().equals(privilege.name())) {
        return type;
      }
    }
    return null;
  }
}
