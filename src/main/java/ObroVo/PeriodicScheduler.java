/*
 * Runs a refresh of the shared RefreshManager on a daemon timer thread at a fixed period.
 */
package ObroVo;

import java.util.Timer;
import java.util.TimerTask;

class PeriodicScheduler extends Timer {

    private RefreshTask refreshTask = new RefreshTask();

    public PeriodicScheduler() {
        super(true);
    }

    /**
     * One task object is reused, so a second call throws IllegalStateException.
     */
    public void schedulePeriodic(long delay, long period) {
        this.schedule(this.refreshTask, delay, period);
    }

    class RefreshTask extends TimerTask {

        @Override
        public void run() {
            RefreshManager manager = RefreshManager.getInstance();

            manager.refresh();

        }
    }

}
