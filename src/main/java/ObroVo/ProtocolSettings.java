/*
 * Typed view over an indexed element record inherited from ColumnDefinition: each getter decodes
 * the element at a fixed index, with a default where one is passed, and each setter encodes a
 * value and stores it at the same index. The is-prefixed flags only test whether an index is
 * present, and several share slots with the valued getters, so setting the priority at index 3
 * also makes isSecure true.
 */
package ObroVo;

class ProtocolSettings extends ColumnDefinition {
   //////////////////////////////////////////////////////////////
   // ACCESSORS

   public String getName() {
      return readString(getElement(0), (String) null);
   }

   public long getTimeout() {
      return readLong(getElement(1), 0L);
   }

   public boolean isEnabled() {
      return readBoolean(getElement(2), false);
   }

   public int getPriority() {
      return readInt(getElement(3));
   }

   public int getLimit() {
      return readInt(getElement(4));
   }

   public long getMaxSize() {
      return readLong(getElement(9), 0L);
   }

   public long getDeadline() {
      // Index 10 uses the wide long codec, unlike index 9's plain long, so the getter and setter
      // for each index must use the same codec.
      return readWideLong(getElement(10), 0L);
   }

   public boolean isSecure() {
      return hasElement(3);
   }

   public boolean isVerbose() {
      return hasElement(4);
   }

   public boolean isCompressed() {
      return hasElement(5);
   }

   public boolean isStrict() {
      return hasElement(9);
   }

   public boolean isTracing() {
      return hasElement(10);
   }

   //////////////////////////////////////////////////////////////
   // MUTATORS

   public void setName(String s) {
      setElement(encodeString(s), 0);
   }

   public void setTimeout(long l) {
      setElement(encodeLong(l), 1);
   }

   public void setEnabled(boolean b) {
      setElement(encodeBoolean(b), 2);
   }

   public void setPriority(int i) {
      setElement(encodeInt(i), 3);
   }

   public void setLimit(int i) {
      setElement(encodeInt(i), 4);
   }

   public void setFilter(SelectorPacket p) {
      // Packets at indexes 5 and 6 are stored as given, with no encoding.
      setElement(p, 5);
   }

   public void setOptions(CompactOptionField p) {
      setElement(p, 6);
   }

   public void setMaxSize(long l) {
      setElement(encodeLong(l), 9);
   }

   public void setDeadline(long l) {
      setElement(encodeWideLong(l), 10);
   }

   //////////////////////////////////////////////////////////////
   // OTHER METHODS

   public ProtocolSettings() {
      setDescriptor(createDescriptor(18L));
      setFlags(192);
   }
}
