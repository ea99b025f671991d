/*
 * Evaluates its single argument as an expression through one shared ExpressionEvaluator, passing
 * no extra arguments; any other argument count raises an error.
 */
package ObroVo;

public class ArgFunction extends FunctionBase implements AttributeResolver {
   private static final ExpressionEvaluator evaluator = new ExpressionEvaluator();

   @Override
   public String evaluate(String[] args) throws ConnectorException2 {
      if(args.length != 1) {
         throw Messages.create(StringUtils.getName(this), "You must set one parameter.", new Object[0]);
      } else {
         return evaluator.evaluate(args[0], new String[0]);
      }
   }
}
