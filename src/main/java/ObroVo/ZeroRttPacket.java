/*
 * Packet of type 2 with header byte 0xd0, encoded and decoded through the VersionedMessage header
 * and payload-protection helpers.
 */
package ObroVo;

/**
 * A 0-RTT packet.
 */
class ZeroRttPacket extends VersionedMessage
{
	/**
	 * Instantiates a new 0-RTT packet.
	 */
	public ZeroRttPacket(){
		super() ;
		headerByte = 0xd0 ;
	}
	@Override
	public int getType() {
		return 2 ;
	}
	@Override
	public void encode(ByteBuffer encoder, TlsContext context) {
		// The position is taken before the header is written, so protectPayload receives the
		// packet start and packetLength covers everything written.
		int payStart = encoder.getPosition() ; /* 0 based */
		super.writeHeader(encoder) ;
		super.protectPayload( encoder, payStart, context.getWriteKeys() ) ;
		packetLength = encoder.getPosition() - payStart ;
	}
	@Override
	public void decode(ByteBuffer decoder, TlsContext context) {
		int payStart = decoder.getPosition() ; /* 0 based */
		super.readHeader(decoder) ;
		// Reading mirrors encoding but uses the read keys from the TlsContext.
		super.unprotectPayload(decoder, payStart, context.getReadKeys()) ;
		packetLength = decoder.getPosition() - payStart; /* 0 based */
	}
	@Override
	public String toString(){
		StringBuilder hRet = new StringBuilder() ;
		hRet.append("[0-RTT      ] ") ;
		appendHeader(hRet) ;
		hRet.append(", PkNum("+packetNumber+")") ;
		appendFrames(hRet) ;
		return hRet.toString() ;
	}
}
