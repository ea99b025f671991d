/*
 * Mutable state for one protocol session, with linear-search helpers over its entry table, id
 * mapping table and offset list.
 */
package ObroVo;

class ProtocolState
{
    StateBlock stateBlock;
    StateData stateData;
    HeaderInfo headerInfo;
    int sequence;
    ItemQueue queue;
    LongList offsets;
    boolean active;
    int position;
    EntryTable entries;
    IdMapTable idMappings;
    ItemQueue pendingQueue;
    
    ProtocolState() {
        this.stateBlock = new StateBlock();
        this.stateData = new StateData();
        this.headerInfo = new HeaderInfo();
        this.sequence = 0;
        this.queue = new ItemQueue();
        this.offsets = new LongList();
        this.active = false;
        this.position = 0;
        this.entries = new EntryTable();
        this.idMappings = new IdMapTable();
        this.pendingQueue = new ItemQueue();
    }
    
    int totalLength() {
        // Sums the length of every entry, giving 0 for an empty table.
        int count = 0;
        for (int i = 0; i < this.entries.size(); ++i) {
            count += this.entries.get(i).length;
        }
        return count;
    }
    
    /**
     * Returns the position of the first mapping with this id, or -1 if there is none.
     */
    int indexOfId(final int tag) {
        for (int i = 0; i < this.idMappings.size(); ++i) {
            if (this.idMappings.get(i).id == tag) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Walks the offsets from last to first and returns the first one whose index i has no mapping
     * with altId equal to i. With offsets [10, 20, 30] and one mapping of altId 2, index 2 is
     * skipped and 20 is returned. An empty list, or every index mapped, yields 0.
     */
    long findTrailingOffset() {
        if (this.offsets.isEmpty()) {
            return 0L;
        }
        for (int i = this.offsets.size() - 1; i >= 0; --i) {
            if (this.indexOfAltId(i) < 0) {
                return this.offsets.get(i);
            }
        }
        return 0L;
    }
    
    int indexOfAltId(final int tag) {
        for (int i = 0; i < this.idMappings.size(); ++i) {
            if (this.idMappings.get(i).altId == tag) {
                return i;
            }
        }
        return -1;
    }
    
    boolean hasSpecialType() {
        if (this.entries != null && this.entries.size() > 0) {
            for (int count = this.entries.size(), i = 0; i < count; ++i) {
                // True as soon as any entry has this one type value.
                if (this.entries.get(i).type == 116459265L) {
                    return true;
                }
            }
        }
        return false;
    }
}
