package ObroVo;

/**
 * The flags of a column type: key, nullable, unique, indexed and auto-increment.
 */
interface ColumnFlags
{
  boolean isKey();

  boolean isNullable();

  boolean isUnique();

  boolean isIndexed();

  boolean isAutoIncrement();
}
