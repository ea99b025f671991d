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
    * Object.clone copies fields shallowly, so a clone shares both TextBuffers with its source and
    * a setter on either changes both.
    */
   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
