/*
 * Encodes an ASN.1 SEQUENCE OF ContentInfo elements.
 */
package ObroVo;

class ContentInfoList extends AsnSequenceOf {
   public ContentInfoList() {
      // Tag 48 is 0x30, the DER tag for a constructed SEQUENCE.
      this.tag = 48;
   }

   @Override
   public void encode(BitWriter out) throws AsnException {
      // Elements are encoded into a separate buffer and only written to out after all succeed, so
      // a type error leaves out untouched.
      BitWriter body = new BitWriter();

      for(int i = 0; i < this.elements.size(); ++i) {
         if(!(this.elements.get(i) instanceof ContentInfo)) {
            throw new AsnException(222, "Type validation error in ContentInfos.");
         }

         ((ContentInfo)this.elements.get(i)).encode(body);
      }

      body.wrap(this.tag);
      out.write(body.toByteArray());
   }

   /**
    * Factory for list elements; returns a new ContentInfo on each call.
    */
   @Override
   protected ByteBlockBase newElement() {
      return new ContentInfo();
   }
}
