package ObroVo;

/**
 * The values of the process environment that scripts can read by name: the Java system
 * properties, then the environment variables.
 */
public class Environment
{
   private static final Environment DEFAULT = new Environment();

   public static Environment getDefault()
   {
      return DEFAULT;
   }

   /**
    * The named value, or defaultValue when neither a system property nor an environment
    * variable has the name.
    */
   public String getValue(String name, String defaultValue)
   {
      if (StringUtils.isNullOrEmpty(name))
      {
         return defaultValue;
      }
      String value = System.getProperty(name);
      if (value == null)
      {
         value = System.getenv(name);
      }
      return value == null ? defaultValue : value;
   }
}
