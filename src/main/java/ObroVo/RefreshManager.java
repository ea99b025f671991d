package ObroVo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one registry of the tasks that refresh cached state periodically: PeriodicScheduler calls
 * refresh, which runs every registered task; a task that fails does not keep the others from
 * running.
 */
class RefreshManager {

    private static final RefreshManager instance = new RefreshManager();

    private final CopyOnWriteArrayList<Runnable> tasks = new CopyOnWriteArrayList<Runnable>();

    private RefreshManager() {
    }

    public static RefreshManager getInstance() {
        return instance;
    }

    public void register(Runnable task) {
        tasks.addIfAbsent(task);
    }

    public void unregister(Runnable task) {
        tasks.remove(task);
    }

    public void refresh() {
        for (Runnable task : tasks) {
            try {
                task.run();
            } catch (RuntimeException e) {
                // the next run tries again
            }
        }
    }
}
