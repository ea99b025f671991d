package ObroVo;

/**
 * What a server connection is told while it runs: status changes, the packets and messages it
 * receives, names, pairs, frames, blobs and table metadata, and when to flush what is pending.
 */
public interface ConnectionEvents {
  void onStatus(int status, String info);

  void flushPending();

  void onPacket(byte[] packet, boolean isOwnPackets);

  void onMessage(int number, String text);

  void onNotice(int type, String text);

  void onFrame(byte[] cookie, String tableCookie, String lastContext, String name, boolean[] datasets);

  void onName(String value);

  void onBlob(String name, byte[] cookie, String magic, String info, String lastBlob, boolean[] datasets);

  void onPair(String name, String value);

  void onTable(String value1, String value2, String value3, int[] value4, String[] value5, String[] value6, String[] value7);
}
