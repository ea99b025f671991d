package ObroVo;

/**
 * FORMAT_DESCRIPTION_EVENT (15), the first event of a version 4 binary log: the start event's
 * fields, the length of the common event header and the post-header length of each event type.
 */
class FormatDescriptionEvent extends StartEventV3 {

    public int headerLength;
    public byte[] postHeaderLengths;

    public FormatDescriptionEvent() {
        super(0x0f);
    }
}
