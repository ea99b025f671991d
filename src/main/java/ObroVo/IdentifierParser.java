package ObroVo;

/**
 * Reads the name of an object from a statement: one name, or a qualified name whose parts are
 * separated by dots; the parts are kept without their quotes and joined by dots.
 */
final class IdentifierParser {
    private final ExpressionTokenizer tokenizer;
    private String name;

    public IdentifierParser(ExpressionTokenizer tokenizer) {
        this.tokenizer = tokenizer;
    }

    public void parse() throws Exception {
        StringBuilder text = new StringBuilder(readPart());
        while (tokenizer.peek().matches(".")) {
            tokenizer.nextToken();
            text.append('.').append(readPart());
        }
        name = text.toString();
    }

    private String readPart() throws ConnectorException2 {
        Token token = tokenizer.nextToken();
        if (!token.isName() && token.type != TokenType.String) {
            throw tokenizer.error(MessageFormatter3.format("Unknown token {0} encountered during parsing at position {1}", token, token.position));
        }
        return token.text;
    }

    public String getName() {
        return name;
    }
}
