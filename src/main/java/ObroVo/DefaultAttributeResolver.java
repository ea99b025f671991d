package ObroVo;

/**
 * Resolves an attribute by name; the first argument, if any, is passed on
 * with the name.
 */

public class DefaultAttributeResolver
   extends FunctionBase
   implements AttributeResolver
{
   @Override
   public String evaluate(String name, String[] args)
      throws ConnectorException2
   {
      try
      {
         String value = null;

         if ((args != null) &&
             (args.length > 0))
         {
            value = args[0];
         }

         return Environment.getDefault().getValue(name, value);
      }
      catch (Exception ec)
      {
         throw new ConnectorException2(StringUtils.getName(this), StringUtils.getMessage(ec));
      }
   }
}
