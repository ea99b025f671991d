/*
 * AWT event whose dispatch does nothing; its source is a new Object and its id is 0.
 */
package ObroVo;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

class DispatchableEvent extends AWTEvent implements ActiveEvent
{
    DispatchableEvent() {
        super(new Object(), 0);
    }
    
    public void dispatch() {
    }
}
