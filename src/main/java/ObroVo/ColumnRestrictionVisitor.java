/*
 * Removes column references from query criteria when the visited table has a filter entry whose
 * metadata does not mark the column as searchable or valid in WHERE, and excludeUnmatched is set.
 * visitColumn returns null for such a column. visitCondition then carries the removal upward,
 * dropping a comparison that lost either side and reducing a logical filter to whichever side
 * survives. References outside the criteria clause, and columns of tables with no entry in the
 * map, go to the base visitor unchanged.
 */
package ObroVo;

import java.util.Hashtable;

/**
 * ColumnRestrictionVisitor 扩展了 QueryVisitor，用于在条件中过滤掉按规则视为无效的列。
 * 访问者采用表格列过滤器、表上下文以及是否应排除不匹配列的布尔指示来
 * 评估和转换查询内的表达式。
 */
public class ColumnRestrictionVisitor extends QueryVisitor {
    private final Hashtable<String, ColumnFilter> tableMap;  //将表格名称映射到其各自的列过滤器规则。
    private final boolean excludeUnmatched;                  //指示是否排除不满足过滤器条件的列的标志。
    private final TableName selectStatement;                 //要应用过滤器的目标表格上下文。

    /**
     * 使用表格过滤器、表上下文和排除标志初始化 ColumnRestrictionVisitor。
     *
     * @param tableFilters 将表格名称映射到 ColumnFilter 规则的哈希表。
     * @param selectStatement 当前评估所针对的表。
     * @param excludeUnmatched 一个布尔标志，指示是否应排除不匹配列（true 排除，false 包含）。
     */
    public ColumnRestrictionVisitor(Hashtable<String, ColumnFilter> tableFilters, TableName selectStatement,
            boolean excludeUnmatched) {
        tableMap = tableFilters;
        this.excludeUnmatched = excludeUnmatched;
        this.selectStatement = selectStatement;
    }

    /**
     * 重写 visitColumn 方法，按过滤器规则评估条件中的列引用，
     * 并根据列元数据决定排除或保留列。
     *
     * @param val 表示查询中待评估的列表达式。
     * @return 符合过滤规则的 ColumnExpression，被排除时返回 null。
     * @throws Exception 处理过程中发生的错误。
     */
    @Override
    protected ColumnExpression visitColumn(ColumnExpression val) throws Exception {
        // Only handle criteria based column references
        if (QueryClause.CRITERIA == clause
                && val instanceof ColumnReference) {
            ColumnFilter filter;
            // The table name is normalized before lookup, so map keys must be stored in the same
            // normalized form.
            String name = StringUtils.normalizeName(selectStatement.getName());

            if (tableMap.containsKey(name)) {
                filter = tableMap.get(name);
                ColumnMetadata meta = filter.getColumn(val.getName());

                // A column absent from the filter's metadata counts as unmatched. IsValidInWhere
                // is read as a boolean that defaults to false.
                boolean matches = meta != null
                        && (meta.isSearchable() || StringUtils.toBoolean(meta.getProperty("IsValidInWhere"), false));

                if (!matches && excludeUnmatched)
                    return null;
            }
        }

        return super.visitColumn(val);
    }

    /**
     * 重写 visitCondition 方法，评估逻辑或比较条件：
     * - 对于 LogicalFilter，评估左右表达式；两者都保留时重新组合，只保留一侧时返回该侧。
     * - 对于 ComparisonCondition，两侧都保留时重新构造比较条件，否则返回 null。
     * - 其他情况调用父类方法。
     *
     * @param task 表示待评估的条件。
     * @return 评估后的条件，可能是新条件、原条件或 null。
     * @throws Exception 处理过程中发生的错误。
     */
    @Override
    protected AbstractTask visitCondition(AbstractTask task) throws Exception {
        if (task instanceof LogicalFilter) {
            LogicalFilter lop = (LogicalFilter) task;
            ValueExpression left = visitExpression(lop.getLeft());
            ValueExpression right = visitExpression(lop.getRight());

            // The original node is returned when neither side changed. The check is by identity,
            // so only the very same child objects count as unchanged.
            if (left == lop.getLeft() && right == lop.getRight())
                return lop;

            // If only the right side was removed, the left side alone replaces the filter, and
            // vice versa. If both were removed, null goes to the caller so the parent can drop
            // this filter too.
            if (left == null || right == null) {
                if (left != null)
                    return (AbstractTask) left;
                if (right != null)
                    return (AbstractTask) right;
                return null;
            }

            return new LogicalFilter(left, lop.getOperator(), right);
        }
        if (task instanceof ComparisonCondition) {
            ComparisonCondition lop = (ComparisonCondition) task;
            ValueExpression left = visitExpression(lop.getLeft());
            ValueExpression right = visitExpression(lop.getRight());

            if (left == lop.getLeft() && right == lop.getRight())
                return lop;

            // A comparison cannot stand with one operand, so losing either side removes the whole
            // comparison.
            if (left == null || right == null)
                return null;

            return new ComparisonCondition(left, lop.getOperator(), right);
        }

        return super.visitCondition(task);
    }
}
