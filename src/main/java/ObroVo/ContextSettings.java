/*
 * Typed view over numbered elements of a ColumnDefinition. Getters read an element by index and
 * fall back to 0, false or an empty ModifiedOutcome. Setters wrap the value in a boolean or
 * integer element and store it at its index. The constructor sets a descriptor and flags, then
 * sets element 5 to true.
 */
package ObroVo;

class ContextSettings extends ColumnDefinition {
   public long getStartTime() {
      return this.asLong(this.getElement(1), 0L);
   }

   public long getEndTime() {
      return this.asLong(this.getElement(2), 0L);
   }

   public boolean isActive() {
      return this.asBoolean(this.getElement(3), false);
   }

   public ModifiedOutcome getSettings() {
      ModifiedOutcome result = new ModifiedOutcome();
      // A fresh ModifiedOutcome is filled from element 4 rather than the element itself being
      // returned.
      result.copyFrom(this.getElement(4));
      return result;
   }

   public boolean isPinned() {
      return this.hasElement(2);
   }

   public void setEnabled(boolean value) {
      this.setElement(this.booleanElement(value), 0);
   }

   public void setTimeout(long value) {
      this.setElement(this.integerElement(value), 1);
   }

   public void setVisible(boolean value) {
      this.setElement(this.booleanElement(value), 3);
   }

   public void setSettings(ModifiedOutcome value) {
      this.setElement(value, 4);
   }

   public void setReadOnly(boolean value) {
      this.setElement(this.booleanElement(value), 5);
   }

   public ContextSettings() {
      this.setDescriptor(this.createDescriptor(21L));
      this.setFlags(192);
      this.setReadOnly(true);
   }
}
