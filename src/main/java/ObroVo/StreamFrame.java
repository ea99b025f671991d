package ObroVo;

class StreamFrame extends QuicFrame {
	public long streamId;
	public long offset;
	public int length;
	public byte[] data;
	
	public StreamFrame() {
		// OFF = 0x04, LEN = 0x02, FIN = 0x01;
		frameType = 0x08;
	}
	
	public StreamFrame(long streamId, long offset, int length, byte[] data, boolean finished) {
		this.streamId = streamId;

		frameType = 0x08; // STREAM
		if (offset >= 0)
			frameType |= 0x04; // OFF
		if (length >= 0)
			frameType |= 0x02; // LEN
		if (finished)
			frameType |= 0x01; // FIN

		this.offset = offset;
		this.length = length;
		this.data = data;
	}
	
	public boolean hasOffset() {
		return ((frameType & 0x04) > 0);
	}
	
	public boolean hasLength() {
		return ((frameType & 0x02) > 0);
	}
	
	public boolean isFinished() {
		return ((frameType & 0x01) > 0);
	}
	
	public void setFinished(boolean value) {
		if (value)
			frameType |= 0x01;
		else
			frameType &= ~0x01;
	}
	
	@Override
	public void read(ByteBuffer buf) {
		streamId = buf.readVarInt();
		
		offset = hasOffset() ? buf.readVarInt() : 0;
		length = hasLength() ? (int)buf.readVarInt() : -1;

		if (length >= 0)
			data = buf.readBytes(length);
		else
			data = buf.readRemaining(); // read remainder
	}

	@Override
	public void write(ByteBuffer buf) {
		buf.writeByte(frameType);

		buf.writeVarInt(streamId);
		
		if (offset >= 0)
			buf.writeVarInt(offset);
		if (length >= 0)
			buf.writeVarInt(length);

		buf.writeBytes(data);
	}
	
	@Override
	public String toString() {
		return "STREAM: " + 
				"(StreamID: " + streamId +
				(offset >= 0 ? ", Offset: " + offset : "") +
				", Length: " + data.length +
				(isFinished() ? ", Finished" : "") + ")";
	}
}
