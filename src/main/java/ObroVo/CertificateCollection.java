package ObroVo;

/**
 * The certificates of a CryptoSettings context.
 */
public interface CertificateCollection {
}
