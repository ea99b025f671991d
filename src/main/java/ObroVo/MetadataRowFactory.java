package ObroVo;

/**
 * Makes the empty rows that metadata results and generated-key results are filled into.
 */
class MetadataRowFactory
{
  public static ConnectionProperties2 create()
  {
    return new ConnectionProperties2();
  }
}
