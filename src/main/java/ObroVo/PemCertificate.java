package ObroVo;

/**
 * An X.509 certificate (DER or PEM) with its public key as a CertificateKey.
 */
class PemCertificate extends Certificate {
  CertificateKey key;

  public PemCertificate(byte[] certificate) {
    super(certificate);
    this.key = new CertificateKey(getPublicKey());
  }
}
