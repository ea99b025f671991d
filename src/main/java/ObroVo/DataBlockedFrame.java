/*
 * Models a QUIC DATA_BLOCKED frame (type 0x14) that carries one Maximum Data value, which is
 * encoded and decoded as a variable-length integer.
 */
package ObroVo;

/**
 * 

	Frame      Type    Packet    
		0x14      N      KP 

      DATA_BLOCKED Frame {
        Frame type(i) = 0x14,
        Maximum Data(i),
      }
 */
class DataBlockedFrame extends QuicFrame {
    
    public long maxData;
    
    public DataBlockedFrame() {
        this.frameType = 0x14;
    }
    
    public DataBlockedFrame(long maxData) {
        this.frameType = 0x14;
        this.maxData = maxData;
    }

    @Override
    public void read(ByteBuffer buffer) {
        // Reads only Maximum Data and not the type, while write emits the type before the value.
        maxData = buffer.readVarLong();
    }

    @Override
    public void write(ByteBuffer buffer) {
        buffer.writeVarInt(0x14);
        buffer.writeVarLong(maxData);
    }
    
    @Override
    public String toString() {
        return "DATA_BLOCKED: (Maximum Data: " +maxData+ ")";
    }
}
