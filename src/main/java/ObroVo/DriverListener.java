package ObroVo;

/**
 * Receives the events, errors and status messages of a component.
 */
interface DriverListener {
  void fireError(int code, String message);

  void fireEvent(String key, String value, String info, String status);

  void fireDataEvent(String key, String value, String info, byte[] data);

  void notifyStatus(int level, String message, String source);
}
