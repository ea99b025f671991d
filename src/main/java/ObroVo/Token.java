package ObroVo;

/**
 * One token of a SQL text: its kind, its text (names without their quotes, string literals
 * without their quotes and escapes) and its position in the text.
 */
public final class Token {

    /** The dot between the parts of a qualified name. */
    public static final Token PERIOD = new Token(TokenType.Operator, ".", -1);

    public final TokenType type;

    public final String text;

    public final int position;

    public Token(TokenType type, String text, int position) {
        this.type = type;
        this.text = text;
        this.position = position;
    }

    /**
     * True for a word or an operator with the given text, ignoring case; quoted names, strings
     * and parameters never match a keyword.
     */
    public boolean matches(String keyword) {
        return (this.type == TokenType.Identifier || this.type == TokenType.Operator) && this.text.equalsIgnoreCase(keyword);
    }

    /**
     * True for the token that follows the last one of the text.
     */
    public boolean isEnd() {
        return this.type == TokenType.End;
    }

    /**
     * True for a name, quoted or not.
     */
    public boolean isName() {
        return this.type == TokenType.Identifier || this.type == TokenType.QuotedIdentifier;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Token)) {
            return false;
        }
        Token token = (Token) other;
        return this.type == token.type && this.text.equals(token.text);
    }

    @Override
    public int hashCode() {
        return this.type.hashCode() * 31 + this.text.hashCode();
    }

    @Override
    public String toString() {
        return this.type == TokenType.End ? "<end>" : this.text;
    }
}
