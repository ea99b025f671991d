package ObroVo;

/**
 * An entry given to a PFX builder: the data of a whole PFX store to read, a key (PKCS#8) or a
 * certificate (DER) to write, or the description of an entry (issuer, subject, key algorithm,
 * owner) without data.
 */
class PfxEntry {
  static final int PFX = 0;
  static final int PRIVATE_KEY = 1;
  static final int CERTIFICATE = 2;

  int type;
  byte[] data;
  String friendlyName = "";
  String issuer = "";
  String subject = "";
  String keyAlgorithm = "";
  String owner = "";
  String ownerName = "";

  public PfxEntry(byte[] pfx) {
    this.type = PFX;
    this.data = pfx;
  }

  public PfxEntry(int type, String issuer, String subject, String owner) {
    this(type, issuer, subject, "", owner);
  }

  public PfxEntry(int type, String issuer, String subject, String keyAlgorithm, String owner) {
    this.type = type;
    this.issuer = issuer;
    this.subject = subject;
    this.keyAlgorithm = keyAlgorithm;
    this.owner = owner;
  }

  /** data with its friendly name (or unique id) and the name of who supplies it. */
  public PfxEntry(int type, byte[] data, String friendlyName, String ownerName) {
    this(type, data, friendlyName, ownerName, "");
  }

  public PfxEntry(int type, byte[] data, String friendlyName, String ownerName, String issuer) {
    this.type = type;
    this.data = data;
    this.friendlyName = friendlyName;
    this.ownerName = ownerName;
    this.issuer = issuer;
  }

  public String getFriendlyName() {
    return friendlyName;
  }

  public String getIssuer() {
    return issuer;
  }

  public String getSubject() {
    return subject;
  }

  /** "PFX", "PrivateKey", "Certificate", or the number of another type. */
  public String getEntryType() {
    switch (type) {
      case PFX:
        return "PFX";
      case PRIVATE_KEY:
        return "PrivateKey";
      case CERTIFICATE:
        return "Certificate";
      default:
        return String.valueOf(type);
    }
  }

  public String getKeyAlgorithm() {
    return keyAlgorithm;
  }

  public String getOwner() {
    return owner;
  }

  public String getOwnerName() {
    return ownerName;
  }
}
