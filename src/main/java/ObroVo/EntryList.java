package ObroVo;

import java.util.Vector;

class EntryList extends Vector implements Cloneable
{
    FeedElement tree;

    EntryList(final FeedElement tree) {
        this.tree = tree;
    }

    // Index of the first "entry" node in the tree, or 0 when there is none.
    private int findEntryStart() {
        int n = 0;
        final int count = this.tree.count();
        while (n < count && !this.tree.nodeAt(n).getName().equals("entry")) {
            ++n;
        }
        if (n == count) {
            return 0;
        }
        return n;
    }

    @Override
    public void add(final int n, final Object o) {
        final int entryStart = this.findEntryStart();
        this.tree.insertNode(((EntryNode)o).getNode(), entryStart + n);
        super.add(n, o);
    }

    @Override
    public boolean add(final Object o) {
        this.tree.appendNode(((EntryNode)o).getNode());
        return super.add(o);
    }

    @Override
    public void clear() {
        while (this.tree.findNamed("entry") != null) {
            this.tree.removeNamed("entry");
        }
        super.clear();
    }

    @Override
    public boolean remove(final Object o) {
        this.tree.removeNode(((EntryNode)o).getNode());
        return super.remove(o);
    }

    @Override
    public Object remove(final int n) {
        final int entryStart = this.findEntryStart();
        this.tree.removeAt(entryStart + n);
        return super.remove(n);
    }

    @Override
    public Object set(final int n, final Object o) {
        final Object remove = this.remove(n);
        this.add(n, o);
        return remove;
    }
}
