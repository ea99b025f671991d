package ObroVo;

/**
 * An event of a MySQL binary log: its type code, the server that wrote it and when (seconds since
 * 1970). The events that BinlogFileParser skips are plain BinlogEvents; the ones it reads are
 * subclasses that hold their fields.
 */
class BinlogEvent {

    public int eventType;
    public int serverId;
    public int eventTime;

    public BinlogEvent(int eventType) {
        this.eventType = eventType;
    }
}
