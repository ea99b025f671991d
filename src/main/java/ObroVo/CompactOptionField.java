/*
 * Column definition with a fixed descriptor and flags; options are added encoded, with 0 as the
 * second addOption argument for strings and 1 for longs.
 */
package ObroVo;

class CompactOptionField extends ColumnDefinition
{
    public CompactOptionField()
    {
        setDescriptor(createDescriptor(41L));
        setFlags(0xc0);
    }

    public void addString(String str)
    {
        addOption(encodeString(str), 0);
    }

    public void addLong(long longVal)
    {
        addOption(encodeLong(longVal), 1);
    }
}
