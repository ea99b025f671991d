package ObroVo;

/**
 * The events of a messaging connection: errors with their code, log and status lines, the
 * fields and records of a received message, binary data, counts, messages and entries.
 */
interface MessagingEventSink {
    void onErrorCode(String source, int code, String message);

    void onText(int direction, String text);

    void onRecord(String name, String value, boolean required, long size, String defaultValue);

    void onStatus(int state);

    void writeBytes(String name, byte[] data);

    void onField(int index, String value);

    void onCount(int count);

    void onBinaryChunk(int direction, long offset, int length, byte[] data);

    void onMessage(String message);

    void onEntry(byte[] data, String first, String second, String third, boolean[] flags);
}
