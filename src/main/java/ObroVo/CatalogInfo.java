/*
 * A catalog as the metadata calls return it: its name and extra attributes as a name/value list.
 */
package ObroVo;

import java.util.List;

public class CatalogInfo {
    private final String name;
    private final List<String> attributes;

    public CatalogInfo(String name, List<String> attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    public String getName() {
        return this.name;
    }
}
