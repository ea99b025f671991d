/*
 * Holds a key that is fixed at construction and a text that grows piece by piece, with single
 * spaces between the pieces.
 */
package ObroVo;

public class LabeledText extends HeaderBase {
  private String key= "";
  private String text= "";

  public LabeledText() {
    this ("" , "");
  }
  public LabeledText(String key, String text) {
    super();
    this.key= key;
    this.text= text;
  }

  public String getKey() {
    return this.key;
  }
  public void setText(String text) {
    this.text= text;
  }
  public String getText() {
    return this.text;
  }
  public void appendText(String appendText) {
    // The space is added only between pieces: "" plus "b" gives "b", and "a" plus "b" gives "a b".
    if (this.text.length() > 0) this.text+= " ";
      this.text+= appendText;
  }
  public void appendSpaced(String appendText, boolean spaced) {
    if (this.text.length() > 0 && spaced) this.text+= " ";
    this.text+= appendText;
  }
  /**
   * The comparison ignores case, and the argument must be non-null because the call is made on it.
   */
  public boolean hasKey( String key) {
    return key.equalsIgnoreCase(this.key);
  }
}
