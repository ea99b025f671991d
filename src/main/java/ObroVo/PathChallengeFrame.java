/*
 * QUIC PATH_CHALLENGE frame with an 8-byte payload. read takes exactly 8 bytes. write emits the
 * frame type as a variable-length integer followed by the payload.
 */
package ObroVo;

class PathChallengeFrame extends QuicFrame
    {
        public byte[] payload;

        public PathChallengeFrame()
        {
            // The type set here must stay equal to the value that write emits.
            this.frameType = 26;
        }


        @Override
        public void read(ByteBuffer buffer)
        {
            this.payload = buffer.readBytes(8);
        }


        @Override
        public void write(ByteBuffer buffer)
        {
            buffer.writeVarInt(26);
            buffer.writeBytes(this.payload);
        }


        @Override
        public String toString()
        {
            return "PATH_CHALLENGE: (Data: "
                + ByteUtils.toHex(this.payload) + ")";
        }
    }
