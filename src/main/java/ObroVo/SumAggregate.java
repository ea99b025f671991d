/*
 * SUM aggregate that gives small integer inputs a wider result type while keeping other types as
 * the base class reports them. The type is computed on the first call and cached, so later calls
 * return it even if they pass a different context.
 */
package ObroVo;

import java.sql.Types;
import java.util.List;

final class SumAggregate extends AggregateFunction
{
    private ColumnTypeInfo cachedResult;
    
    public SumAggregate(final FunctionExpression functionExpression, final List<ExpressionNode> list) {
        super(functionExpression, "SUM", list);
    }
    
    @Override
    public ColumnTypeInfo getResultType(final ExpressionContext expressionContext) throws Exception {
        if (this.cachedResult == null) {
            final ColumnTypeInfo baseType = super.getResultType(expressionContext);
            int n = -1;
            // widen small integer types: TINYINT -> INTEGER, INTEGER/SMALLINT -> BIGINT
            switch (baseType.type) {
                case Types.TINYINT: {
                    n = Types.INTEGER;
                    break;
                }
                case Types.INTEGER:
                case Types.SMALLINT: {
                    n = Types.BIGINT;
                    break;
                }
            }
            if (n == -1) {
                this.cachedResult = baseType;
            }
            else {
                // The widened type's three size values come from ColumnTypeMapper for the
                // context's config and fill the ColumnTypeInfo in order.
                final int[] sizes = ColumnTypeMapper.resolve(expressionContext.getConfig(), n, null, null, null, false);
                this.cachedResult = new ColumnTypeInfo(n, sizes[0], sizes[1], sizes[2]);
            }
        }
        return this.cachedResult;
    }
}
