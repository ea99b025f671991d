/*
 * Collection contract: add CollectionItem entries singly, read them back as a list.
 */
package ObroVo;

import java.util.List;

public interface ItemCollection {
   void addItem(CollectionItem item);

   List<CollectionItem> getItems();
}
