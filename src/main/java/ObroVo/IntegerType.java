/*
 * Encodes an ASN.1 INTEGER, tag 2, from its raw content bytes.
 */
package ObroVo;

class IntegerType extends ByteBlockBase {
   public IntegerType() {
      this.tag = 2;
   }

   @Override
   public void encode(BitWriter out) throws AsnException {
      out.writeTagged(this.data, this.tag);
   }
}
