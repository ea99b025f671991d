package ObroVo;

/**
 * Something that carries extra named properties (name/value pairs) beside its fixed fields.
 */
public interface PropertyProvider {
   String getProperty(String name);

   String[] getPropertyNames();
}
