/*
 * Rewrites queries whose FROM list forms a join chain into one nested join of the configured type.
 * Compound queries are handled by visiting each side. Other query nodes first get a
 * ReplacingVisitor pass; then, if JoinDetector reports a chain, the table list is folded into a
 * single joined table and the WHERE clause is kept.
 */
package ObroVo;

import java.util.List;

public class JoinChainRewriter extends StatementVisitor {
	private JoinType joinType;

    public JoinChainRewriter(StatementVisitor previous, List<Exception> exceptions, JoinType type) {
        super(previous, exceptions);
        this.joinType = type;
    }

    @Override
    public void visit(JoinQueryExpression query, SchemaSource source) throws Exception {
    	if (!(query instanceof QueryExpressionNode))
    		return;

    	if (query instanceof CompoundQueryExpression) {
    		this.visit(((CompoundQueryExpression)query).getLeft(), source);
    		this.visit(((CompoundQueryExpression)query).getRight(), source);
    	}
    	else {
	        QueryExpression2 query2 = (QueryExpression2)query;
	
	        query2.accept(new ReplacingVisitor(this, errors, source));
	
	        if (!JoinDetector.isJoinChain(query2))
	            return;
	
	         ExpressionList tables = query2.getTables();
	         AbstractTask where = query.getWhere();
	         TableName current = (TableName)tables.get(tables.size() - 1);
	
	        // Folds from the end: tables A, B, C become join(B, C), then join(A, join(B, C)).
	        for (int i = tables.size() - 1; i >= 1; i--) {
	        	TableName previous = (TableName)tables.get(i - 1);
	        	
	        	boolean hasDtNotSuppored = joinType == JoinType.LEFT || joinType == JoinType.RIGHT || joinType == JoinType.FULL;
	        	
	            // For LEFT, RIGHT or FULL joins a derived table is wrapped in a new TableName
	            // before joining.
	            if (current.isDerived() && hasDtNotSuppored)
	                current = new TableName(null, current);
	            
	            current = JoinBuilder.join(previous, current, joinType, false, false, null);
	        }
	
	        ExpressionList list = new ExpressionList();
	        list.add(current);
	
	        query2.setTables(list);
	        query2.setWhere(where);
    	}
    }



}
