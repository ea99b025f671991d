package ObroVo;

/**
 * A channel as its owner drives it: switch it on and off, send data, and resume, flush or close
 * the transport under it. notifyMessage takes a message of the queue with its topic, type,
 * descriptor and flags.
 */
interface ChannelHandler
{
    boolean isActive();

    void setActive(boolean value);

    void sendBytes(byte[] buffer) throws AsnException;

    void notifyMessage(byte[] body, String topic, String messageType, String descriptor, boolean[] kv);

    void resumeChannel();

    void closeChannel();

    void flushChannel();
}
