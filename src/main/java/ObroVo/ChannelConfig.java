package ObroVo;

/**
 * What the owner of a framed channel (FramedChannel) supplies: the mode (2: passive, the channel
 * reads only when it is driven), the data channel, the queue that data goes to (linked name and
 * queue id), the remote host and port, and the target of the messages that arrive (deliver).
 */
interface ChannelConfig
{
    int getMode();

    int getChannelId();

    String getLinkedName();

    int getQueueId();

    String getRemoteHost();

    int getRemotePort();

    /** Takes a complete message that arrived from the queue linkedName:queueId. */
    void deliver(byte[] data, String linkedName, int queueId);
}
