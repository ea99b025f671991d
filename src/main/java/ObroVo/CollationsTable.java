package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.COLLATIONS in mysql format: the collation of the character set the
 * server sends text in (number 33, utf8_general_ci, in the client/server protocol).
 */
final class CollationsTable extends AbstractTableMetadataBuilder
{
  static final int COLLATION_ID = 33;

  public CollationsTable(ColumnMetadata[] columns)
  {
    super(null, columns);
  }

  @Override
  public ColumnAlterSpec build() throws Exception
  {
    List rows = new ArrayList();
    rows.add(new DefaultRowBuilder()
        .put("COLLATION_NAME", CharacterSetsTable.COLLATION)
        .put("CHARACTER_SET_NAME", CharacterSetsTable.CHARACTER_SET)
        .put("ID", String.valueOf(COLLATION_ID))
        .put("IS_DEFAULT", "Yes")
        .put("IS_COMPILED", "Yes")
        .put("SORTLEN", "1")
        .build());
    return new ResultSetImpl(rows, columns);
  }
}
