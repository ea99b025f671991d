package ObroVo;

/**
 * Wraps one QueryExpressionNode as a leaf task. execute hands this node to the visitor's visit,
 * isComposite is false and the bound parameter is the default one. clone builds a new node that
 * shares the same expression object.
 */
public final class ValueNode extends AbstractTask {
   private final QueryExpressionNode value;

   public ValueNode(QueryExpressionNode value) {
      this.value = value;
   }

   @Override
   public void accept(StatementVisitor2 visitor) throws Exception {
      visitor.visit(this);
   }

   @Override
   public boolean isComposite() {
      return false;
   }

   @Override
   public BoundParameter getParameter() {
      return BoundParameter.empty();
   }

   public QueryExpressionNode getValue() {
      return this.value;
   }

   @Override
   public Object clone() {
      return new ValueNode(this.getValue());
   }
}
