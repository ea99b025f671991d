package ObroVo;

import java.util.Arrays;

/**
 * The CertID of OCSP (RFC 6960): SEQUENCE { hashAlgorithm AlgorithmIdentifier, issuerNameHash
 * OCTET STRING, issuerKeyHash OCTET STRING, serialNumber INTEGER }. Two are equal when the hash
 * algorithm, both hashes and the serial number are.
 */
class CertId {
  AlgorithmIdentifier hashAlgorithm;
  byte[] issuerNameHash;
  byte[] issuerKeyHash;
  byte[] serialNumber;

  public CertId(AlgorithmIdentifier hashAlgorithm, byte[] issuerNameHash, byte[] issuerKeyHash, byte[] serialNumber) {
    this.hashAlgorithm = hashAlgorithm;
    this.issuerNameHash = issuerNameHash;
    this.issuerKeyHash = issuerKeyHash;
    this.serialNumber = serialNumber;
  }

  public byte[] encode() {
    BitWriter writer = new BitWriter();
    writer.beginSequence();
    writer.write(hashAlgorithm.encode());
    writer.writeOctetString(issuerNameHash);
    writer.writeOctetString(issuerKeyHash);
    writer.writeTagged(serialNumber, 2);
    writer.endSequence();
    return writer.toByteArray();
  }

  public static CertId parse(byte[] encoded) {
    BitWriter element = new BitWriter(encoded);
    element.parse();
    if (element.size() != 4) {
      throw new AsnException(446, "Error decoding CertID.");
    }
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    algorithm.decode(element.get(0).getEncoded());
    return new CertId(algorithm, element.get(1).getContent(), element.get(2).getContent(), element.get(3).getContent());
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof CertId)) {
      return false;
    }
    CertId id = (CertId) other;
    return hashAlgorithm.algorithm.oid.equals(id.hashAlgorithm.algorithm.oid)
        && Arrays.equals(issuerNameHash, id.issuerNameHash)
        && Arrays.equals(issuerKeyHash, id.issuerKeyHash)
        && Arrays.equals(serialNumber, id.serialNumber);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(issuerNameHash) ^ Arrays.hashCode(serialNumber);
  }
}
