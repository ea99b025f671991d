package ObroVo;

import java.math.BigDecimal;

/**
 * The state of a variance: the running mean (getValue, set with setValue(Value)) and the running
 * sum of squared differences from the mean (the state's own value), over getLong values.
 */
public class VarianceState extends AggregateState {
    private Value mean = new NumericValue(BigDecimal.ZERO);

    public Value getValue() {
        return mean;
    }

    public void setValue(Value mean) {
        this.mean = mean == null ? new NumericValue(BigDecimal.ZERO) : mean;
    }
}
