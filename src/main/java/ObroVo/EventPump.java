package ObroVo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

class EventPump
{
	public static EventQueue eventQueue = null;

	public static Thread dispatchThread = null;

	public static int mode = DialogWindow.getEventPumpMode(); // 0 means shoot and forget, 1 means enable polling.

	private final static AWTEvent wakeupEvent = new DispatchableEvent();

	/**
	 * Sets up the event queue on the first call and dispatches pending events on later calls.
	 */
	public static void pumpEvents(DialogWindow dialog)
	{

		// first time called
		if (eventQueue == null)
		{
			EventQueue eq = null;
			try
			{
				eq = Toolkit.getDefaultToolkit().getSystemEventQueue();
			} catch (Throwable t)
			{
			}
			// AWT event queue is not available, short circut
			if (eq == null)
			{
				dialog.setEventPumping(false);
				return;
			}

			// poll mode, eventQueue is AWT event queue
			if (mode == 1)
				eventQueue = eq;
			else
			{
				// if created on EDT then this is also dispatch thread. Otherwise on non-ui thread
				if (EventQueue.isDispatchThread())
					dispatchThread = Thread.currentThread();

				if (dialog.needsEventQueue() || dispatchThread != null || EventQueue.isDispatchThread())
				{
					eventQueue = new PumpEventQueue();
					eq.push(eventQueue);
				}
			}
			return;
		}

		// poll mode
		if (mode == 1)
		{
			if (eventQueue.peekEvent() != null)
			{
				try
				{
					AWTEvent evt = eventQueue.getNextEvent();
					Object src = evt.getSource();

					if (src instanceof Component)
						((Component) src).dispatchEvent(evt);
					else if (src instanceof MenuComponent)
						((MenuComponent) src).dispatchEvent(evt);
				} catch (Throwable t)
				{
					t.printStackTrace();
				}
				finally
				{
					dialog.onEventDispatched();
				}
			}
		}
		else
			// shoot and forget method, eventQueue is our inner one
			if (dispatchThread != null || EventQueue.isDispatchThread())
			{
				try
				{
					if (eventQueue.peekEvent() != null)
					{
						while (eventQueue.peekEvent() != null)
						{
							AWTEvent next = eventQueue.getNextEvent();
							try
							{
								((PumpEventQueue) eventQueue).dispatchEvent(next);
							} catch (Throwable t)
							{
								t.printStackTrace();
							}
						}
					}
					else
					{
						// nothing pending: post the wakeup event
						eventQueue.postEvent(wakeupEvent);
					}
				} catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
	}
}
