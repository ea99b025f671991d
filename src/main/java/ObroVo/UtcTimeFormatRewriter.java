/*
 * Rewrites a zero-argument UTC_TIME call, in any letter case, into FORMAT(SYSUTCDATETIME(),
 * 'HH:mm:ss') and keeps its alias. matches selects the calls, and translate builds the
 * replacement.
 */
package ObroVo;

/**
 * UTC_TIME without arguments is rewritten to FORMAT(SYSUTCDATETIME, 'HH:mm:ss').
 * 
 */
final class UtcTimeFormatRewriter implements FunctionTranslator {

  /**
   * Both static instances are placed into every rewritten argument list.
   */
  private static final ParameterInfo timeFormat = 
    new ParameterInfo(DataType.STRING, "HH:mm:ss");
  private static final FunctionExpression utcNow =
    new FunctionExpression("SYSUTCDATETIME", new ExpressionList<ValueExpression>());
  
  /* (non-Javadoc)
   * @see ObroVo.FunctionTranslator#translate(ObroVo.ColumnExpression)
   */
  @Override
  public ValueExpression translate(final ColumnExpression column) throws Exception {

    if (!StringUtils.equalsIgnoreCase("UTC_TIME",  column.getName())) {
    	
      return column;
    
    }
    // The cast requires that matches was checked first; a non-function column named UTC_TIME would
    // throw ClassCastException here.
    FunctionExpression fun = (FunctionExpression)column;
    
    ExpressionList<ValueExpression> ps = new ExpressionList<ValueExpression>();
    ps.add(utcNow);
    ps.add(timeFormat);
    if (column.hasAlias()) {
      return new FunctionExpression("FORMAT", fun.getAlias(), ps);
    }
    else {
      return new FunctionExpression("FORMAT", ps);
    }
    
  }

  /* (non-Javadoc)
   * @see ObroVo.FunctionTranslator#matches(ObroVo.ColumnExpression)
   */
  @Override
  public boolean matches(final ColumnExpression column) {

    if (!(column instanceof FunctionExpression)) {
      return false;
    }
    FunctionExpression fun = (FunctionExpression)column;
    // A UTC_TIME call with any arguments is not matched.
    return (StringUtils.equalsIgnoreCase("UTC_TIME",  fun.getName()) && (0 == fun.getArguments().size()));
  }

}
