package ObroVo;

/**
 * A source of metadata that lists its root (catalogs and schemas) and the objects of one table,
 * and is closed when done.
 */
interface DatabaseMetaData2
{
  void listRoot()
    throws Exception;

  void listTable(TableName name)
    throws Exception;

  void close()
    throws Exception;
}
