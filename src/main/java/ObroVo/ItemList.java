/*
 * A list whose getItem casts the stored element at an index to IntPair.
 */
package ObroVo;

class ItemList extends ObjectListBase
{

  ItemList()
  {
  }

  public IntPair getItem(int index)
  {
    return (IntPair)items.get(index);
  }
}
