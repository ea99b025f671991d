/*
 * Keeps an ordered, growable list of ListEntry items with index access. getItem and setItem throw
 * IndexOutOfBoundsException for indexes outside 0 to count()-1, and setItem replaces an entry
 * rather than inserting one.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

class ItemList2 extends HeaderBase {

    private List<ListEntry> items;

    public ItemList2(){
        items = new ArrayList<ListEntry>();
    }

    public void clearItems(){
        items.clear();
    }

    public int count(){
        return this.items.size();
    }

    public void addItem(ListEntry item){
        items.add(item);
    }

    public ListEntry getItem(int index){
        return items.get(index);
    }

    public void setItem(ListEntry item, int index){
        items.set(index, item);
    }
}
