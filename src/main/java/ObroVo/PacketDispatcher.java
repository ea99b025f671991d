package ObroVo;

/**
 * The server side that owns the client connections (ServerConnection): each connection hands it
 * what it receives, with the key that identifies the connection, and asks it to flush what is
 * pending for the connection.
 */
interface PacketDispatcher
{
    void routeStatus(Object key, int status, String info);

    void flush(String key);

    void routePacket(Object key, byte[] packet, boolean isOwnPackets);

    void routeMessage(Object key, int number, String text);

    void routeNotice(Object key, int type, String text);

    void routeFrame(String key, byte[] cookie, String tableCookie, String lastContext, String name, boolean[] datasets);

    void routeName(String key, String value);

    void routeTable(String key, String value2, String value3, int[] value4, String[] value5, String[] value6, String[] value7);
}
