/*
 * Rewrites GROUP BY or ORDER BY entries that name a select-list alias into the aliased select
 * item, one query block at a time. visit walks both sides of compound queries, skips blocks
 * without a FROM, and first runs a ReplacingVisitor over the block. It then loads that block's
 * aliased select items into the shared ColumnMatcher and passes each entry of the chosen clause
 * through JoinBuilder.replaceAliases. The matcher's list is replaced for every block, so it always
 * reflects the block being rewritten.
 */
package ObroVo;

import java.util.List;

final class AliasResolver extends StatementVisitor {

    /**
     * Fixed at construction; selects which of the two clauses visit rewrites, and is also handed
     * to the matcher.
     */
    final private QueryClause clause;
    final private ColumnMatcher matcher;

    /**
     * Creates a new instance of AliasResolver
     */
    public AliasResolver(StatementVisitor parser, List<Exception> errors, QueryClause clause) {
        super(parser, errors);
        
        this.clause = clause;
        
        this.matcher = new ColumnMatcher(this.clause);
    }

    @Override
    public void visit(JoinQueryExpression query, SchemaSource tableMap) throws Exception {

        // Only QueryExpressionNode instances are handled; any other query kind is left unchanged.
        if (!(query instanceof QueryExpressionNode)) {
            return;
        }

        // Each side of a compound query is resolved against its own select list, left side first.
        if (query instanceof CompoundQueryExpression) {
            CompoundQueryExpression qObj = (CompoundQueryExpression)query;
            visit(qObj.getLeft(), tableMap);
            visit(qObj.getRight(), tableMap);
            return;
        }
        
        QueryExpression2 sObj = (QueryExpression2)query;

        // A block with no FROM gets neither the replacing pass nor alias resolution.
        if (sObj.getFrom() == null) {
            return;
        }

        // The replacing pass runs before alias lookup, with this resolver as its parser and the
        // same errors list and table map.
        query.accept(new ReplacingVisitor(this, errors, tableMap));

        // An empty target clause has nothing to rewrite, so the alias list is never built.
        if (clause == QueryClause.GROUPBY && sObj.getGroupBy().size() == 0) {
            return;
        }

        if (clause == QueryClause.ORDERBY && sObj.getOrderBy().size() == 0) {
            return;
        }

        // Only aliased select items can be referenced by alias, so unaliased ones are left out of
        // the matcher's list.
        ExpressionList<ColumnExpression> itmList = new ExpressionList<ColumnExpression>();
        for (ColumnExpression itmExpr : sObj.getSelectList()) {
            if (itmExpr.hasAlias()) {
                itmList.add(itmExpr);
            }
        }


        // Overwrites the list left by any earlier block, so aliases never leak between blocks of a
        // compound query.
        matcher.setSelectItems(itmList);
        
        if (clause == QueryClause.GROUPBY) {
            ExpressionList grpExprs = sObj.getGroupBy();
            
            for (int i = 0; i < grpExprs.size(); i++) {
                ValueExpression replaced = JoinBuilder.replaceAliases(
                    (ValueExpression) grpExprs.get(i),
                    null,
                    matcher
                );
                
                // Identity comparison: the matcher returns the same object when nothing matched,
                // so unchanged entries are not rewritten.
                if (replaced != grpExprs.get(i)) {
                    grpExprs.set(i, replaced);
                }
            }
            
            sObj.setGroupBy(grpExprs);
        }
        
        if (clause == QueryClause.ORDERBY) {
            ExpressionList orderExprs = sObj.getOrderBy();
            
            for (int i = 0; i < orderExprs.size(); i++) {
                OrderItem orderItm = (OrderItem) orderExprs.get(i);
                ValueExpression orderExpr = orderItm.getExpression();
                
                ValueExpression replaced = JoinBuilder.replaceAliases(
                    orderExpr, null, matcher
                );
                
                // OrderItem is rebuilt with the new expression, keeping its sort direction and
                // explicit null-ordering flags.
                if (replaced != orderExpr) {
                    orderExprs.set(
                        i,
                        new OrderItem(
                            replaced,
                            orderItm.getSortOrder(),
                            orderItm.isNullOrderGiven(),
                            orderItm.isNullsFirst()
                        )
                    );
                }
            }
            
            sObj.setOrderBy(orderExprs);
        }
    }

    class ColumnMatcher implements NodeReplacer {
        private final QueryClause clause;

        public ColumnMatcher(QueryClause clause) {
            this.clause = clause;
        }

        @Override
        public boolean accepts(ValueExpression itemAliasExpr, ValueExpression itemExpr) {
            if (itemAliasExpr instanceof ColumnReference) {
                // Because && binds tighter than ||, ORDER BY references match whatever itemExpr
                // is, while GROUP BY references match only when itemExpr is null.
                if (itemExpr == null && clause == QueryClause.GROUPBY || clause == QueryClause.ORDERBY) {
                    String attr = ((ColumnReference)itemAliasExpr).getName();
                    for (ColumnExpression itmExpr : selectItems) {
                        String coln = itmExpr.getAlias();
                        // Alias comparison ignores case, so ORDER BY TOTAL matches a select item
                        // aliased total.
                        if (StringUtils.equalsIgnoreCase(coln, attr)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public ValueExpression replace(ValueExpression itemAliasExpr, ValueExpression itemExpr) {
            String attr = ((ColumnReference)itemAliasExpr).getName();
            for (ColumnExpression itmExpr : selectItems) {
                String coln = itmExpr.getAlias();
                if (StringUtils.equalsIgnoreCase(coln, attr)) {
                    // The first select item whose alias matches wins; the replacement is built
                    // from it with its alias set to null.
                    return new ColumnBuilder().expression(itmExpr).alias((String)null).build();
                }
            }
            // Returning the input unchanged is what the caller's identity check relies on.
            return itemAliasExpr;
        }

        /**
         * Null until setSelectItems runs; accepts and replace iterate it, so visit sets it before
         * any replacement.
         */
        private ExpressionList<ColumnExpression> selectItems;

        public void setSelectItems(ExpressionList<ColumnExpression> itemList) {
            selectItems = itemList;
        }
    }
}
