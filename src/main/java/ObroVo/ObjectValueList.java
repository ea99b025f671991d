/*
 * Typed view of ObjectListBase items that casts an element to Value.
 */
package ObroVo;

class ObjectValueList extends ObjectListBase
{
    public Value getValueAt(final int n) {
        return (Value) items.get(n);
    }
}
