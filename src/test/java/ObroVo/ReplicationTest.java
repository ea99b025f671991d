package ObroVo;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Queue;
import org.junit.jupiter.api.Test;

/** PostgreSQL logical decoding: the rows of the test_decoding plugin are read into changes of the table's columns. */
class ReplicationTest {

  static ChangeEvent parser() {
    ChangeEvent parser = new ChangeEvent();
    parser.columns = new ColumnMetadata[] {
      new ColumnMetadata("id", "int"), new ColumnMetadata("name", "string"),
      new ColumnMetadata("price", "decimal"), new ColumnMetadata("active", "bool")};
    return parser;
  }

  static ColumnValue one(String line) throws Exception {
    Queue<ColumnValue> changes = parser().buildQuery(line);
    assertEquals(1, changes.size(), line);
    return changes.poll();
  }

  @Test
  void insertRowIsReadIntoTheColumnsOfTheTable() throws Exception {
    // as written with quote_all_identifiers on; the columns come in another order than the table's
    ColumnValue change = one("table \"public\".\"item\": INSERT: \"active\"[boolean]:true"
      + " \"name\"[character varying]:'Ann''s pen: 2 [new]' \"id\"[integer]:7 \"price\"[numeric]:12.50");
    assertEquals(0, change.kind);
    assertArrayEquals(new Object[] {7, "Ann's pen: 2 [new]", new BigDecimal("12.50"), true}, change.values);
  }

  @Test
  void transactionBoundsUpdatesDeletesAndBadRows() throws Exception {
    assertEquals(3, one("BEGIN 731").kind);
    assertEquals(4, one("COMMIT 731 (at 2026-12-18 10:00:00.1+00)").kind);

    ColumnValue update = one("table public.item: UPDATE: old-key: id[integer]:7"
      + " new-tuple: id[integer]:8 name[text]:null price[numeric]:3 active[boolean]:false");
    assertEquals(1, update.kind);
    assertArrayEquals(new Object[] {8, null, new BigDecimal("3"), false}, update.values);

    ColumnValue delete = one("table \"odd.schema\".\"item\": DELETE: \"id\"[integer]:8");
    assertEquals(2, delete.kind);
    assertEquals(8, delete.values[0]);
    assertNull(delete.values[1]);

    assertTrue(parser().buildQuery("table public.item: DELETE: (no-tuple-data)").isEmpty());
    assertTrue(parser().buildQuery("table public.item: TRUNCATE: (no-flags)").isEmpty());
    assertTrue(parser().buildQuery(null).isEmpty());
    ConnectorException2 error = assertThrows(ConnectorException2.class,
      () -> parser().buildQuery("table public.item: INSERT: id:7"));
    assertTrue(error.getMessage().contains("id:7"), error.getMessage());
  }
}
