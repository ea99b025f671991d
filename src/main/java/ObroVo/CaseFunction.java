/*
 * Rewrites a one- or two-argument ISNULL call into a CASE function expression. matches accepts
 * only a FunctionExpression named ISNULL, in any letter case, with one or two arguments. translate
 * casts without checking, so it needs matches to have passed first. The shared constants supply
 * the 1, 0 and empty-parameter values.
 */
package ObroVo;

final class CaseFunction implements FunctionTranslator
{
   private final static ParameterInfo one = 
      new ParameterInfo( new BoundParameter( DataType.NUMBER, "1" ) );
   private final static ParameterInfo zero = 
      new ParameterInfo( new BoundParameter( DataType.NUMBER, "0" ) );
   private final static ParameterInfo nullValue = 
      new ParameterInfo( BoundParameter.empty() );

   /**
    * translate - convert ISNULL(x) to a CASE expression (1 when x is null, else 0) and
    * ISNULL(x, y) to one that gives y when x is null, else x
    */
   @Override
   public ValueExpression translate( ColumnExpression expression ) 
      throws Exception
   {
      ValueExpression of;
      FunctionExpression function = (FunctionExpression) expression;
      ExpressionList values = new ExpressionList();
      ComparisonCondition iS = new ComparisonCondition(
         function.getArguments().get(0), 
            ComparisonOperator.IS, CaseFunction.nullValue );
     
      // Slot 0 is left null; the IS test, the value for a true test and the fallback follow in
      // slots 1 to 3.
      values.add(null);
      values.add( iS );
      // ISNULL(a, b) gives b when a IS the empty parameter and a otherwise; with one argument (the
      // only other count matches allows) the result is 1 or 0.
      if ( function.getArguments().size() == 2 )
      {
         values.add( (ValueExpression) function.getArguments().get(1) );
         values.add( (ValueExpression) function.getArguments().get(0) );
      }
      else
      {
         values.add( CaseFunction.one );
         values.add( CaseFunction.zero );
      }
      
      // Carrying the alias over means an alias given to the ISNULL call is not lost in the
      // rewrite.
      if ( function .hasAlias() )
      {
         of = new FunctionExpression( "CASE", 
            function.getAlias(), values );
      }
      else
         of = new FunctionExpression( "CASE", values );

      return of;
   }
   
   /**
    * matches - see if the expression is ISNULL with one or two arguments
    */
   @Override
   public boolean matches( ColumnExpression expression )
   {
      if ( ! ( expression instanceof FunctionExpression ) )
         return false;
      
      FunctionExpression function = (FunctionExpression) expression ;
      
      if ( StringUtils.equalsIgnoreCase( "ISNULL", function.getName() ) 
         && ( 1 == function.getArguments().size() || 2 == function.getArguments().size() ) ) 
         return true;
      
      return false;
   }
   
}
