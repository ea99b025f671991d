package ObroVo;

/*
 * What the users of a QUIC transport see of a stream: its ID, its kind (the two low bits of the
 * ID: 0 client bidirectional, 1 server bidirectional, 2 client unidirectional, 3 server
 * unidirectional) and whether all its incoming data has arrived.
 */
interface QuicStream
{
	long getId();

	int getDirection();

	boolean isFinished();
}
