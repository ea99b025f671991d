package ObroVo;

/**
 * The certificate of a key store entry, read from its ExtendedCertificateOrCertificate.
 */
class CertificateHolder {
  final Certificate certificate;

  public CertificateHolder(EcocChoiceDecoder choice) {
    if (choice.certificateSeq == null) {
      throw new AsnException(222, "The key store entry holds no X.509 certificate.");
    }
    this.certificate = new Certificate(choice.getEncoded());
  }
}
