/*
 * Steps through a Matcher's matches, recording the start and end of the current match and the end
 * of the one before it.
 */
package ObroVo;

import java.util.regex.Matcher;

/**
 * Walks the matches of a regular expression matcher over an input string.
 */
class RegexTokenizer {

    private Matcher matcher = null;
    private int start = 0;
    private int end = 0;
    private int previousEnd = 0;
    private boolean matched = false;
    private String input = "";

    public RegexTokenizer(String input, Matcher matcher) {
        this.input = input;
        this.matcher = matcher;

        // Looks up the first match right away.
        this.reset();
    }

    public boolean isMatched() {
        return this.matched;
    }

    /**
     * A null matcher or no further match returns false and leaves the positions unchanged; matched
     * is not updated here.
     */
    public boolean find() {

        boolean found = false;
        if (matcher != null) {
            found = matcher.find();
            if (found) {
                previousEnd = end;
                start = matcher.start();
                end = matcher.end();
            }
        }

        return found;
    }

    public String group(int index) {
        return matcher.group(index);
    }

    /**
     * Since reset consumes the first match, a caller's first find afterwards moves to the second
     * match.
     */
    public void reset() {
        if (matcher != null) {
            matcher.reset();
        }

        start = 0;
        end = 0;
        previousEnd = 0;
        matched = find();
    }

}
