package ObroVo;

/**
 * ROTATE_EVENT (4): the log goes on in the named file, at the given position.
 */
class RotateEvent extends BinlogEvent {

    public long position;
    public String nextBinlogFile;
    public int checksum;

    public RotateEvent() {
        super(0x04);
    }
}
