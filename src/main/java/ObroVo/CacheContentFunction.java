/*
 * Function call that, when its first argument is a named expression, turns that argument's string
 * into a JSON parser and stores it as a context attribute under that name, so later calls in the
 * same context reuse it. The parser replaces the first argument value, the other arguments are
 * evaluated on each call, and the resolved function is invoked on the resolved target; any other
 * first argument takes the base evaluation.
 */
package ObroVo;

import java.util.List;

final class CacheContentFunction extends CallExpression
{
  public CacheContentFunction(FunctionExpression paramFunctionExpression, String paramString, List<Expression> paramList)
  {
    super(paramFunctionExpression, paramString, paramList);
  }
  
  @Override
  public Object evaluate(ExpressionContext paramExpressionContext, ColumnAlterSpec paramIResultSet)
    throws Exception
  {
    if (getArgumentCount() <= 0) {
      return null;
    }
    Expression localExpression = getArgument(0);
    if ((localExpression instanceof NamedExpression))
    {
      String str = ((NamedExpression)localExpression).getName();
      ContentParserHolder localContentParserHolder = (ContentParserHolder)paramExpressionContext.getAttribute(str);
      // The holder is built only once per name and context, and later calls reuse it without
      // evaluating the argument again.
      if (localContentParserHolder == null)
      {
        String content = (String)localExpression.evaluate(paramExpressionContext, paramIResultSet);
        // Empty content returns null and stores nothing, so the next call tries again.
        if (StringUtils.isEmpty(content)) {
          return null;
        }
        localContentParserHolder = new ContentParserHolder();
        // load only sets the parser input; parsing happens in run.
        localContentParserHolder.load(content);
        paramExpressionContext.setAttribute(str, localContentParserHolder);
      }
      Object localObject = resolveFunction(paramExpressionContext);
      argumentValues[0] = localContentParserHolder.parser;
      for (int j = 1; j < argumentValues.length; j++) {
        argumentValues[j] = getArgument(j).evaluate(paramExpressionContext, paramIResultSet);
      }
      return ((FunctionDescriptor)localObject).invoke(resolveTarget(paramExpressionContext), argumentValues);
    }
    return super.evaluate(paramExpressionContext, paramIResultSet);
  }
  
  class ContentParserHolder
    implements ActionTask
  {
    public final JsonNavigator parser;
    
    public ContentParserHolder()
    {
      this.parser = new JsonNavigator(null);
      this.parser.setBuildTree(true);
      this.parser.config("CacheContent=False");
      this.parser.config("FireEventsOnBrackets=True");
      this.parser.config("StringProcessingOptions=1");
    }
    
    public void load(String paramString)
    {
      this.parser.setInput(paramString);
    }
    
    @Override
    public void run()
      throws Exception
    {
      this.parser.parse();
    }
  }
}
