package ObroVo;

class BinaryFrameCodec extends ByteBlockBase {
   HeaderCodec header = new HeaderCodec();
   SequenceEncoder body = new SequenceEncoder();

   public BinaryFrameCodec() {
      this.tag = 48;
   }

   @Override
   public void encode(BitWriter writer) throws AsnException {
      BitWriter message = new BitWriter();
      this.header.encode(message);
      this.body.encode(message);
      message.wrapInTag(this.tag);
      writer.writeBytes(message.toByteArray());
   }

   @Override
   protected int decodeContents(byte[] data, int index) {
      int tmp = this.header.decode(data, index);
      if (!this.header.decoded) {
         return tmp;
      } else {
         tmp = this.body.decode(data, tmp);
         return !this.body.decoded ? tmp : this.decodeTrailer(data, tmp);
      }
   }
}
