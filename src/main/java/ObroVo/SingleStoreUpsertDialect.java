/*
 * Defines a connection dialect that names its driver class and builds an upsert. The upsert copies
 * every row of one table into another with INSERT ... SELECT * FROM ... ON DUPLICATE KEY UPDATE,
 * and updates each non-key column from VALUES().
 */
package ObroVo;

import java.util.List;

class SingleStoreUpsertDialect extends ConnectionBase2 {
  @Override
  public String getDriverClassName() {
    return "cdata.jdbc.singlestore.SingleStoreDriver";
  }

  @Override
  protected ConnectionBase2 createInstance() {
    return new SingleStoreUpsertDialect();
  }

  @Override
  public String buildUpsert(String schemaName, String tableName, List<String> columns, int[] keyIndices)
    throws Exception {
    // keyIndices are positions in columns. For columns [id, name, qty] with keyIndices [0], the
    // clause becomes name=VALUES(name),qty=VALUES(qty), with the names quoted. If every column is
    // a key, the clause is empty.
    StringBuilder updates = new StringBuilder();
    for (int i = 0; i < columns.size(); i++) {
      String column = columns.get(i);
      boolean isKey = false;
      for (int j = 0; j < keyIndices.length; j++) {
        if (i == keyIndices[j]) {
          isKey = true;
          break;
        }
      }

      if (!isKey) {
        if (updates.length() > 0) {
          updates.append(",");
        }

        updates.append(quoteIdentifier(column)).append("=").append("VALUES(").append(quoteIdentifier(column)).append(")");
      }

    }

    // schemaName is the insert target and tableName the source, aliased B. Neither is passed
    // through quoteIdentifier.
    String sql = "INSERT INTO " + schemaName + " SELECT * FROM " + tableName + " AS B ON DUPLICATE KEY UPDATE " + updates.toString();

    return sql;
  }
}
