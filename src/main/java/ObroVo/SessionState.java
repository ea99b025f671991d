/*
 * Holds three text values and a version for a session, reset to empty texts and version -1 on
 * construction and by reset. Accessor names are offset from field names: getFirst and setFirst use
 * zeroth, getSecond uses first, getThird uses second, and getVersion uses third.
 */
package ObroVo;

public class SessionState implements Cloneable {
   private TextBuffer zeroth = new TextBuffer();
   private TextBuffer first = new TextBuffer();
   private TextBuffer second = new TextBuffer();
   private long third;

   public SessionState() {
      this.reset();
   }

   public void reset() {
      this.third = -1L;
      this.zeroth.clear();
      this.first.clear();
      this.second.clear();
   }

   public String getFirst() {
      return this.zeroth.getText();
   }

   public void setFirst(String value) {
      this.zeroth.setText(value);
   }

   public String getSecond() {
      return this.first.getText();
   }

   public void setSecond(String value) {
      this.first.setText(value);
   }

   public String getThird() {
      return this.second.getText();
   }

   public void setThird(String value) {
      this.second.setText(value);
   }

   public long getVersion() {
      return this.third;
   }

   public void setVersion(long value) {
      this.third = value;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // super.clone shares the buffer references, so each is replaced with a new buffer holding
      // the same text; the copy and the original can then change independently.
      SessionState copy = (SessionState) super.clone();
      copy.zeroth = new TextBuffer();
      copy.zeroth.setText(this.zeroth.getText());
      copy.first = new TextBuffer();
      copy.first.setText(this.first.getText());
      copy.second = new TextBuffer();
      copy.second.setText(this.second.getText());
      return copy;
   }
}
