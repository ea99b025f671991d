/*
 * Holds settings as groups of leaf entries and shows them two ways. One is a Swing tree of root,
 * groups and leaves. The other is a flat list of rows where each group takes one row, followed by
 * its leaves unless it is collapsed. nodeAt, indexOfGroup, valueAt, setValueAt and
 * setGroupCollapsed all count rows the same way, so collapsing a group shifts the row numbers of
 * everything after it. valueAt also turns stored values into display text, decrypting encrypted
 * strings and masking hidden ones.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

class PropertyTableModel implements TreeModel {

    private Root root;
    private EventListenerList listeners;

    /* inner class start */
    class Root {

        public List<Group> groups;

        public Root() {
            this.groups = new ArrayList<Group>();
        }

    }
    /* inner class end */

    public PropertyTableModel() {
        this.root = new Root();
        this.listeners = new EventListenerList();
    }

    /**
     * Groups are matched by title ignoring case, so adding "Proxy" after "proxy" appends to the
     * existing group; a new group is added at the end only when none matches.
     */
    public void addEntry(String groupTitle,String leafLabel, String key, Object value, Object defaultValue, boolean readOnly, boolean masked) {

        Group theEntry = null;
        Iterator<Group> groupIterator = this.root.groups.iterator();
        while (groupIterator.hasNext()) {
            Group g = groupIterator.next();
            if (groupTitle.equalsIgnoreCase(g.title)) {
                theEntry = g;
            }
        }
        if (theEntry == null) {
            theEntry = new Group(groupTitle);
            this.root.groups.add(theEntry);
        }
        theEntry.entries.add(new Leaf(leafLabel, key, value, defaultValue, readOnly, masked));

    }

    @Override
    public Object getRoot() {
        return this.root;
    }

    @Override
    public Object getChild(Object aParent, int aIndex) {
        // Root children are groups and group children are leaves; any other parent has none, and
        // an index outside the list makes List.get throw.
        if (aParent instanceof Root) {
            return ((Root)aParent).groups.get(aIndex);
        } else if (aParent instanceof Group) {
            return ((Group)aParent).entries.get(aIndex);
        }
        return (Object)null;
    }

    @Override
    public int getChildCount(Object aParent) {
        if (aParent instanceof Root) {
            return ((Root)aParent).groups.size();
        } else if (aParent instanceof Group) {
            return ((Group)aParent).entries.size();
        }
        return 0;
    }

    @Override
    public boolean isLeaf(Object aNode) {
        // Only Leaf nodes count as leaves, so a group with no entries is still shown as a branch.
        if (aNode instanceof Leaf) {
            return true;
        }
        return false;
    }

    @Override
    public void valueForPathChanged(TreePath aPath, Object aNewValue) {
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return 0;
    }

    @Override
    public void addTreeModelListener(TreeModelListener aListener) {
        this.listeners.add(TreeModelListener.class, aListener);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener aListener) {
        this.listeners.remove(TreeModelListener.class, aListener);
    }

    /**
     * Returns the row of the last group whose title, or leaf whose key, equals the argument
     * ignoring case, or -1 if none matches; leaves of collapsed groups are neither counted nor
     * matched.
     */
    public int indexOfGroup(String groupTitle) {

        int index = -1;
        int groupIndex = -1;
        Iterator<Group> groups = this.root.groups.iterator();
        while (groups.hasNext()) {
            Group g = groups.next();
            index++;
            if (StringUtils.equalsIgnoreCase(g.title, groupTitle)) {
                groupIndex = index;
            }
            if (!g.collapsed) {
                Iterator<Leaf> leafs = g.entries.iterator();
                while (leafs.hasNext()) {
                    Leaf leaf = leafs.next();
                    index++;
                    if (StringUtils.equalsIgnoreCase(leaf.key, groupTitle)) {
                        groupIndex = index;
                    }
                }
            }
        }
        return groupIndex;

    }

    public Object valueAt(int aRow) {

        Object selected = this.nodeAt(aRow);
        if (selected instanceof Leaf) {
            Leaf aLeaf = (Leaf)selected;
            Object valueToReturn = aLeaf.value;
            // Encrypted strings are decrypted first. When the leaf is masked, the result is
            // replaced by one asterisk per character of the value as stored, so a stored "abc"
            // shows as "***".
            if (valueToReturn instanceof String && PasswordCodec.isEncrypted((String)valueToReturn)) {
                valueToReturn = PasswordCodec.decrypt((String)valueToReturn);
            }
            if (aLeaf.masked && aLeaf.value != null) {
                int charCount = aLeaf.value.toString().length();
                StringBuilder sb = new StringBuilder(charCount);
                while (charCount-- > 0) {
                    sb.append("*");
                }
                valueToReturn = sb.toString();
            }
            return valueToReturn;
        }
        return null;

    }

    public void setValueAt(int aRow, Object value) {
        Object selected = this.nodeAt(aRow);
        Object objectToSave = value;
        if (objectToSave instanceof String && !PasswordCodec.isEncrypted((String)objectToSave)) {
            objectToSave = PasswordCodec.encrypt((String)objectToSave);
        }
        // Only a Leaf row takes the value; group rows and rows past the end leave the model
        // unchanged.
        if (selected instanceof Leaf) {
            ((Leaf)selected).value = objectToSave;
        }
    }

    /**
     * Walks groups and their visible leaves in order, counting rows from 0. With group A holding
     * two leaves and collapsed group B holding one, rows 0 to 3 are A, its two leaves, then B, and
     * row 4 gives null.
     */
    public Object nodeAt(int aRow) {

        int index = -1;
        Iterator<Group> groups = this.root.groups.iterator();
        while (groups.hasNext()) {
            Group g = groups.next();
            index++;
            if (index == aRow) {
                return g;
            }
            if (!g.collapsed) {
                Iterator<Leaf> leafs = g.entries.iterator();
                while (leafs.hasNext()) {
                    Leaf leaf = leafs.next();
                    index++;
                    if (index == aRow) {
                        return leaf;
                    }
                }
            }
        }
        return null;

    }

    /**
     * Has an effect only when the row is a group; leaf rows and out-of-range rows are ignored.
     */
    public void setGroupCollapsed(int aRow, boolean collapsed) {
        Object leafAtRow = this.nodeAt(aRow);
        if (leafAtRow instanceof Group) {
            ((Group)leafAtRow).collapsed = collapsed;
        }
    }

    //inner class start
    public class Group {

        public final String title;
        public List<Leaf> entries;
        /**
         * Starts as false, so a new group shows its leaves in the row view.
         */
        public boolean collapsed;

        public Group(String aTitle) {
            this.title = aTitle;
            this.entries = new ArrayList<Leaf>();
            this.collapsed = false;
        }

        @Override
        public String toString() {
            return this.title;
        }

    }
    //inner class end

    //inner class start
    public class Leaf {

        public final String name;
        public final String key;
        public Object value;
        public final Object defaultValue;
        public final boolean readOnly;
        /**
         * masked only changes what valueAt returns; value keeps the real content.
         */
        public final boolean masked;

        public Leaf(String aName, String aKey, Object aValue, Object aDefaultValue, boolean isReadOnly, boolean isMasked) {
            this.name = aName;
            this.key = aKey;
            this.value = aValue;
            this.defaultValue = aDefaultValue;
            this.readOnly = isReadOnly;
            this.masked = isMasked;
        }

        @Override
        public String toString() {
            return this.name;
        }

    }
    //inner class end

}
