package ObroVo;

/**
 * The query log of the remoting server: each line has a level (0 errors, 1 info, 2 statements,
 * 3 and up verbose), the source it comes from (a connection, a table) and the message.
 */
public interface QueryLog {
  void log(int level, String source, String message);

  /** The same as log. */
  default void write(int level, String source, String message) {
    log(level, source, message);
  }
}
