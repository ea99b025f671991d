package ObroVo;

/**
 * Helpers for threads that wait on an object until another thread has done its work.
 */
final class WaitSupport {

  private WaitSupport() {
  }

  /**
   * Wakes every thread waiting on the target; a null target has no waiters.
   */
  static void notifyTarget(final Object target) {
    if (target == null) {
      return;
    }
    synchronized (target) {
      target.notifyAll();
    }
  }
}
