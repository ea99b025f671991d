package ObroVo;

/**
 * Decodes hexadecimal digits, as used for the "\XX" escapes of LDAP search filters.
 */
class HexDecoder {
   /** The value of one hex digit, or -1 when the byte is not one. */
   static int digit(byte b) {
      if(b >= 48 && b <= 57) {
         return b - 48;
      } else if(b >= 65 && b <= 70) {
         return b - 55;
      } else {
         return b >= 97 && b <= 102 ? b - 87 : -1;
      }
   }

   /** The byte written as the two hex digits at data[pos] and data[pos + 1]. */
   static byte decodeByte(byte[] data, int pos) {
      int high = digit(data[pos]);
      int low = digit(data[pos + 1]);
      if(high < 0 || low < 0) {
         throw new AsnException(335, "Invalid hex escape in filter.");
      }
      return (byte)(high << 4 | low);
   }
}
