/*
 * Pairs a column name with a ColumnFlags instance and answers the key, nullable, unique, indexed
 * and auto-increment queries from those flags.
 */
package ObroVo;

class NamedTypeWrapper extends NamedColumnType
{
  private String  name;
  private ColumnFlags typeInfo;

  public NamedTypeWrapper(String name, ColumnFlags tf)
  {
    this.name = name;
    this.typeInfo = tf;
  }

  @Override
  public String getName()
  {
    return this.name;
  }

  @Override
  public boolean isKey()
  {
    return this.typeInfo.isKey();
  }

  @Override
  public boolean isNullable()
  {
    return this.typeInfo.isNullable();
  }

  @Override
  public boolean isUnique()
  {
    return this.typeInfo.isUnique();
  }

  @Override
  public boolean isIndexed()
  {
    return this.typeInfo.isIndexed();
  }

  @Override
  public boolean isAutoIncrement()
  {
    return this.typeInfo.isAutoIncrement();
  }

  @Override
  public ColumnFlags getTypeInfo()
  {
    return this.typeInfo;
  }

  @Override
  protected NamedColumnType copy()
  {
    // The copy shares the same ColumnFlags object with the original.
    return new NamedTypeWrapper(this.name, this.typeInfo);
  }
}
