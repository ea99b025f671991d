package ObroVo;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/**
 * The event queue that EventPump pushes onto the system queue in its "shoot and forget" mode. It
 * lets the pump dispatch the pending events itself on the thread that calls it.
 */
class PumpEventQueue extends EventQueue
{
	@Override
	public void dispatchEvent(AWTEvent event)
	{
		super.dispatchEvent(event);
	}
}
