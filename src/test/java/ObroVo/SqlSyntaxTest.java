package ObroVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlSyntaxTest {

    private static String names(ExpressionList<ParameterInfo> parameters) {
        List<String> names = new ArrayList<>();
        for (ParameterInfo parameter : parameters) {
            names.add(parameter.getName());
        }
        return String.join(" ", names);
    }

    @Test
    void statementsAreParsedAndWrittenBack() throws Exception {
        DatabaseProvider provider = DatabaseProvider.createDefault();

        QueryExpression select = QueryExpression.parse("SELECT a.Name, COUNT(*) AS n FROM [Account] a"
            + " INNER JOIN Contact c ON a.AccountId = c.ParentCustomerId WHERE a.Revenue > 10 AND c.City = 'Oslo'"
            + " GROUP BY a.Name ORDER BY n DESC LIMIT 5");
        assertEquals(StatementType.SELECT, select.getType());
        assertEquals("Account", select.getTableName());
        assertEquals("SELECT a.Name, COUNT(*) AS \"n\" FROM Account a INNER JOIN Contact c"
            + " ON a.AccountId = c.ParentCustomerId WHERE (a.Revenue > 10 AND c.City = 'Oslo')"
            + " GROUP BY a.Name ORDER BY n DESC LIMIT 5", provider.formatQuery(select.getStatement()));

        QueryExpression insert = QueryExpression.parse("INSERT INTO Account (Name, City) VALUES (?, ?)");
        assertEquals(StatementType.INSERT, insert.getType());
        assertEquals(2, insert.getParameters().size());
        assertEquals("INSERT INTO Account (\"Name\", \"City\") VALUES (@1, @2)", provider.formatQuery(insert.getStatement()));

        QueryExpression update = QueryExpression.parse("UPDATE Account SET Name = 'it''s' WHERE AccountId = @id");
        assertEquals(StatementType.UPDATE, update.getType());
        assertEquals("AccountId = @id", String.valueOf(update.getWhere()));
        assertEquals("UPDATE Account SET \"Name\" = 'it''s' WHERE AccountId = @id", provider.formatQuery(update.getStatement()));

        assertEquals("DELETE FROM Account WHERE (Name LIKE 'a%' OR NOT (City IS NULL))",
            provider.translate("DELETE FROM Account WHERE Name LIKE 'a%' OR NOT (City IS NULL)"));
        assertEquals("SELECT DISTINCT a, b AS \"c\" FROM t LEFT JOIN u ON t.x = u.y WHERE a BETWEEN 1 AND 5"
            + " GROUP BY a, b HAVING COUNT(*) > 1 ORDER BY a ASC, b DESC LIMIT 10 OFFSET 20",
            provider.translate("SELECT DISTINCT a, b AS c FROM t LEFT OUTER JOIN u ON t.x = u.y WHERE a BETWEEN 1 AND 5"
                + " GROUP BY a, b HAVING COUNT(*) > 1 ORDER BY a ASC, b DESC LIMIT 10 OFFSET 20"));
        assertEquals("SELECT a FROM t UNION ALL SELECT b FROM u ORDER BY 1 ASC",
            provider.translate("SELECT a FROM t UNION ALL SELECT b FROM u ORDER BY 1"));
    }

    @Test
    void parseErrorsStayOnTheirStatement() throws Exception {
        QueryExpression bad = QueryExpression.parse("SELECT FROM WHERE");
        assertEquals(StatementType.UNKNOWN, bad.getType());
        assertNull(bad.getStatement());
        assertEquals("Unknown token FROM encountered during parsing at position 7.", bad.getParseError().getMessage());
        Exception raised = assertThrows(Exception.class, () -> DatabaseProvider.createDefault().translate("SELECT FROM WHERE"));
        assertEquals(bad.getParseError().getMessage(), raised.getMessage());

        QueryExpression[] batch = QueryExpression.parseStatements("SELECT 1; SELEC x FROM t; DELETE FROM t WHERE a = 1; ;"
            + " UPDATE t SET a = 2", QueryExpression.createDefault());
        assertEquals(4, batch.length);
        assertEquals("SELEC x FROM t", batch[1].getText());
        assertEquals("Unknown token SELEC encountered during parsing at position 10.", batch[1].getParseError().getMessage());
        assertEquals(StatementType.DELETE, batch[2].getType());
        assertEquals("UPDATE t SET a = 2", batch[3].getText());
        assertNull(batch[3].getParseError());

        assertEquals("Unterminated string at position 26.",
            QueryExpression.parse("SELECT a FROM t WHERE b = 'x").getParseError().getMessage());
        assertEquals("Expected one statement but found 2.",
            QueryExpression.parse("SELECT * FROM t; SELECT 1").getParseError().getMessage());
        QueryExpression updategram = QueryExpression.parseStatements(" <sync><after/></sync>", null)[0];
        assertEquals("<sync><after/></sync>", updategram.getUpdategram().getText());
    }

    @Test
    void parametersAreFoundInEveryClauseInOrder() {
        QueryExpression query = QueryExpression.parse("SELECT a FROM t WHERE b = ? AND c IN"
            + " (SELECT d FROM u WHERE e = @x) ORDER BY a LIMIT ? OFFSET ?");
        assertEquals("@1 @x @2 @3", names(query.getParameters()));

        QueryExpression call = QueryExpression.parseProcedureCall("call SetState('Account', ?, 1, 2)",
            QueryExpression.createDefault());
        assertEquals(StatementType.SP, call.getType());
        assertTrue(call.isProcedureCall());
        assertEquals("@1", names(call.getParameters()));
        QueryExpression broken = QueryExpression.parseProcedureCall("call SetState('Account'", QueryExpression.createDefault());
        assertTrue(broken.isProcedureCall());
        assertEquals(ConnectorException2.class, broken.getParseError().getClass());
        assertSame(StatementType.SP, QueryExpression.parse("EXEC SetState @Table = 'Account', @Id = ?").getType());
    }

    @Test
    void tableDefinitionsKeepSizesScalesAndDefaults() throws Exception {
        DatabaseProvider provider = DatabaseProvider.createDefault();
        assertEquals("CREATE TABLE t (\"id\" INT NOT NULL, \"name\" VARCHAR(20) NOT NULL DEFAULT 'it''s',"
            + " \"price\" DECIMAL(10,2), PRIMARY KEY (\"id\"))",
            provider.translate("CREATE TABLE t (id INT PRIMARY KEY, name VARCHAR(20) DEFAULT 'it''s' NOT NULL,"
                + " price DECIMAL(10,2))"));
        assertEquals("DROP TABLE IF EXISTS t", provider.translate("DROP TABLE IF EXISTS t"));
    }

    @Test
    void aCopiedFilteredSourceLeavesTheConditionsOfTheOriginal() throws Exception {
        FilterCondition condition = new FilterCondition(new ColumnReferenceNode(new ColumnReference("City"), null, null),
            ComparisonOperator.EQUAL, null, null);
        ConditionalQuery original = new ConditionalQuery(new ArrayList<>(List.of(condition)), null, "a", null, false, null, null);
        original.copyWith(null, "b", null, false, null, null);
        assertSame(original, condition.getParent());
    }

    @Test
    void anExistsOverAnOrOrAnInequalityOfKeysStaysASemiJoin() throws Exception {
        ColumnMetadata[] columns = {new ColumnInfo5(0, "", "", "t", "t", "Id", "", java.sql.Types.VARCHAR, 0, 36, 36,
            java.sql.Types.VARCHAR, false, true, false, false, false, true, false, null, null, null)};
        SchemaSource schema = (SchemaSource) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {SchemaSource.class}, (proxy, method, args) -> method.getName().equals("getTables") ? columns : null);
        for (String condition : new String[] {"(b.Id = a.Id OR b.Name = a.Name)", "b.Id > a.Id"}) {
            QueryExpression query = QueryExpression.parse("SELECT a.Name FROM Account a WHERE EXISTS (SELECT b.Id FROM Account b WHERE "
                + condition + ")");
            QueryExpression.initialize(query, null, schema, NormalizerOptions.create(new String[] {"SemiAntiJoinExists"}));
            assertEquals("SELECT a.Name FROM Account a LEFT SEMI JOIN Account b ON " + condition, String.valueOf(query.getStatement()));
        }
    }
}
