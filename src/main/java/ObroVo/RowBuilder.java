package ObroVo;

/**
 * Collects the name=value pairs of one row of a system table.
 */
interface RowBuilder
{
  /** Sets a value of the row under construction and returns this builder. */
  RowBuilder put(String name, String value) throws Exception;

  /** The row with the values put so far; the builder starts a new row. */
  ConnectionProperties2 build();
}
