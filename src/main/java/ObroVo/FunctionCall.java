/*
 * Bundles a function's argument expressions and values with an evaluation context, and evaluates a
 * named function by passing itself to the Evaluator.
 */
package ObroVo;

class FunctionCall
{
  protected ColumnMetadata[] argExprs;
  protected Object[] argValues;
  private EvalState evalContext;
  private Evaluator evaluator;
  
  public FunctionCall(final ColumnMetadata[] argExprs, final Object[] argValues)
  {
    this.argExprs = argExprs;
    this.argValues = argValues;
  }
  
  public void setEvalContext(final EvalState ctx)
  {
    this.evalContext = ctx;
  }
  
  public EvalState getEvalContext()
  {
    return this.evalContext;
  }

  public void setEvaluator(final Evaluator evaluator) {
    this.evaluator = evaluator;
  }
  
  /**
   * setEvaluator must be called first; without an evaluator this throws NullPointerException.
   */
  public Object evaluate(final String functionName) throws Exception
  {
    return this.evaluator.evaluate(functionName, this);
  }
}
