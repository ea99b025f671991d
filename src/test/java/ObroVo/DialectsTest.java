package ObroVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DialectsTest {
    private static final String INSERT = "INSERT INTO Account (Name, City) VALUES (?, ?)";

    private static JoinQueryExpression statement(String sql) {
        return QueryExpression.parse(sql).getStatement();
    }

    @Test
    void providersQuoteAndWriteParametersInTheirOwnSyntax() throws Exception {
        assertEquals("INSERT INTO Account (\"Name\", \"City\") VALUES (@1, @2)",
            DatabaseProvider.forName("sqlite").translate(INSERT));

        DatabaseProvider oracle = DatabaseProvider.forName("Oracle");
        assertEquals("Oracle", oracle.getProviderName());
        assertEquals("INSERT INTO Account (\"Name\", \"City\") VALUES (?, ?)", oracle.translate(INSERT));

        DatabaseProvider mysql = new MySqlDialect();
        assertEquals("INSERT INTO Account (`Name`, `City`) VALUES (?, ?)", mysql.translate(INSERT));
        assertEquals("UPDATE Account SET `City` = ? WHERE Name = 'x'",
            mysql.translate("UPDATE Account SET City = ? WHERE Name = 'x'"));
        assertEquals("SELECT COUNT(*) AS `n` FROM Account", mysql.translate("SELECT COUNT(*) AS n FROM Account"));

        assertEquals("Sqlite", DatabaseProvider.forName("NoSuchDatabase").getProviderName());
        DatabaseProvider changed = DatabaseProvider.forName("ORACLE");
        changed.setFunctionRegistry(mysql.getFunctionRegistry());
        assertEquals("INSERT INTO Account (`Name`, `City`) VALUES (?, ?)", changed.translate(INSERT));
        assertEquals("INSERT INTO Account (\"Name\", \"City\") VALUES (?, ?)",
            DatabaseProvider.forName("ORACLE").translate(INSERT));
    }

    @Test
    void oraclePagesWithRownumWhereOthersWriteLimit() throws Exception {
        UpperCaseAdapter oracle = new UpperCaseAdapter(null, null);
        oracle.registry = new FunctionRegistry("\"%s\"", "?", false, false, true, false, true);
        String paged = oracle.toSql(statement("SELECT Name FROM Account WHERE Revenue > 10 ORDER BY Name LIMIT 10 OFFSET 20"));
        assertTrue(paged.startsWith("SELECT * FROM ( SELECT \"SQL\".*, ROWNUM \"ROW_NUMBER\" FROM (SELECT Name FROM Account"),
            paged);
        assertTrue(paged.endsWith(" WHERE Revenue > 10 ORDER BY Name ASC) \"SQL\" )"
            + " WHERE \"ROW_NUMBER\" > 20 and \"ROW_NUMBER\" <= 30"), paged);
        assertFalse(paged.contains("LIMIT"), paged);
        assertTrue(oracle.toSql(statement("SELECT Name FROM Account LIMIT 10"))
            .endsWith(") \"SQL\" ) WHERE \"ROW_NUMBER\" <= 10"));
        assertTrue(oracle.toSql(statement("SELECT Name FROM Account OFFSET 5"))
            .endsWith(") \"SQL\" ) WHERE \"ROW_NUMBER\" > 5"));
        String update = oracle.toSql(statement("UPDATE Account SET City = ? WHERE Name = 'x'"));
        assertTrue(update.startsWith("UPDATE Account") && update.endsWith(" SET \"City\" = ? WHERE Name = 'x'"), update);

        assertEquals("SELECT Name FROM Account WHERE Revenue > 10 ORDER BY Name ASC LIMIT 10 OFFSET 20",
            new PostgreSQLConnector(null).toSql(statement("SELECT Name FROM Account WHERE Revenue > 10 ORDER BY Name"
                + " LIMIT 10 OFFSET 20")));
    }

    @Test
    void tablesAreCreatedAndAlteredWithTheTargetsTypes() throws Exception {
        String create = "CREATE TABLE t (id INT PRIMARY KEY, name VARCHAR(20) NOT NULL, price DECIMAL(10,2), flag BIT,"
            + " at DATETIME)";
        assertEquals("CREATE TABLE t (\"id\" integer NOT NULL, \"name\" varchar(20) NOT NULL, \"price\" decimal(10, 2),"
            + " \"flag\" boolean, \"at\" timestamp, PRIMARY KEY (\"id\"))", new PostgreSQLConnector(null).toSql(statement(create)));
        assertEquals("CREATE TABLE t (\"id\" INT NOT NULL, \"name\" TEXT NOT NULL, \"price\" REAL, \"flag\" INT,"
            + " \"at\" DATETIME, PRIMARY KEY (\"id\"))", new H2Adapter(null).toSql(statement(create)));

        DatabricksSqlDialect databricks = new DatabricksSqlDialect(null);
        assertEquals("CREATE TABLE t (\"a\" INTEGER)", databricks.toSql(statement("CREATE TEMPORARY TABLE t (a INT)")));
        assertEquals("ALTER TABLE t ADD COLUMN (\"x\" INT)", databricks.toSql(statement("ALTER TABLE t ADD x INT")));
        assertEquals("ALTER TABLE t ADD \"at\" timestamp",
            new PostgreSQLConnector(null).toSql(statement("ALTER TABLE t ADD at DATETIME")));
        assertEquals("ALTER TABLE s.t RENAME TO s.u",
            DatabaseProvider.forName("Oracle").translate("ALTER TABLE s.t RENAME TO s.u"));
    }

    @Test
    void columnTypeChangesKeepTheSizesTheyAdjust() throws Exception {
        java.util.List<String> sql = new java.util.ArrayList<>();
        KafkaAdapter adapter = new KafkaAdapter(null) {
            @Override
            public ConnectionSession prepare(ProtocolRequest request) {
                sql.add(request.getConnection().getText());
                return null;
            }

            @Override
            public ColumnAlterSpec executeQuery(ConnectionSession session, EmptyList params, int maxRows) {
                return null;
            }
        };
        KafkaAdapter.ColumnTypeAlter alter = adapter.new ColumnTypeAlter(adapter, null);
        TableName t = new TableName(null, null, "t");
        ColumnMetadata text = new ColumnMetadata("c", java.sql.Types.VARCHAR, 50);
        alter.changeColumnType(t, text, text, 3);
        alter.changeColumnType(t, decimal(12, 4), decimal(10, 2), 1);
        assertEquals("[ALTER TABLE t ADD \"c\" string(150,0) NOT NULL, ALTER TABLE t ADD \"d\" decimal(12,4)]", sql.toString());
    }

    @Test
    void aBackupWhoseCommitFailsLeavesTheTableToARestore() throws Exception {
        java.util.List<String> sql = new java.util.ArrayList<>();
        KafkaAdapter adapter = new KafkaAdapter(null) {
            @Override
            public DriverCapabilities getHandler() {
                DriverCapabilities capabilities = new DriverCapabilities();
                capabilities.transactionalDdl = true;
                return capabilities;
            }

            @Override
            public boolean isAutoCommit() {
                return false;
            }

            @Override
            public void commit() throws Exception {
                throw new Exception("The commit failed.");
            }

            @Override
            public void rollback() {
            }

            @Override
            public String getDefaultSchema() {
                return null;
            }

            @Override
            public ConnectionSession prepare(ProtocolRequest request) {
                sql.add(request.getConnection().getText());
                return null;
            }

            @Override
            public ColumnAlterSpec executeQuery(ConnectionSession session, EmptyList params, int maxRows) {
                return null;
            }
        };
        TableBackupHandler backups = new TableBackupHandler(adapter, true, null);
        TableName t = new TableName(null, null, "t");
        assertThrows(Exception.class, () -> backups.backup(t));
        backups.restore(t);
        // the rename was rolled back: the restore drops no table
        assertEquals(2, sql.size(), sql.toString());
    }

    @Test
    void oracleTellsWhenAnIndexItDisabledCannotBeEnabledAgain() throws Exception {
        java.sql.Connection sqlite = java.sql.DriverManager.getConnection("jdbc:sqlite::memory:");
        OracleDriverAdapter oracle = new OracleDriverAdapter(null) {
            @Override
            public ResultSetReader executeQuery(String sql, EmptyList params) throws Exception {
                return new ResultSetReader(sqlite.createStatement().executeQuery("SELECT 'T_PK' AS INDEX_NAME, 'P' AS CONSTRAINT_TYPE"));
            }

            @Override
            public ColumnAlterSpec execute(ProtocolRequest request, EmptyList params, int maxRows) throws Exception {
                if (request.getConnection().getText().contains("ENABLE")) {
                    throw new Exception("ORA-02437: cannot validate (T_PK) - primary key violated");
                }
                return null;
            }
        };
        TableName t = new TableName(null, null, "T");
        oracle.preWrite(t);
        assertThrows(Exception.class, () -> oracle.postWrite(t));
        sqlite.close();
    }

    private static ColumnMetadata decimal(int precision, int scale) {
        return new ColumnMetadata(0, "", "", "t", null, "d", null, java.sql.Types.DECIMAL, 0, 0, precision, scale,
            false, true, true, false, false, false, true, null, null, null);
    }
}
