package ObroVo;

/**
 * TABLE_MAP_EVENT (19): maps a table id to its database and table name and describes the columns
 * that the following rows events hold: a type code per column, the type metadata bytes of all
 * columns in a row, and a bit per column that may be null.
 */
class TableMapEvent extends BinlogEvent {

    public long tableId;
    public int flags;
    public String databaseName;
    public String tableName;
    public int[] columnTypes;
    public int[] columnMetadata;
    public byte[] nullBitmap;

    public TableMapEvent() {
        super(0x13);
    }
}
