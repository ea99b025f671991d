/*
 * Keeps named entries in insertion order and looks them up by name or alias after normalizing the
 * lookup name.
 */
package ObroVo;

import java.util.Iterator;
import java.util.Vector;

public class NameMatchList {
    private Vector<NamedEntry> entries = new Vector();

    public NameMatchList addEntry(NamedEntry entry) {
        this.entries.add(entry);
        return this;
    }

    /**
     * Returns the live vector, so changes made through it alter this list.
     */
    public Vector<NamedEntry> getEntries() {
        return this.entries;
    }

    /**
     * The loop ends either when the iterator runs out or when an entry's name or alias equals the
     * normalized name; with duplicates the first match wins, as in findEntry.
     */
    public boolean containsName(String name) {
        name = StringUtils.normalize(name);
        Iterator<NamedEntry> it = this.entries.iterator();

        NamedEntry entry;
        do {
            if (!it.hasNext()) {
                return false;
            }

            entry = it.next();
        } while(!name.equals(entry.getName()) && !name.equals(entry.getAlias()));

        return true;
    }

    public NamedEntry findEntry(String name) {
        name = StringUtils.normalize(name);
        Iterator<NamedEntry> it = this.entries.iterator();

        NamedEntry entry;
        do {
            if (!it.hasNext()) {
                return null;
            }

            entry = it.next();
        } while(!name.equals(entry.getName()) && !name.equals(entry.getAlias()));

        return entry;
    }
}
