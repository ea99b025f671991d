package ObroVo;

/**
 * Base of the library components that take "Name=Value" settings (hashing, shared-key signing,
 * CMS), and holder of the byte constants and process-wide crypto switches those components
 * share.
 */
public abstract class ByteConstants {
  public static final byte[] EMPTY = new byte[0];
  public static final byte[] CR = { 13 };
  public static final byte[] LF = { 10 };
  public static final byte[] CRLF = { 13, 10 };

  /** FIPS mode of the process: only FIPS-approved algorithms and key sizes. */
  public static boolean fipsMode = false;
  /** Lets ciphers accept keys shorter than 112 bits. */
  public static boolean allowShortKeys = false;
  /** The default random generator: 2 for the hash DRBG, otherwise the plain RNG. */
  public static int randomEngine = 0;

  /** The object that owns the component (its events and logs go there). */
  protected final Object owner;
  /** Whether this component uses only FIPS-compliant algorithms (UseFIPSCompliantAPI). */
  protected boolean fipsCompliant = fipsMode;

  protected ByteConstants() {
    this(null);
  }

  protected ByteConstants(Object owner) {
    this.owner = owner;
  }

  /** Restores the settings of this base to their defaults (with fips, UseFIPSCompliantAPI too). */
  protected void applyDefaults(boolean fips) {
    if (fips) {
      fipsCompliant = fipsMode;
    }
  }

  /** Reports an error of the component; without a listener to take it, the error is thrown. */
  public void onError(int code, String message) {
    throw new AsnException(code, message);
  }

  /**
   * Gets (property.isGet()) or sets one setting; subclasses handle their own names and pass the
   * rest here. A get returns the value as text, a set returns "".
   */
  protected String getOrSetProperty(ConfigProperty property) throws AsnException {
    if (property.isNamed("UseFIPSCompliantAPI")) {
      if (property.isGet()) {
        return fipsCompliant ? "True" : "False";
      }
      fipsCompliant = property.getBoolean();
      return "";
    }
    throw new AsnException(101, "Unknown setting: " + property.getName());
  }

  /** Compares two texts ignoring case (less than, equal to or greater than 0). */
  protected static int compareIgnoreCase(String a, String b) {
    return a.compareToIgnoreCase(b);
  }
}
