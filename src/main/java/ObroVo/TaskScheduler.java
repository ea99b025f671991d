/*
 * Daemon Timer that runs PoolManager.collect periodically, so it doesn't keep the JVM alive. It
 * holds one task instance, and Timer refuses to schedule a task twice, so schedulePeriodic works
 * once. stop cancels the task and the timer.
 */
package ObroVo;

import java.util.Timer;
import java.util.TimerTask;

class TaskScheduler extends Timer
{
	private CollectTask task = new CollectTask();

	public TaskScheduler()
	{
		super(true);
	}

	public void schedulePeriodic(long delay, long period)
	{
		schedule(task, delay, period);
	}

	public void stop()
	{
		task.cancel();
		cancel();
	}

	class CollectTask extends TimerTask
	{
		@Override
		public void run()
		{
			PoolManager.collect();
		}
	}
}
