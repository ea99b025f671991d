package ObroVo;

/**
 * Kind of a Token read by ExpressionTokenizer.
 */
public enum TokenType {
    /** A word: a keyword or an unquoted name. */
    Identifier,
    /** A name in [brackets], "double quotes" or `backticks`. */
    QuotedIdentifier,
    /** A string literal in single quotes. */
    String,
    /** A number literal. */
    Number,
    /** A statement parameter: ? or @name. */
    Parameter,
    /** Punctuation and operators: ( ) , . ; = <> < <= > >= + - * / % || and the like. */
    Operator,
    /** The end of the text. */
    End
}
