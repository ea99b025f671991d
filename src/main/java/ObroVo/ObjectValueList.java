package ObroVo;

class ObjectValueList extends ObjectListBase
{
    public DataValue getValueAt(final int n) {
        return (DataValue) items.get(n);
    }
}
