package ObroVo;

/*
 * The current thread, and waiting for and signalling a monitor.
 */
final class ThreadUtil {
  private ThreadUtil() {
  }

  public static Thread current() {
    return Thread.currentThread();
  }

  public static void signal(Object monitor) {
    synchronized (monitor) {
      monitor.notifyAll();
    }
  }

  /** Waits on the monitor for at most the given milliseconds; false when interrupted. */
  public static boolean await(Object monitor, long millis) {
    synchronized (monitor) {
      try {
        monitor.wait(millis);
        return true;
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return false;
      }
    }
  }
}
