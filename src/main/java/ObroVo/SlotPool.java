/*
 * Tracks numbered slots, each in use, pending or free, with every method synchronised on one lock.
 * acquire reuses the lowest free index or appends a new slot, and release marks a slot free.
 * drainNames hands out every free index as a string and parks those slots as pending until
 * releasePending frees them again; clear forgets all slots.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

class SlotPool {
    private static int STATE_IN_USE = 1;
    private static int STATE_PENDING = 2;
    private static int STATE_FREE = 3;
    private Object lock = new Object();
    private List<Integer> slots;

    public SlotPool() {
        slots = new ArrayList<>();
    }

    public ArrayList<String> drainNames() {
        ArrayList<String> out = new ArrayList<>();
        synchronized (lock) {
            for (int i = 0; i < slots.size(); i++) {
                // Drained indices become pending, so acquire cannot hand them out until
                // releasePending runs.
                if (slots.get(i) == STATE_FREE) {
                    out.add(StringUtils.valueOf(i));
                    slots.set(i, STATE_PENDING);
                }
            }
        }
        return out;
    }

    public int acquire() {
        synchronized (lock) {
            int slot = -1;
            for (int i = 0; i < slots.size(); i++) {
                if (slots.get(i) == STATE_FREE) {
                    slot = i;
                    break;
                }
            }

            // With no free slot the list grows; slots are never removed except by clear, so
            // indices stay stable.
            if (slot < 0) {
                slots.add(STATE_IN_USE);
                slot = slots.size() - 1;
            } else {
                slots.set(slot, STATE_IN_USE);
            }

            return slot;
        }
    }

    public void release(int slot) throws ConnectorException2 {
        synchronized (lock) {
            // Out-of-range indices throw; releasing a slot that is already free or pending simply
            // sets it free.
            if (slot < 0 || slot >= slots.size()) {
                throw Messages.create("RSBIterator", "Should not happen.", new Object[]{});
            }

            slots.set(slot, STATE_FREE);
        }
    }

    /**
     * Moves pending slots back to the free state.
     */
    public void releasePending() {
        synchronized (lock) {
            for (int i = 0; i < slots.size(); i++) {
                if (slots.get(i) == STATE_PENDING) {
                    slots.set(i, STATE_FREE);
                }
            }
        }
    }

    public void clear() {
        synchronized (lock) {
            // Replacing the list restarts indices at 0, and any earlier index becomes out of range
            // for release.
            slots = new ArrayList<>();
        }
    }
}
