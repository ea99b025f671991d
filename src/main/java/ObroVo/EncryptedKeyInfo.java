package ObroVo;

/**
 * What an XML Encryption EncryptedKey tells about its key: the key transport or agreement
 * algorithms (URIs), the originator's public key and curve for key agreement, and the issuer and
 * serial number of the recipient's certificate.
 */
class EncryptedKeyInfo {
    public String encryptionMethod = "";
    public String agreementMethod = "";
    public String keyDerivationMethod = "";
    public String digestMethod = "";
    public String namedCurve = "";
    public String publicKey = "";
    public String issuerName = "";
    public String serialNumber = "";
}
