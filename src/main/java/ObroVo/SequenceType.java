/*
 * Encodes and decodes an ASN.1 SEQUENCE (tag 48) of a version number, a name and a ContentInfo,
 * always in that order.
 */
package ObroVo;

class SequenceType extends ByteBlockBase {
   SignedIntField versionPart = new SignedIntField();
   NameField namePart = new NameField();
   ContentInfo valuePart = new ContentInfo();

   public SequenceType() {
      this.tag = 48;
   }

   /**
    * Wraps the given content in the ContentInfo part; the version and name keep their defaults.
    */
   public SequenceType(ContentData content) {
      this.tag = 48;
      this.valuePart = new ContentInfo(content);
   }

   @Override
   public void encode(BitWriter out) throws AsnException {
      // Parts are written into a separate buffer in declaration order, then wrapped with the tag
      // and copied to out.
      BitWriter body = new BitWriter();
      this.versionPart.encode(body);
      this.namePart.encode(body);
      this.valuePart.encode(body);
      body.wrap(this.tag);
      out.write(body.toByteArray());
   }

   @Override
   protected int decodeContent(byte[] data, int offset) {
      // Each part is decoded from the offset the previous one reached; the first incomplete part
      // stops decoding and its offset is returned without calling finishDecode.
      offset = this.versionPart.decode(data, offset);
      if(!this.versionPart.complete) {
         return offset;
      } else {
         offset = this.namePart.decode(data, offset);
         if(!this.namePart.complete) {
            return offset;
         } else {
            offset = this.valuePart.decode(data, offset);
            return !this.valuePart.complete?offset:this.finishDecode(data, offset);
         }
      }
   }
}
