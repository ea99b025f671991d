package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Page tokens that an operation found beside the page it read (kept in the operation's state
 * store); the reader of the pages takes them to fetch those pages too.
 */
public class TokenList {
    private final List<String> tokens = new ArrayList<String>();

    public synchronized void add(String token) {
        if (token != null && token.length() > 0 && !this.tokens.contains(token)) {
            this.tokens.add(token);
        }
    }

    /**
     * The tokens added since the last call; they are taken out of the list.
     */
    public synchronized String[] getTokens() {
        String[] result = this.tokens.toArray(new String[0]);
        this.tokens.clear();
        return result;
    }
}
