/*
 * Reads an optional object-kind keyword (TABLE, FUNCTION or PROCEDURE) from a token stream; call
 * parse before getObjectType.
 */
package ObroVo;

final class ObjectTypeReader {
   private final ExpressionTokenizer lexer;
   private ObjectType objectType;

   public ObjectTypeReader(ExpressionTokenizer lexer) {
      this.objectType = ObjectType.TABLE;
      this.lexer = lexer;
   }

   public void parse() throws Exception {
      // The token is only peeked and is consumed just when it matches a keyword, so other input
      // stays for the caller and the type keeps its previous value, TABLE at first.
      Token token = this.lexer.peek();
      if(token.matches("TABLE")) {
         this.objectType = ObjectType.TABLE;
         this.lexer.nextToken();
      } else if(token.matches("FUNCTION")) {
         this.objectType = ObjectType.FUNCTION;
         this.lexer.nextToken();
      } else if(token.matches("PROCEDURE")) {
         this.objectType = ObjectType.PROCEDURE;
         this.lexer.nextToken();
      }

   }

   public ObjectType getObjectType() {
      return this.objectType;
   }
}
