/*
 * Declares the calls of a wire protocol: sends, receives, byte and blob writes and status fetches,
 * each addressed by a target string and given an int array named result, while setFlag alone
 * toggles a flag on a header block. writeBytes also returns an int.
 */
package ObroVo;

interface WireProtocol {
    void sendWithOptions(String target, boolean flag, int mode, ProtocolOptions options, int[] result);

    void sendWithFlag(String target, boolean flag, ProtocolOptions options, int[] result);

    void sendRequest(String target, ProtocolOptions options, int[] result);

    void sendStatus(String target, int[] result);

    void sendStrings(String target, String[] values, int[] result);

    void sendExtended(String target, int mode, int count, ProtocolOptions options, String[] values, int[] result);

    void receiveStatus(String target, int[] result);

    int writeBytes(String target, long offset, int length, byte[] data, int[] result);

    void writeBlob(String target, byte[] data, long offset, int[] result);

    void sendText(String target, String text, int mode, int[] result);

    void fetchStatus(String target, int[] result);

    void setFlag(HeaderBlock header, boolean enabled);
}
