package ObroVo;

import java.nio.charset.StandardCharsets;

/**
 * An ASN.1 time (UTCTime or GeneralizedTime): decode reads the encoded element, getText gives it
 * as GeneralizedTime text (YYYYMMDDHHMMSS[.fff]Z), with the century added to a UTCTime.
 */
class TimeParser {
  private String text = "";

  public TimeParser() {
  }

  public TimeParser(String text) {
    this.text = (text == null) ? "" : text;
  }

  public void decode(byte[] encoded) {
    BitWriter element = new BitWriter(encoded);
    int tag = element.getTag();
    String value = new String(element.getContent(), StandardCharsets.US_ASCII);
    if (tag == 23) {
      if (value.length() < 2 || !Character.isDigit(value.charAt(0)) || !Character.isDigit(value.charAt(1))) {
        throw new AsnException(446, "Error decoding UTCTime.");
      }
      // RFC 5280: two-digit years from 50 on are 19xx, the others 20xx
      value = (Integer.parseInt(value.substring(0, 2)) >= 50 ? "19" : "20") + value;
    } else if (tag != 24) {
      throw new AsnException(446, "Error decoding: tag " + tag + " is not a time.");
    }
    this.text = value;
  }

  public String getText() {
    return text;
  }
}
