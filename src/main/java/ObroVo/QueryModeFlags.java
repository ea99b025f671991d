package ObroVo;

/**
 * The bits of a query's mode: 1 one result, 2 schema only (only the metadata is fetched), 4 key
 * information, 8 a single row.
 */
class QueryModeFlags {
  public static final int SCHEMA_ONLY = 2;
  public static final int KEY_INFO = 4;
  public static final int SINGLE_ROW = 8;

  public static boolean isSchemaOnly(int mode) {
    return (mode & SCHEMA_ONLY) != 0;
  }

  public static boolean isKeyInfo(int mode) {
    return (mode & KEY_INFO) != 0;
  }

  public static boolean isSingleRow(int mode) {
    return (mode & SINGLE_ROW) != 0;
  }

  /**
   * True when only metadata is asked for (schema only or key information).
   */
  public static boolean isMetadataMode(int mode) {
    return (mode & (SCHEMA_ONLY | KEY_INFO)) != 0;
  }

  /**
   * True for a mode that a simple query can answer with a single row.
   */
  public static boolean isSimpleMode(int mode) {
    return isSingleRow(mode);
  }
}
