/*
 * How a SQL writer lays out the text it writes: the width of a line, the indent of a nested part,
 * whether keywords are upper case and how deep parts nest before they are put on lines of their
 * own; and the syntax (quoting, parameters) it writes with. DefaultSettings.shared holds the
 * settings that a writer without its own uses.
 */
package ObroVo;

class BaseSettings {
    /** The settings of writers that are given none. */
    public static final BaseSettings shared = new DefaultSettings();

    protected int lineWidth;
    protected int indent;
    protected boolean upperCaseKeywords;
    protected int depth;
    private FunctionRegistry format = FunctionRegistry.DEFAULT;

    protected void configure(int lineWidth, int indent, boolean upperCaseKeywords) {
        this.lineWidth = lineWidth;
        this.indent = indent;
        this.upperCaseKeywords = upperCaseKeywords;
    }

    public int getLineWidth() {
        return this.lineWidth;
    }

    public int getIndent() {
        return this.indent;
    }

    public boolean isUpperCaseKeywords() {
        return this.upperCaseKeywords;
    }

    public int getDepth() {
        return this.depth;
    }

    public FunctionRegistry getFormat() {
        return this.format;
    }

    public void setFormat(FunctionRegistry format) {
        this.format = format;
    }
}
