package ObroVo;

/**
 * Receives the events of a StorageClient session: status and log lines, errors, response headers,
 * object and part information, transfer progress and the server's TLS certificate (whose
 * accept[0] the listener may change).
 */
interface StorageEventListener {
  void onStatus(String group, String object, String message, String detail);

  void onTransferEnd(int responseCode);

  void onError(int responseCode, String action);

  void onProgress(int length, int offset, boolean[] bytes);

  void onHeader(String group, String object);

  void onLog(int connectionId, String rootObject, String operation);

  void onMetadata(String name, String value);

  void onObjectInfo(String first, String second, String third, long size, String fourth, String fifth, String sixth, String seventh, String eighth, boolean firstFlag, boolean secondFlag);

  void onPartInfo(int number, String first, String second, long size, String third, String fourth, String fifth);

  void onPrefix(String name, String value);

  void onTransferStatus(int direction, long first, long second, int percent);

  void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

  void onStatusMessage(String message);

  void onTransferStart(int direction);

  void onTransfer(int action, long extended, int error, byte[] sqlInfo);
}
