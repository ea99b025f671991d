package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.CHARACTER_SETS in mysql format: the character set the server sends text
 * in (UTF-8, as the other system tables state it).
 */
final class CharacterSetsTable extends AbstractTableMetadataBuilder
{
  static final String CHARACTER_SET = "utf8";
  static final String COLLATION = "utf8_general_ci";
  /** The most bytes a character of the set takes. */
  static final int MAX_LENGTH = 3;

  public CharacterSetsTable(ColumnMetadata[] columns)
  {
    super(null, columns);
  }

  @Override
  public ColumnAlterSpec build() throws Exception
  {
    List rows = new ArrayList();
    rows.add(new DefaultRowBuilder()
        .put("CHARACTER_SET_NAME", CHARACTER_SET)
        .put("DEFAULT_COLLATE_NAME", COLLATION)
        .put("DESCRIPTION", "UTF-8 Unicode")
        .put("MAXLEN", String.valueOf(MAX_LENGTH))
        .build());
    return new ResultSetImpl(rows, columns);
  }
}
