package ObroVo;

/**
 * The state of COUNT: the number of rows counted so far.
 */
public class CountState extends AggregateState {
    public CountState(Integer initial) {
        super(initial);
    }
}
