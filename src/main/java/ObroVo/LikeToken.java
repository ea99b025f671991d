/*
 * Holds one character with escaped and quoted flags; all three are set once in the constructor and
 * only read afterward.
 */
package ObroVo;

class LikeToken {
   private boolean escaped;
   private boolean quoted;
   private char symbol;

   public LikeToken(char symbol, boolean escaped, boolean quoted) {
      this.symbol = symbol;
      this.quoted = quoted;
      this.escaped = escaped;
   }

   public char getSymbol() {
      return this.symbol;
   }

   public boolean isQuoted() {
      return this.quoted;
   }

   public boolean isEscaped() {
      return this.escaped;
   }
}
