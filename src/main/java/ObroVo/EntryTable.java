package ObroVo;

import java.util.ArrayList;

/**
 * The entries of a ProtocolState, in order: each has a type and a length.
 */
class EntryTable extends ArrayList<EntryTable.Entry>
{
    static class Entry
    {
        long type;
        int length;

        Entry(long type, int length)
        {
            this.type = type;
            this.length = length;
        }
    }
}
