/*
 * Task whose run empties the public Hashtable; a null field is skipped rather than failing.
 */
package ObroVo;

import java.util.Hashtable;

class HashtableCache implements ActionTask {
    public Hashtable entries;

    public HashtableCache() {
        this.entries = new Hashtable();
    }

    @Override
    public void run() throws Exception {
        if (entries != null) {
            entries.clear();
        }
    }
}
