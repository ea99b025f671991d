/*
 * Wraps a ColumnDefinition record that holds a name in field 0, a text value in field 1 and a
 * property table in field 2. Flag bits 1 and 2 give isEnabled and isReadOnly. Both constructors
 * set the same descriptor and flags. fromBase copies an existing record into this wrapper.
 */
package ObroVo;

import java.util.Hashtable;

class NameValueMessage extends ColumnDefinition
{
    public NameValueMessage()
    {
        setDescriptor(this.createDescriptor(29L));
        setFlags(192);
    }

    public NameValueMessage(String name, String value)
    {
        setDescriptor(this.createDescriptor(29L));
        setFlags(192);
        setName(name);
        setValue(value);
    }

    public String getName()
    {
        // An unset name reads as null.
        return readString(getField(0), null);
    }

    public String getValue()
    {
        // An unset value reads as an empty string rather than null.
        return readText(getField(1), "");
    }

    public Hashtable getProperties()
    {
        return readTable(getField(2));
    }

    public boolean isEnabled()
    {
        return hasFlag(1);
    }

    public boolean isReadOnly()
    {
        return hasFlag(2);
    }

    public void setName(String value)
    {
        setField(encodeSymbol(value), 0);
    }

    public void setValue(String value)
    {
        setField(encodeText(value), 1);
    }

    public static NameValueMessage fromBase(ColumnDefinition footer)
    {
        // A null reference and a record reporting isNull both give null, not an empty wrapper.
        if (footer != null && !footer.isNull())
        {
            NameValueMessage fm = new NameValueMessage();
            fm.copyFrom(footer);
            return fm;
        }
        else
            return null;
    }
}
