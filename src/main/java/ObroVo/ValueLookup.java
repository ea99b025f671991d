package ObroVo;

/**
 * Looks up values by name.
 */
public interface ValueLookup
{
    /**
     * Returns the value for the given name, or null if there is none.
     */
    String findValue(String name);

    /**
     * Returns the names that have values.
     */
    String[] getValues();
}
