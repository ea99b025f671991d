package ObroVo;

/**
 * Splits a text at any of a set of delimiter characters and hands out the pieces one by one.
 * Empty pieces (between two delimiters next to each other, or at either end) are handed out too
 * unless the tokenizer is told to ignore them.
 */
class Tokenizer {
    private String text = "";
    private String delimiters = "";
    private boolean ignoreEmpty;
    private int position;
    private boolean finished;

    public Tokenizer() {
        this.finished = true;
    }

    public Tokenizer(String text, String delimiters) {
        this(text, delimiters, false);
    }

    public Tokenizer(String text, String delimiters, boolean ignoreEmpty) {
        this.ignoreEmpty = ignoreEmpty;
        setInput(text, delimiters);
    }

    /** Starts over on a new text. */
    public void setInput(String text, String delimiters) {
        this.text = text == null ? "" : text;
        this.delimiters = delimiters == null ? "" : delimiters;
        this.position = 0;
        this.finished = this.text.length() == 0;
    }

    public void setIgnoreEmpty(boolean ignoreEmpty) {
        this.ignoreEmpty = ignoreEmpty;
    }

    public boolean hasMoreTokens() {
        if (this.ignoreEmpty) {
            while (!this.finished && this.position < this.text.length()
                && this.delimiters.indexOf(this.text.charAt(this.position)) >= 0) {
                this.position++;
            }
            if (this.position >= this.text.length()) {
                this.finished = true;
            }
        }
        return !this.finished;
    }

    /** The next piece, or null when there is none. */
    public String nextToken() {
        if (!hasMoreTokens()) {
            return null;
        }
        int end = this.position;
        while (end < this.text.length() && this.delimiters.indexOf(this.text.charAt(end)) < 0) {
            end++;
        }
        String token = this.text.substring(this.position, end);
        if (end >= this.text.length()) {
            this.finished = true;
        }
        this.position = end + 1;
        return token;
    }
}
