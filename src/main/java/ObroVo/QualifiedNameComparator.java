/*
 * Orders IndexInfo entries by catalog, then schema, then table, then column name, placing null
 * entries first, and maps a part name to the matching IndexInfo field for the base comparator. The
 * untyped getPart, getKey and compare overrides cast their arguments to IndexInfo and delegate to
 * the typed methods, so any other object type fails with a ClassCastException.
 */
package ObroVo;

public class QualifiedNameComparator extends MetadataListComparator
{
  public QualifiedNameComparator()
  {
    super(new IndexInfo[0]);
  }

  public IndexInfo[] toArray() throws Exception
  {
    // Sizing the array to items.size() lets toArray fill it in place instead of allocating a
    // second array.
    return this.items.toArray(new IndexInfo[this.items.size()]);
  }

  public int compareNames(IndexInfo l, IndexInfo r) {
    IndexInfo left = l;
    IndexInfo right = r;

    // A null entry compares below any non-null one and equal to another null. A tie at one level
    // falls through to the next name part, so two entries differing only by column name are
    // ordered by that column name.
    if (left != null) {
      if (right != null) {
        int compare = compareValues(left.getCatalogName(), right.getCatalogName());
        if (compare != 0) {
          return compare;
        }
        compare = compareValues(left.getSchemaName(), right.getSchemaName());
        if (compare != 0) {
          return compare;
        }
        compare = compareValues(left.getTableName(), right.getTableName());
        if (compare != 0) {
          return compare;
        }
        return compareValues(left.getColumnName(), right.getColumnName());
      }

      return 1;
    }

    if (right != null) {
      return -1;
    }

    return 0;
  }

  protected String getNamePart(IndexInfo obj, String columnName)
  {
    if (StringUtils.equalsIgnoreCase("CatalogName", columnName)) {
      return obj.getCatalogName();
    }
    if (StringUtils.equalsIgnoreCase("SchemaName", columnName)) {
      return obj.getSchemaName();
    }
    if (StringUtils.equalsIgnoreCase("TableName", columnName)) {
      return obj.getTableName();
    }
    if (StringUtils.equalsIgnoreCase("ColumnName", columnName)) {
      return obj.getColumnName();
    }
    // Any part name not matched above falls back to the table name.
    return obj.getTableName();
  }

  protected String getDefaultKey(IndexInfo obj)
  {
    // No default key is defined, so getKey always yields null.
    return null;
  }

  @Override
  protected String getPart(Object obj, String columnName) {
    return getNamePart((IndexInfo)obj, columnName);
  }

  @Override
  protected String getKey(Object obj) {
    return getDefaultKey((IndexInfo)obj);
  }

  @Override
  public int compare(Object obj1, Object obj2) {
    return compareNames((IndexInfo)obj1, (IndexInfo)obj2);
  }
}
