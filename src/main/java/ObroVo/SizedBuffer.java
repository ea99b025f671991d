/*
 * Holds a single NameValueMessage in structure slot 0. add replaces it and getFirst reads it back.
 */
package ObroVo;

class SizedBuffer
    extends ColumnDefinition
{
    public void add(NameValueMessage value)
    {
       setStructure(value, 0);
    }

    public NameValueMessage getFirst()
    {
        return NameValueMessage.fromBase(getStructure(0));
    }

    public SizedBuffer()
    {
        setDescriptor(createDescriptor(24L));
        setFlags(192);
    }
}
