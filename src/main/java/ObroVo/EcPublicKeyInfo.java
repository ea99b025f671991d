/*
 * Encodes an elliptic-curve public key in ASN.1: a sequence holding an algorithm-identifier
 * sequence (the EC public key OID, then curveName written as an OID), followed by publicKey as a
 * bit string.
 */
package ObroVo;

class EcPublicKeyInfo extends ByteBlockBase {
  String curveName;
  
  byte[] publicKey;
  
  public EcPublicKeyInfo() {
    this.tag = 48;
  }
  
  @Override
  public void encode(BitWriter writer) throws AsnException {
    BitWriter algIdWriter = new BitWriter();
    algIdWriter.beginSequence();
    algIdWriter.writeOid("1.2.840.10045.2.1");
    algIdWriter.writeOid(this.curveName);
    BitWriter bitWriter = new BitWriter();
    bitWriter.beginSequence();
    bitWriter.write(algIdWriter.toByteArray());
    bitWriter.writeBitString(this.publicKey, 3);
    writer.write(bitWriter.toByteArray());
  }
}
