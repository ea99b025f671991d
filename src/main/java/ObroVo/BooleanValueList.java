/*
 * Typed view of ObjectListBase items that reads an element as a boolean.
 */
package ObroVo;

class BooleanValueList extends ObjectListBase
{
    public boolean getBoolean(final int n) {
        return (Boolean) items.get(n);
    }
}
