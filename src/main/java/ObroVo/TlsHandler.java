package ObroVo;

/*
 * The server side's datagram sender: a QUIC connection made with one sends its packets through it
 * to the client's address instead of through its own socket.
 */
interface TlsHandler
{
	void send(byte[] datagram, String host, int port);
}
