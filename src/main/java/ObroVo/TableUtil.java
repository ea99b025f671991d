package ObroVo;

import java.util.List;

/**
 * Table helpers of the statement code: the tables a statement reads (as a MatchRule picks
 * them), filtering expression lists with a Scorer, and the names of temporary (#TEMP) and
 * staging tables.
 */
public final class TableUtil {
    /** The suffix that marks a temporary table. */
    public static final String TEMP_SUFFIX = "#TEMP";

    private TableUtil() {
    }

    /** The table references of the statement that the rule matches, as the rule merges them. */
    public static ExpressionList<TableName> collectTables(JoinQueryExpression statement, MatchRule rule) throws Exception {
        ExpressionList<TableName> tables = new ExpressionList<TableName>();
        if (statement != null) {
            statement.accept(new TableSourceWalker(tables, rule));
        }
        return tables;
    }

    /** Adds the named tables that the statement reads (within joins, nested references and subqueries) to the list. */
    @SuppressWarnings("unchecked")
    public static void collectTables(JoinQueryExpression statement, List tables) {
        try {
            tables.addAll(collectTables(statement, new MatchRule() {
                public TableName merge(TableName table, MatchContext kind) {
                    return table;
                }

                public boolean matches(TableName table, MatchContext kind) {
                    return kind == MatchContext.SimpleTable;
                }

                public boolean accepts(TableName table, MatchContext kind) {
                    return true;
                }
            }));
        } catch (Exception ex) {
            throw new IllegalStateException("The tables of the statement could not be read: " + StringUtils.getMessage(ex), ex);
        }
    }

    /** Adds the items of the source that the scorer accepts (a score of 0 or more) to the target. */
    @SuppressWarnings("unchecked")
    public static void filter(ExpressionList source, ExpressionList target, Scorer scorer) {
        for (Object item : source) {
            if (scorer.score((SecurityMarker) item) >= 0) {
                target.add(item);
            }
        }
    }

    public static boolean isTempTable(String tableName) {
        return tableName != null && tableName.toUpperCase().endsWith(TEMP_SUFFIX);
    }

    /** The temporary table whose rows are inserted into the table in one statement. */
    public static TableName getStagingTable(TableName table) {
        return new TableName(table.getCatalog(), table.getSchema(), table.getName() + TEMP_SUFFIX);
    }
}
