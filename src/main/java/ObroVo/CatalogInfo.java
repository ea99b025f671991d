/*
 * A catalog as the metadata calls return it: its name and extra attributes as a name/value list.
 */
package ObroVo;

import java.util.List;

public class CatalogInfo implements PropertyProvider {
    private final String name;
    private final List<String> attributes;

    public CatalogInfo(String name, List<String> attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String getProperty(String key) {
        return NameValueLists.lookupValue(this.attributes, key);
    }

    @Override
    public String[] getPropertyNames() {
        return NameValueLists.keysOf(this.attributes);
    }
}
