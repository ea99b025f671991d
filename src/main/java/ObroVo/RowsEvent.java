package ObroVo;

import java.util.ArrayList;

/**
 * A WRITE, UPDATE or DELETE rows event (20-25, 30-32) of a mapped table: the rows it wrote or
 * deleted, and for updates the rows before (rows) and after the change (rowsAfter).
 */
class RowsEvent extends BinlogEvent {

    public long tableId;
    public int flags;
    public byte[] extraData;
    public ArrayList<Object[]> rows;
    public ArrayList<Object[]> rowsAfter;

    public RowsEvent(int eventType) {
        super(eventType);
    }
}
