/*
 * One privilege on a column, as DatabaseMetaData.getColumnPrivileges describes it: the column,
 * who granted the privilege to whom, the privilege (SELECT, INSERT, UPDATE, REFERENCES) and
 * whether the grantee may grant it on.
 */
package ObroVo;

public class ColumnPrivilege {
    private final String catalog;
    private final String schema;
    private final String table;
    private final String column;
    private final String grantor;
    private final String grantee;
    private final String privilege;
    private final boolean grantable;

    public ColumnPrivilege(String catalog, String schema, String table, String column, String grantor, String grantee,
            String privilege, boolean grantable) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.column = column;
        this.grantor = grantor;
        this.grantee = grantee;
        this.privilege = privilege;
        this.grantable = grantable;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    public String getTable() {
        return this.table;
    }

    public String getColumn() {
        return this.column;
    }

    public String getGrantor() {
        return this.grantor;
    }

    public String getGrantee() {
        return this.grantee;
    }

    public String getPrivilege() {
        return this.privilege;
    }

    public boolean isGrantable() {
        return this.grantable;
    }
}
