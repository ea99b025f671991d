/*
 * Abstract value expression that visitors reach through accept; attach deliberately does nothing.
 */
package ObroVo;

abstract public class AbstractTask extends ValueExpression implements SecurityMarker {
  abstract public void accept(StatementVisitor2 rv) throws Exception;

  @Override
  protected void attach(ValueExpression statement) {
  }
}
