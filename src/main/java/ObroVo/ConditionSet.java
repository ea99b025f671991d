package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions of a filtered source, all of which hold (AND); as bindings they bind each
 * condition's column to its value.
 */
public class ConditionSet implements InsertValues {
    private final List<FilterCondition> conditions;

    public ConditionSet(List<FilterCondition> conditions) {
        this.conditions = conditions == null ? new ArrayList<FilterCondition>() : conditions;
    }

    public List<FilterCondition> getConditions() {
        return conditions;
    }

    @Override
    public List<InsertValue> getValues() {
        return new ArrayList<InsertValue>(conditions);
    }

    public void accept(PlanVisitor visitor) throws Exception {
        for (FilterCondition condition : conditions) {
            condition.accept(visitor);
        }
    }

    public void resolve(ResolveContext context) throws Exception {
        for (FilterCondition condition : conditions) {
            condition.resolve(context);
        }
    }
}
