package ObroVo;

/**
 * START_EVENT_V3 (1), the first event of a version 1 or 3 binary log: the log format version,
 * the server version text and when the log was created.
 */
class StartEventV3 extends BinlogEvent {

    public int binlogVersion;
    public String serverVersion;
    public int createTimestamp;

    public StartEventV3() {
        this(0x01);
    }

    protected StartEventV3(int eventType) {
        super(eventType);
    }
}
