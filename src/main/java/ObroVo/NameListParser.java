package ObroVo;

import java.util.ArrayList;

/**
 * Reads a comma separated list of names, optionally in parentheses, into a list.
 */
final class NameListParser {
    private final ExpressionTokenizer tokenizer;
    private final ArrayList<String> names;

    public NameListParser(ExpressionTokenizer tokenizer, ArrayList<String> names) {
        this.tokenizer = tokenizer;
        this.names = names;
    }

    public void parse() throws Exception {
        boolean enclosed = tokenizer.accept("(");
        do {
            Token token = tokenizer.nextToken();
            if (!token.isName()) {
                throw tokenizer.error(MessageFormatter3.format("Unknown token {0} encountered during parsing at position {1}", token, token.position));
            }
            names.add(token.text);
        } while (tokenizer.accept(","));
        if (enclosed) {
            tokenizer.expect(")");
        }
    }
}
