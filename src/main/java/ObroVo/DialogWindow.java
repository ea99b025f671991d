package ObroVo;

import javax.swing.JDialog;

/**
 * A dialog window whose events EventPump dispatches while the thread that shows it is busy. The
 * pump stops when no AWT event queue can be had or when the window has been closed; a modal
 * window, which blocks its owner, gets an event queue of its own.
 */
class DialogWindow extends JDialog
{
	// 0 means shoot and forget, 1 means polling (see EventPump).
	private static int eventPumpMode = 0;

	private boolean eventPumping = true;

	public static int getEventPumpMode()
	{
		return eventPumpMode;
	}

	public void setEventPumping(boolean eventPumping)
	{
		this.eventPumping = eventPumping;
	}

	public boolean needsEventQueue()
	{
		return this.eventPumping && isModal();
	}

	public void onEventDispatched()
	{
		if (!isDisplayable())
			this.eventPumping = false;
	}
}
