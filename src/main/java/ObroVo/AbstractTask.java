package ObroVo;

abstract public class AbstractTask extends ValueExpression implements SecurityMarker {
  abstract public void execute(RowVisitor rv) throws Exception;

  @Override
  protected void attach(ValueExpression statement) {
  }
}
