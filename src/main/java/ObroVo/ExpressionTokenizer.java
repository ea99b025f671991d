package ObroVo;

import java.util.ArrayList;

/**
 * Splits a SQL text into tokens: words, quoted names ([x], "x", `x`), string literals ('x' with
 * '' for a quote, and the dialect's escape character, a backslash by default), numbers,
 * parameters (? and @name; @@name is a name) and operators. Comments (-- to the end of the line and / * ... * /)
 * are skipped. The statement readers move through the tokens with nextToken and peek; an error
 * in the text is raised when the reader reaches it.
 */
public class ExpressionTokenizer {

    private static final String[] OPERATORS = { "<>", "!=", "<=", ">=", "||", "==" };

    private final String text;

    private final Character escape;

    private final ArrayList<Token> tokens = new ArrayList<Token>();

    private ConnectorException2 lexError;

    private int index;

    public ExpressionTokenizer(String text) {
        this(text, (char) 92);
    }

    /**
     * A tokenizer that reads string literals with the escape character of the dialect.
     */
    public ExpressionTokenizer(String text, ValueResolver resolver) {
        this(text, resolver == null ? Character.valueOf((char) 92) : resolver.escapeCharacter());
    }

    private ExpressionTokenizer(String text, Character escape) {
        this.text = text == null ? "" : text;
        this.escape = escape;
        scan();
    }

    /**
     * The whole text being read.
     */
    public String getText() {
        return this.text;
    }

    /**
     * Reads the next token; at the end of the text the end token is returned again and again.
     */
    public Token nextToken() throws ConnectorException2 {
        Token token = peek(0);
        if (this.index < this.tokens.size() - 1) {
            this.index++;
        }
        return token;
    }

    /**
     * The next token, without reading it.
     */
    public Token peek() throws ConnectorException2 {
        return peek(0);
    }

    /**
     * The token the given number of tokens after the next one, without reading anything.
     */
    public Token peek(int ahead) throws ConnectorException2 {
        int at = Math.min(this.index + ahead, this.tokens.size() - 1);
        if (this.lexError != null && at == this.tokens.size() - 1) {
            throw this.lexError;
        }
        return this.tokens.get(at);
    }

    /**
     * The token read last; the first token before anything is read.
     */
    public Token currentToken() {
        return this.tokens.get(Math.max(this.index - 1, 0));
    }

    /**
     * Reads the next token, which must be the given keyword or operator.
     */
    public void expect(String keyword) throws ConnectorException2 {
        Token token = nextToken();
        if (!token.matches(keyword)) {
            throw error("Expected " + keyword + (token.isEnd() ? " at the end of the statement" : " but found " + token)
                    + " at position " + token.position + ".");
        }
    }

    /**
     * Reads the next token when it is the given keyword or operator.
     */
    public boolean accept(String keyword) throws ConnectorException2 {
        if (peek().matches(keyword)) {
            nextToken();
            return true;
        }
        return false;
    }

    /**
     * True when the statement has no more tokens: the text ends or a ';' follows.
     */
    public boolean isAtEnd() throws ConnectorException2 {
        Token token = peek();
        return token.isEnd() || token.matches(";");
    }

    /**
     * The position in the text of the token read last.
     */
    public int position() {
        return currentToken().position;
    }

    /**
     * A parse error with the given message.
     */
    public ConnectorException2 error(String message) {
        return new ConnectorException2("SqlParser", message);
    }

    /**
     * Where the reader stands, for reset.
     */
    public int mark() {
        return this.index;
    }

    /**
     * Moves the reader back to a mark.
     */
    public void reset(int mark) {
        this.index = mark;
    }

    private void scan() {
        int length = this.text.length();
        int i = 0;
        try {
            while (i < length) {
                char c = this.text.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '-' && i + 1 < length && this.text.charAt(i + 1) == '-') {
                    while (i < length && this.text.charAt(i) != '\n') {
                        i++;
                    }
                } else if (c == '/' && i + 1 < length && this.text.charAt(i + 1) == '*') {
                    int end = this.text.indexOf("*/", i + 2);
                    if (end < 0) {
                        throw error("Unterminated comment at position " + i + ".");
                    }
                    i = end + 2;
                } else if (c == '\'' || ((c == 'N' || c == 'n') && i + 1 < length && this.text.charAt(i + 1) == '\'')) {
                    i = readQuoted(c == '\'' ? i : i + 1, '\'', TokenType.String);
                } else if (c == '[') {
                    i = readQuoted(i, ']', TokenType.QuotedIdentifier);
                } else if (c == '"' || c == '`') {
                    i = readQuoted(i, c, TokenType.QuotedIdentifier);
                } else if (Character.isDigit(c) || (c == '.' && i + 1 < length && Character.isDigit(this.text.charAt(i + 1))
                        && !followsName())) {
                    i = readNumber(i);
                } else if (c == '?') {
                    add(TokenType.Parameter, "?", i);
                    i++;
                } else if (c == '@' && i + 1 < length && this.text.charAt(i + 1) == '@') {
                    int end = i + 2;
                    while (end < length && isNameChar(this.text.charAt(end))) {
                        end++;
                    }
                    add(TokenType.Identifier, this.text.substring(i, end), i);
                    i = end;
                } else if (c == '@') {
                    int end = i + 1;
                    while (end < length && isNameChar(this.text.charAt(end))) {
                        end++;
                    }
                    add(TokenType.Parameter, this.text.substring(i, end), i);
                    i = end;
                } else if (isNameStart(c)) {
                    int end = i + 1;
                    while (end < length && isNameChar(this.text.charAt(end))) {
                        end++;
                    }
                    add(TokenType.Identifier, this.text.substring(i, end), i);
                    i = end;
                } else {
                    String operator = String.valueOf(c);
                    for (String candidate : OPERATORS) {
                        if (this.text.startsWith(candidate, i)) {
                            operator = candidate;
                            break;
                        }
                    }
                    add(TokenType.Operator, operator, i);
                    i += operator.length();
                }
            }
        } catch (ConnectorException2 e) {
            this.lexError = e;
            i = length;
        }
        add(TokenType.End, "", length);
    }

    private int readQuoted(int start, char close, TokenType type) throws ConnectorException2 {
        StringBuilder value = new StringBuilder();
        int i = start + 1;
        while (i < this.text.length()) {
            char c = this.text.charAt(i);
            if (c == close) {
                if (i + 1 < this.text.length() && this.text.charAt(i + 1) == close) {
                    value.append(close);
                    i += 2;
                    continue;
                }
                add(type, value.toString(), start);
                return i + 1;
            }
            if (type == TokenType.String && this.escape != null && c == this.escape.charValue() && i + 1 < this.text.length()) {
                c = this.text.charAt(++i);
            }
            value.append(c);
            i++;
        }
        throw error((type == TokenType.String ? "Unterminated string" : "Unterminated name") + " at position " + start + ".");
    }

    private int readNumber(int start) {
        int length = this.text.length();
        int i = start;
        while (i < length && Character.isDigit(this.text.charAt(i))) {
            i++;
        }
        if (i < length && this.text.charAt(i) == '.') {
            i++;
            while (i < length && Character.isDigit(this.text.charAt(i))) {
                i++;
            }
        }
        if (i + 1 < length && (this.text.charAt(i) == 'e' || this.text.charAt(i) == 'E')) {
            int exponent = i + 1;
            if (this.text.charAt(exponent) == '+' || this.text.charAt(exponent) == '-') {
                exponent++;
            }
            if (exponent < length && Character.isDigit(this.text.charAt(exponent))) {
                i = exponent;
                while (i < length && Character.isDigit(this.text.charAt(i))) {
                    i++;
                }
            }
        }
        add(TokenType.Number, this.text.substring(start, i), start);
        return i;
    }

    /**
     * True when the token before is a name or a closing parenthesis, so that a '.' after it
     * separates name parts instead of starting a number.
     */
    private boolean followsName() {
        if (this.tokens.isEmpty()) {
            return false;
        }
        Token last = this.tokens.get(this.tokens.size() - 1);
        return last.isName() || last.matches(")");
    }

    private void add(TokenType type, String value, int position) {
        this.tokens.add(new Token(type, value, position));
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_' || c == '#' || c == '$';
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '$' || c == '@';
    }
}
