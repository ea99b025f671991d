package ObroVo;

/**
 * The privileges a user of the remoting server holds, named after the columns of the MySQL
 * user and db tables.
 */
enum Privilege {
  Select_priv,
  Insert_priv,
  Update_priv,
  Delete_priv,
  Create_priv,
  Drop_priv,
  Grant_priv,
  Alter_priv,
  Show_db_priv,
  Show_view_priv,
  Super_priv,
  Execute_priv,
  Create_user_priv;

  /** The privilege named by a column name or a GRANT keyword (SELECT, CREATE USER ...), or null. */
  public static Privilege parse(String name) {
    if (name == null) {
      return null;
    }
    String key = name.trim().replace(' ', '_');
    for (Privilege p : values()) {
      if (p.name().equalsIgnoreCase(key) || p.name().equalsIgnoreCase(key + "_priv")) {
        return p;
      }
    }
    return "SHOW_DATABASES".equalsIgnoreCase(key) ? Show_db_priv : null;
  }
}
