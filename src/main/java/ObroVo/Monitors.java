package ObroVo;

/**
 * Waiting on and waking the monitor of an object; the caller holds the monitor.
 */
class Monitors {
   /**
    * Waits until the object is notified or the time passes; an interruption ends the wait and
    * stays set on the thread.
    */
   public static void waitOn(Object monitor, int millis) {
      try {
         monitor.wait(millis);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }

   public static void wakeAll(Object monitor) {
      monitor.notifyAll();
   }
}
