/*
 * Builds the result of a SELECT SCOPE_IDENTITY(): one column, named by the alias of the select
 * item (else SCOPE_IDENTITY), holding the key the connection generated last. setRowCount caps the
 * rows taken from the end of the generated keys (a SELECT SCOPE_IDENTITY() asks for one).
 */
package ObroVo;

import java.util.List;
import java.util.Vector;

class IdentityResultBuilder {
    private CoreConnection connection;
    private ProtocolRequest request;
    private int rowCount = 1;
    private ColumnAlterSpec result;

    public void setConnection(CoreConnection connection) {
        this.connection = connection;
    }

    public void setRequest(ProtocolRequest request) {
        this.request = request;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void build() throws Exception {
        String columnName = "SCOPE_IDENTITY";
        QueryExpression query = this.request == null ? null : this.request.getConnection();
        if (query != null && query.getSelect() != null && query.getSelect().getColumns().size() == 1) {
            String alias = query.getSelect().getColumns().get(0).getAlias();
            if (!StringUtils.isNullOrEmpty(alias)) {
                columnName = alias;
            }
        }
        Vector rows = new Vector();
        GeneratedKeyInfo keys = this.connection.getGeneratedKeyInfo();
        if (keys != null && keys.getRows() != null) {
            List<ConnectionProperties2> generated = keys.getRows();
            for (int i = Math.max(0, generated.size() - this.rowCount); i < generated.size(); i++) {
                Vector row = new Vector();
                row.add(generated.get(i).getProperty(keys.getKeyName()));
                rows.add(row);
            }
        }
        ColumnMetadata[] columns = new ColumnMetadata[] { new ColumnMetadata(columnName, columnName) };
        this.result = new CursorFactory(this.connection, null).setData(columns, rows).build();
    }

    public ColumnAlterSpec getResult() {
        return this.result;
    }
}
