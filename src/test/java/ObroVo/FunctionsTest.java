package ObroVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;
import org.junit.jupiter.api.Test;

class FunctionsTest {
    private static final Map<String, ScalarFunction> FUNCTIONS = FunctionRegistry.DEFAULT.getFunctions();

    /** A session as the engine hands one to its functions; GREATEST compares with it. */
    private static final SessionHolder SESSION = new SessionHolder() {
        @Override
        public MetadataSource getConfig() {
            return null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public ValueComparer getCommand() {
            return (left, right, operator) -> ((Comparable<Object>) left).compareTo(right) > 0;
        }

        @Override
        public TypedValueReader getReader() {
            return null;
        }

        @Override
        public TypedValueReader getWriter() {
            return null;
        }
    };

    private static Object call(String name, Object... args) throws Exception {
        FunctionDescriptor function = FUNCTIONS.get(name);
        return function.invoke(SESSION, args);
    }

    @Test
    void stringFunctionsComputeAndCheckTheirArguments() throws Exception {
        assertEquals("ABC", call("UPPER", "abc"));
        assertEquals("ell", call("SUBSTRING", "hello", 2, 3));
        assertEquals("a-b-", call("REPLACE", "aXbX", "X", "-"));
        assertEquals(4, call("LOCATE", "b", "abcb", 3));
        assertEquals("[a]]b]", call("QUOTENAME", "a]b"));
        assertEquals("a", call("TRIM", "BOTH", "x", "xxaxx"));
        assertEquals(7, call("GREATEST", 3, 7, 5));
        assertEquals(1, call("PATINDEX", "%", "abc"));
        assertEquals(0, call("PATINDEX", "%a_c%", "abbc"));
        assertEquals(4, call("PATINDEX", "%.c%", "abc.com"));
        assertEquals(7L, call("EXPR", "(1 + 2) * 3 - 10 / 4"));
        assertNull(call("UPPER", (Object) null));
        assertNull(call("PATINDEX", "%e%", null));

        ConnectorException2 e = assertThrows(ConnectorException2.class, () -> call("SUBSTRING", "hello"));
        assertEquals("The function SUBSTRING takes 2 to 3 arguments, but 1 were given.", e.getMessage());
        assertThrows(ConnectorException2.class, () -> call("MASK", "1234", "**"));
    }

    @Test
    void dateFunctionsReadAndBuildDates() throws Exception {
        assertEquals(2021, call("YEAR", "2021-03-04 10:11:12"));
        assertEquals(11, call("EXTRACT", "minute", "2021-03-04 10:11:12"));
        assertEquals("Sunday", call("DAYNAME", "2021-03-07"));
        assertEquals("2021-04-01 00:00:00", call("DATE_TRUNC2", "quarter", "2021-05-17 10:00:00").toString());
        assertEquals("2021-02-28 00:00:00", call("LDMONTH", "2021-02-10").toString());
        assertEquals("2021-03-04 00:00:00", call("STRTODATE", "04/03/2021", "dd/MM/yyyy").toString());
        assertEquals(738156, call("TO_DAYS", "2021-01-01"));
    }

    @Test
    void jsonFunctionsSelectByPath() throws Exception {
        String json = "{\"a\": {\"b\": [1, 2, 3.5]}, \"name\": \"x\\\"y\", \"items\": [{\"p\": 2}, {\"p\": 5}]}";
        assertEquals("x\"y", call("JSON_EXTRACT", json, "$.name"));
        assertEquals("5", call("JSON_EXTRACT", json, "$.items[1].p"));
        assertEquals("{\"b\":[1,2,3.5]}", call("JSON_EXTRACT", json, "$.a"));
        assertEquals(7.0, call("JSON_SUM", json, "$.items[x].p"));
        assertEquals(3, call("JSON_COUNT", json, "$.a.b[x]"));
        assertNull(call("JSON_EXTRACT", json, "$.missing"));
    }

    @Test
    void eachDateLiteralKeepsItsOwnCount() throws Exception {
        FilterOperator five = LiteralFunctionRegistry.findHandler((FunctionExpression) ((ComparisonCondition)
            QueryExpression.parse("SELECT a FROM t WHERE c = L_LAST_N_DAYS(5)").getWhere()).getRight(), null);
        LiteralFunctionRegistry.findHandler((FunctionExpression) ((ComparisonCondition)
            QueryExpression.parse("SELECT a FROM t WHERE c = L_LAST_N_DAYS(10)").getWhere()).getRight(), null);
        assertEquals(5, five.count);
    }

    @Test
    void lagKeepsTheTypeOfItsArgument() throws Exception {
        GroupedRowSet lag = new GroupedRowSet((FunctionExpression) QueryExpression.parse(
            "SELECT LAG(Name) OVER (ORDER BY Name) FROM Account").getStatement().getColumns().get(0), null);
        lag.updateArgument(null, new AbstractNode("ORDER BY", lag) {
            @Override
            public boolean isOrderKey() {
                return true;
            }
        });
        lag.bind(new BindContext(false, 16));
        assertEquals(java.sql.Types.VARCHAR, lag.getMetadata(0, 0).getPrecision());
    }
}
