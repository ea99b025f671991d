package ObroVo;

/**
 * The kinds of statements and commands the remoting server checks privileges for.
 */
enum StatementKind {
  ALTER,
  COM_FIELD_LIST,
  CREATE_DATABASE,
  CREATE_USER,
  CREATE_TABLE,
  DROP,
  DELETE,
  GRANT,
  INSERT,
  REVOKE,
  SHOW_COLUMNS,
  SHOW_TABLES,
  SHOW_OTHERS,
  SELECT,
  SELECT_VARIABLE,
  SET,
  UPSERT,
  UPDATE,
  USE,
  EXEC,
  OTHERS,
  DESCRIBE;

  /** The kind of a parsed statement. */
  public static StatementKind of(StatementType type) {
    if (type == null) {
      return OTHERS;
    }
    switch (type) {
      case SELECT: return SELECT;
      case INSERT: return INSERT;
      case UPDATE: return UPDATE;
      case UPSERT: return UPSERT;
      case DELETE: return DELETE;
      case CREATE: return CREATE_TABLE;
      case DROP: return DROP;
      case ALTERTABLE: return ALTER;
      case SP: return EXEC;
      default: return OTHERS;
    }
  }
}
