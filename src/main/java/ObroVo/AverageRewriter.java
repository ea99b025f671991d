/*
 * Rewrites an ungrouped, unordered single-table query whose select list holds only one-argument
 * SUM or COUNT calls and whose HAVING compares such a call with a numeric parameter. The result
 * selects from a derived table built from a clone of the original, reduced to a COUNT(*) column
 * with no HAVING. The outer query turns the comparison into a WHERE on that count column.
 * isSumOrCountCall both tests a call and records it in countCalls, and rewrite then requires that
 * list to be non-empty.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

class AverageRewriter extends QueryRewriter {
    private static String sumName = "SUM";
    private static String countName = "COUNT";
    /**
     * Filled as a side effect of isSumOrCountCall, only for calls whose descriptor isSupported
     * accepts.
     */
    private List<FunctionExpression> countCalls = new ArrayList<>();//记录通过检查的 SUM/COUNT 调用

    public AverageRewriter(QueryContext context, QueryHandler handler)
	{
		super(context, handler);
	}
    //创建COUNT(*)函数的方法
    private FunctionExpression newCountCall(){

        ExpressionList args = new ExpressionList();
        args.add(new AllColumnsExpression());
        return new FunctionExpression(countName, args);
    }
    private FunctionExpression getCountCall(){
        return newCountCall();
    }

    /**
     * Only an expression carrying a bound NUMBER parameter passes. When _starAllowed is true, the
     * parameter's integer value, read with -1000 passed as the default, must also equal 1.
     */
    private boolean isCountOperand(ValueExpression _expr, boolean _starAllowed) throws Exception {
        BoundParameter p = _expr.getParameter();
        if (p == null 
            || !(p.getDataType() == DataType.NUMBER)
            || _starAllowed && p.getIntValue(-1000) != 1)
            return false;

        return true;
    }

    /**
     * Returns true for a SUM or COUNT (name compared ignoring case) with exactly one argument that
     * passes isCountOperand in star mode. Such a call still matches when isSupported rejects it,
     * but it is then not recorded.
     */
    private boolean isSumOrCountCall(ValueExpression _expr) throws Exception {
        FunctionDescriptor fd = findFunction(_expr);
        if (fd == null)
            return false;
        if (!(StringUtils.equalsIgnoreCase(fd.getName(), countName)
            || StringUtils.equalsIgnoreCase(fd.getName(), sumName)))
            return false;

        ExpressionList parameters = ((FunctionExpression)_expr).getArguments();

        if (parameters == null || parameters.size() != 1)
            return false;

        if (!isCountOperand((ValueExpression)parameters.get(0), true))
            return false;

        if (isSupported(fd))
            countCalls.add((FunctionExpression)_expr);

        return true;
    }

    /**
     * The sum/count side is replaced by a reference to the count alias, while the operator and the
     * numeric side stay in place, so operand order is preserved. Returns null when neither
     * orientation fits.
     */
    private  ComparisonCondition rewriteAverageOperands(AbstractTask _task) throws Exception {
        if (!(_task instanceof ComparisonCondition))
            return null;

        ComparisonCondition cond = (ComparisonCondition) _task;

        if (isSumOrCountCall(cond.getLeft()) 
            && isCountOperand(cond.getRight(), false)) {
            return new ComparisonCondition(new ColumnReference(getCountCall().getAlias()), cond.getOperator(), cond.getRight());
        }

        if (isSumOrCountCall(cond.getRight()) 
            && isCountOperand(cond.getLeft(), false)) {
            return new ComparisonCondition(cond.getLeft(), cond.getOperator(), new ColumnReference(getCountCall().getAlias()));
        }

        return null;
    }

    // 将带条件的 SUM/COUNT 查询改写为：外层查询从只含 COUNT(*) 的子查询中按条件筛选
    @Override
    protected QueryExpressionNode rewrite(QueryContext _options) throws Exception
	{
		QueryExpressionNode selectBase = _options.getRequest().getConnection().getSelect();

		if (! (selectBase instanceof QueryExpression2))
			return null;

		if (selectBase.getGroupBy() != null && selectBase.getGroupBy().size() > 0)
			return null;

        if (selectBase.getOrderBy() != null && selectBase.getOrderBy().size() > 0)
			return null;

        TableName table = selectBase.getTable();

        if (table.hasJoin() 
            || table.isDerived()
            || table.isFunction() 
            || table.isUnion())
            return null;

        // Every select column must be an accepted SUM/COUNT call; a single other column aborts the
        // rewrite.
        for (ColumnExpression expr : selectBase.getColumns())
            if (!isSumOrCountCall(expr))
                return null;

        ComparisonCondition newCond = rewriteAverageOperands(((QueryExpression2)selectBase).getHaving());

        if (newCond == null)
            return null;

        if (countCalls.size() == 0)
			return null;

        // Two clones are needed: newBase becomes the inner count-only query wrapped as a derived
        // table, and outerBase keeps the original's other settings while selecting from it.
        QueryExpression2 newBase = (QueryExpression2)selectBase.clone();

        TableName newTable = new TableName(newBase, selectBase.getTable().getAlias());

        ExpressionList parentAll = new ExpressionList();
        
		// Each original column becomes a reference into the derived table, keeping that column's
		// own alias as the output name.
		for (ColumnExpression e : selectBase.getColumns())
			parentAll.add(new ColumnReference(newTable, getCountCall().getAlias(), e.getAlias()));

        QueryExpression2 outerBase = (QueryExpression2)selectBase.clone();
        // HAVING is cleared on both queries because the condition has moved into the outer WHERE.
        outerBase.setHaving((AbstractTask)null);
        ExpressionList selectCountOnly = new ExpressionList();
        selectCountOnly.add(getCountCall());
        newBase.setHaving((AbstractTask)null);
        newBase.setColumns(selectCountOnly);

        outerBase.setTable(newTable);
        outerBase.setWhere(newCond);
        outerBase.setColumns(parentAll);

        return outerBase;

    }
}
