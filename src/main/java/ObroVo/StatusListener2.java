package ObroVo;

/**
 * Callback that receives an event code and its message.
 */
public interface StatusListener2
{
    void onEventReceived(int eventCode,
        String eventMessage);
}
