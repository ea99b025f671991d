package ObroVo;

/**
 * Base of the value expressions that are built from other expressions and are neither a
 * column, a function call nor a literal: arithmetic (BinaryExpression) and sub-queries
 * (MetadataRequest). A select list item holds one through an ExpressionWrapper.
 */
public abstract class NestedExpression extends ValueExpression {

    @Override
    public boolean isComposite() {
        return true;
    }
}
