/*
 * Frame of type 7 carrying an opaque token; write emits the type varint then the length-prefixed
 * token, while read starts at the length, so the type must already be consumed.
 */
package ObroVo;

class NewTokenMessage extends QuicFrame {
   public byte[] token;

   public NewTokenMessage() {
      this.frameType = 7;
   }

   @Override
   public void read(ByteBuffer buffer) {
      int length = (int)buffer.readVarInt();
      this.token = buffer.readBytes(length);
   }

   @Override
   public void write(ByteBuffer buffer) {
      buffer.writeVarInt(7);
      buffer.writeVarBytes(this.token);
   }

   @Override
   public String toString() {
      return "NEW_TOKEN: (TokenLen: " + this.token.length + ", Token: " + ByteUtils.toHex(this.token) + ")";
   }
}
