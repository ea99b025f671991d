package ObroVo;

import java.util.List;

/**
 * A name with its list of values. Entries compare by name, ignoring case.
 */
public final class NameValueEntry
    implements ValueLookup
{
    private final String name;
    private final List<String> values;

    /**
     * Constructs an instance with the given name and values.
     *
     * @param name name.
     * @param values values.
     */
    public NameValueEntry(String name, List<String> values )
    {
        this.name = name;
        this.values = values;
    }

    /**
     * Converts the given array of names to an array of name-value pairs.
     *
     * @param names Names to initialize the set of output name-value pairs.
     *
     * @return The array of name-value pairs.
     */
    public static NameValueEntry[] fromNames(String[] names)
    {
        NameValueEntry[] properties = null;

        if(names != null)
        {
            properties = new NameValueEntry[names.length];
            for (int count = 0; count < names.length; count++)
            {
                properties[count] = new NameValueEntry(names[count],  null);
            }
        }

        return properties;
    }

    public String getName()
    {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String findValue(String name)
    {
        return NameValueLists.lookupValue(values,  name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getValues()
    {
        return NameValueLists.keysOf(values);
    }

    public NameValueEntry copy()
    {
        return new NameValueEntry(name, values);
    }


// Overrides

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object other)
    {
        if (other instanceof NameValueEntry)
        {
            NameValueEntry xother = (NameValueEntry)other;
            return namesEqual(getName(), xother.getName());
        }
        else
        {
            return false;
        }
    }

    private boolean namesEqual(String s1,  String s2)
    {
        // null equals null.
        if (s1 == null)
        {
            return s2 == null;
        }
        else
        {
            return s1.equalsIgnoreCase(s2);
        }
    }

    @Override
    public int hashCode()
    {
        // Folds case per character, matching the comparison in equals.
        int hash = 0;
        if (name != null)
        {
            for (int i = 0; i < name.length(); i++)
            {
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
            }
        }
        return hash;
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException 
    {
        return copy();
    }
}
