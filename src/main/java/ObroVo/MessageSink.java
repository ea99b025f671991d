/*
 * Declares one send method per outgoing message kind, on top of the authentication callbacks it
 * extends. Most methods take a name plus codes, text, raw bytes or a flag array, and
 * implementations decide how each message is written.
 */
package ObroVo;

public interface MessageSink extends AuthCallbacks
{
    void sendPacketId(int code, String text);

    void sendConnect(String name, int code, String text);

    void sendRelease(int code, String text);

    void sendComplete(int code, String text);

    void sendDisconnect(String name);

    void sendPayload(String name, byte[] data);

    void sendPing(String name);

    void sendSubscribeRequest(String name, String key, String text, int code, String detail, int count, boolean[] flags);

    void sendPublishRequest(String name, String key, byte[] data, boolean[] flags);

    void sendWill(String name, String key, byte[] data);

    void sendUnsubscribe(String name);

    void sendOptions(String name, int first, int second, int third, int fourth, int fifth, int sixth, int seventh, boolean[] flags);

    void sendClose(String name);
}
