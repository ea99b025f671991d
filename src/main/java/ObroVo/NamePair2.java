/*
 * Holds two text values, each kept in its own TextBuffer and read or replaced through its getter
 * and setter.
 */
package ObroVo;

public class NamePair2 implements Cloneable {
   private TextBuffer primaryStore = new TextBuffer();
   private TextBuffer secondaryStore = new TextBuffer();

   public String getPrimaryValue() {
      return this.primaryStore.getText();
   }

   public void setPrimaryValue(String value) {
      this.primaryStore.setText(value);
   }

   public String getSecondaryValue() {
      return this.secondaryStore.getText();
   }

   public void setSecondaryValue(String value) {
      this.secondaryStore.setText(value);
   }

   /**
    * Object.clone copies fields shallowly, so a clone is given its own TextBuffers holding the
    * same text, and a setter on either changes only that one.
    */
   @Override
   public Object clone() throws CloneNotSupportedException {
      NamePair2 copy = (NamePair2) super.clone();
      copy.primaryStore = new TextBuffer();
      copy.primaryStore.setText(this.primaryStore.getText());
      copy.secondaryStore = new TextBuffer();
      copy.secondaryStore.setText(this.secondaryStore.getText());
      return copy;
   }
}
