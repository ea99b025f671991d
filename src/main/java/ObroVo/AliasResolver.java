package ObroVo;

import java.util.List;

final class AliasResolver extends QueryProcessor {

    final private ClauseType clause;
    final private ColumnMatcher matcher;

    /**
     * Creates a new instance of AliasResolver
     */
    public AliasResolver(QueryProcessor parser, List<Exception> errors, ClauseType clause) {
        super(parser, errors);
        
        this.clause = clause;
        
        this.matcher = new ColumnMatcher(this.clause);
    }

    @Override
    public void process(SqlStatement query, TableMap tableMap) throws Exception {

        if (!(query instanceof QueryStatement)) {
            return;
        }

        if (query instanceof CompoundQuery) {
            CompoundQuery qObj = (CompoundQuery)query;
            process(qObj.getLeft(), tableMap);
            process(qObj.getRight(), tableMap);
            return;
        }
        
        SelectStatement sObj = (SelectStatement)query;

        if (sObj.getFromClause() == null) {
            return;
        }

        query.accept(new AliasScopeVisitor(this, errors, tableMap));

        if (clause == ClauseType.GROUPBY && sObj.getGroupBy().size() == 0) {
            return;
        }

        if (clause == ClauseType.ORDERBY && sObj.getOrderBy().size() == 0) {
            return;
        }

        ExpressionList<ColumnExpression> itmList = new ExpressionList<ColumnExpression>();
        for (ColumnExpression itmExpr : sObj.getSelectItems()) {
            if (itmExpr.hasAlias()) {
                itmList.add(itmExpr);
            }
        }


        matcher.setSelectItems(itmList);
        
        if (clause == ClauseType.GROUPBY) {
            ExpressionList grpExprs = sObj.getGroupBy();
            
            for (int i = 0; i < grpExprs.size(); i++) {
                ValueExpression replaced = ExpressionTransformer.transform(
                    (ValueExpression) grpExprs.get(i),
                    null,
                    matcher
                );
                
                if (replaced != grpExprs.get(i)) {
                    grpExprs.set(i, replaced);
                }
            }
            
            sObj.setGroupBy(grpExprs, sObj.getHaving());
        }
        
        if (clause == ClauseType.ORDERBY) {
            ExpressionList orderExprs = sObj.getOrderBy();
            
            for (int i = 0; i < orderExprs.size(); i++) {
                OrderByItem orderItm = (OrderByItem) orderExprs.get(i);
                ValueExpression orderExpr = orderItm.getExpression();
                
                ValueExpression replaced = ExpressionTransformer.transform(
                    orderExpr, null, matcher
                );
                
                if (replaced != orderExpr) {
                    orderExprs.set(
                        i,
                        new OrderByItem(
                            replaced,
                            orderItm.isDescending(),
                            orderItm.getNullOrder(),
                            orderItm.getCollation()
                        )
                    );
                }
            }
            
            sObj.setOrderBy(orderExprs);
        }
    }

    class ColumnMatcher implements ExpressionMatcher {
        private final ClauseType clause;

        public ColumnMatcher(ClauseType clause) {
            this.clause = clause;
        }

        @Override
        public boolean matches(ValueExpression itemAliasExpr, ValueExpression itemExpr) {
            if (itemAliasExpr instanceof ColumnReference) {
                if (itemExpr == null && clause == ClauseType.GROUPBY || clause == ClauseType.ORDERBY) {
                    String attr = ((ColumnReference)itemAliasExpr).getName();
                    for (ColumnExpression itmExpr : selectItems) {
                        String coln = itmExpr.getName();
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
                String coln = itmExpr.getName();
                if (StringUtils.equalsIgnoreCase(coln, attr)) {
                    return new ColumnExpressionBuilder().setSource(itmExpr).setAlias((String)null).build();
                }
            }
            return itemAliasExpr;
        }

        private ExpressionList<ColumnExpression> selectItems;

        public void setSelectItems(ExpressionList<ColumnExpression> itemList) {
            selectItems = itemList;
        }
    }
}
