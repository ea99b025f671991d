/*
 * Mutable bean pairing a name with a list of DbNode items; the setters store the given references
 * directly.
 */
package ObroVo;

import java.util.List;

class ReferenceGroup {
    private String name;
    private List<DbNode> items;

    public List<DbNode> getItems() {
        return items;
    }

    public void setItems(List<DbNode> items) {
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
