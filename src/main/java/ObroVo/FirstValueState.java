package ObroVo;

import java.util.List;

/**
 * The state of FIRST_VALUE: the first value that is not NULL; until there is one, the first
 * constant argument (the default) when given.
 */
public class FirstValueState extends AggregateState {
    private boolean taken;

    public void update(Value value, List<Value> constants, BindContext context) {
        if (!taken && value != null && !value.isNull()) {
            setValue(value.getObject());
            taken = true;
        } else if (!taken && constants != null && !constants.isEmpty() && constants.get(0) != null) {
            setValue(constants.get(0).getObject());
        }
        reset();
    }
}
