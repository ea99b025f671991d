package ObroVo;

import java.util.LinkedHashMap;

/**
 * The conditions of a join: for each key column of one side the restrictions that relate it to
 * the other side, with the context their values are compared and written in.
 */
public class ConditionMap extends LinkedHashMap<JoinKey, RestrictionList> {
    private final EvalContext context;

    public ConditionMap(EvalContext context) {
        this.context = context;
    }

    public EvalContext getContext() {
        return context;
    }
}
