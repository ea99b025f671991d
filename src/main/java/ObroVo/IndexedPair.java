/*
 * Passes both objects to the parent constructor, then sets validation level 1.
 */
package ObroVo;

public class IndexedPair
    extends X12Parser {
    public IndexedPair(Object first, Object second) {
        super(first, second);
        this.setValidationLevel(1);
    }
}
