package ObroVo;

/**
 * Resolves an attribute by name; the first argument, if any, is passed on
 * with the name.
 */

public class DefaultAttributeResolver
   extends ResolverBase
   implements AttributeResolver
{
   @Override
   public String resolveAttribute(String name, String[] args)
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

         return StringUtils.valueOf(StringUtils.createValue(name, Environment.getDefault(), value).getResult());
      }
      catch (Exception ec)
      {
         throw new ConnectorException2(StringUtils.getName(this), StringUtils.getMessage(ec));
      }
   }
}
