package ObroVo;

// Pair of values of kind 3.
public class TwoArgValue extends ObjectPair {

    public TwoArgValue(Object left, Object right) {
        super(left, right, 3);
    }
}
