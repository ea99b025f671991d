/*
 * Parses a DROP target from the tokenizer: the kind DATABASE or USER, an optional IF EXISTS, then
 * an identifier stored as objectName. accept does nothing with a visitor, and clone copies the
 * kind and name into a new instance.
 */
package ObroVo;

final class DropObjectStatement extends JoinQueryExpression {
    private ObjectType objectType;
    private String objectName;

    public DropObjectStatement() {
        super(null);
    }

    public DropObjectStatement(ExpressionTokenizer tokenizer) throws Exception {
        super(null);
        Token token = tokenizer.nextToken();
        if (token.matches("DATABASE")) {
            this.objectType = ObjectType.DATABASE;
        } else {
            if (!token.matches("USER")) {
                // Any other kind fails with the token text and its position.
                throw tokenizer.error(MessageFormatter3.format("Unknown token {0} encountered during parsing at position {1}", new Object[]{token.text, tokenizer.position()}));
            }

            this.objectType = ObjectType.USER;
        }

        // IF must be followed by EXISTS; the clause is consumed but not recorded.
        if (tokenizer.peek().matches("IF")) {
            tokenizer.nextToken();
            tokenizer.expect("EXISTS");
        }

        IdentifierParser parser = new IdentifierParser(tokenizer);
        parser.parse();
        this.objectName = parser.getName();
    }

    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
    }

    @Override
    public Object clone() {
        DropObjectStatement clone = new DropObjectStatement();
        clone.objectType = this.objectType;
        clone.objectName = this.objectName;
        return clone;
    }
}
