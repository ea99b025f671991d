package ObroVo;

/**
 * Builds system table rows as the empty rows that MetadataRowFactory makes.
 */
class DefaultRowBuilder implements RowBuilder
{
  private ConnectionProperties2 row = MetadataRowFactory.create();

  @Override
  public RowBuilder put(String name, String value) throws Exception
  {
    row.set(name, value);
    return this;
  }

  @Override
  public ConnectionProperties2 build()
  {
    ConnectionProperties2 result = row;
    row = MetadataRowFactory.create();
    return result;
  }
}
