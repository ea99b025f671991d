package ObroVo;

public interface LogSink {

    void onStatus(final int statusEvent, final String text);

    void onMessage(final String message);

    void onRecord(final long record, final int recordFields,
            final int recordDeleteOperation, final boolean[] fieldIsDelete);

}
