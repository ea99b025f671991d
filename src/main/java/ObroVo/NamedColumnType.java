package ObroVo;

/**
 * A column type that has a name: the name, the flags of the type (key, nullable, unique,
 * indexed, auto-increment) and a copy of itself.
 */
abstract class NamedColumnType
{
  public abstract String getName();

  public abstract boolean isKey();

  public abstract boolean isNullable();

  public abstract boolean isUnique();

  public abstract boolean isIndexed();

  public abstract boolean isAutoIncrement();

  public abstract ColumnFlags getTypeInfo();

  protected abstract NamedColumnType copy();
}
