/*
 * One entity of a RetrieveMultiple response as RetrieveMultipleParser reads it: its attributes
 * (value and CRM type; values from linked entities also carry the linked entity's alias and
 * attribute name), the formatted labels of attributes, the logical name of the entity, and the
 * MoreRecords flag and paging cookie of the page.
 */
package ObroVo;

import java.util.Hashtable;

class RetrieveMultipleResult {
    /** An attribute value with its CRM type; alias and attributeName are set for linked-entity values. */
    static class Entry {
        final Object value;
        final String type;
        final String alias;
        final String attributeName;

        Entry(Object value, String type, String alias, String attributeName) {
            this.value = value;
            this.type = type;
            this.alias = alias;
            this.attributeName = attributeName;
        }
    }

    /** The attributes by name. */
    final Hashtable entries = new Hashtable();
    /** The formatted labels by attribute name. */
    final Hashtable values = new Hashtable();
    String entityName;
    String moreRecords;
    String pagingCookie;

    void addAttribute(String name, String value, String type) {
        if (name != null) {
            this.entries.put(name, new Entry(value == null ? "" : value, type, null, null));
        }
    }

    void addAliased(String name, String value, String type, String alias, String attributeName) {
        if (name != null) {
            this.entries.put(name, new Entry(value == null ? "" : value, type, alias, attributeName));
        }
    }

    void addFormatted(String name, String label) {
        if (name != null && label != null) {
            this.values.put(name, label);
        }
    }
}
