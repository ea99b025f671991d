/*
 * Walks query expressions and shortens generated function-column labels to 128 characters.
 * Compound queries are visited on both sides. Each plain query first passes through a
 * ReplacingVisitor, then its column list is rebuilt and set back only when a label was cut.
 */
package ObroVo;

import java.util.List;

/**
 * Statement visitor that truncates default names of function columns
 * longer than 128 characters.
 */
public class StringLengthLimiter extends StatementVisitor {

  /**
   * Creates a new StringLengthLimiter.
   *
   * @param next next visitor in chain
   * @param errors error collection
   */
  public StringLengthLimiter(StatementVisitor next, List<Exception> errors) {
    super(next, errors);
  }

  @Override
  public void visit(JoinQueryExpression currentParent, SchemaSource input) throws Exception {
    if (!(currentParent instanceof QueryExpressionNode)) {
      return;
    } else if (currentParent instanceof CompoundQueryExpression) {
      visit(((CompoundQueryExpression) currentParent).getLeft(), input);
      visit(((CompoundQueryExpression) currentParent).getRight(), input);
    } else {
      currentParent.accept(new ReplacingVisitor(this, errors, input));
      QueryExpression2 query = (QueryExpression2) currentParent;
      ExpressionList newColumns = new ExpressionList();
      boolean changed = false;
      for (ColumnExpression c : query.getColumns()) {
        // A label counts as generated when it matches the label that a fresh FunctionExpression
        // with the same parent and parameters would get, so other labels are kept; a 200-character
        // generated label becomes its first 128 characters.
        if (c instanceof FunctionExpression && StringUtils.equalsIgnoreCase(c.getLabel(), new FunctionExpression(c.getName(), ((FunctionExpression) c).getArguments()).getLabel()) && c.getLabel().length() > 128) {
          changed = true;
          String name = c.getLabel().substring(0, 128);
          newColumns.add(new FunctionExpression(c.getName(), name, ((FunctionExpression) c).getArguments(), c.isResolved(), ((FunctionExpression) c).getOptions()));
        } else {
          newColumns.add(c);
        }
      }
      if (changed) {
        query.setColumns(newColumns);
      }
    }
  }
}
