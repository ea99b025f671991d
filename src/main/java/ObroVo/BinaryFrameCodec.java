/*
 * Encodes and decodes a tagged pair made of a signed integer header followed by a sequence body,
 * always handling the header first.
 */
package ObroVo;

class BinaryFrameCodec extends ByteBlockBase {
   SignedIntField header = new SignedIntField();
   SequenceEncoder body = new SequenceEncoder();

   public BinaryFrameCodec() {
      this.tag = 48;
   }

   @Override
   public void encode(BitWriter writer) throws AsnException {
      // Both parts go into a scratch writer so that wrap can put the tag around their combined
      // bytes before they reach the caller's writer.
      BitWriter message = new BitWriter();
      this.header.encode(message);
      this.body.encode(message);
      message.wrap(this.tag);
      writer.write(message.toByteArray());
   }

   @Override
   protected int decodeContent(byte[] data, int index) {
      int tmp = this.header.decode(data, index);
      // An incomplete header returns its position at once, so the body is never decoded after a
      // partial header.
      if (!this.header.complete) {
         return tmp;
      } else {
         tmp = this.body.decode(data, tmp);
         return !this.body.complete ? tmp : this.finishDecode(data, tmp);
      }
   }
}
