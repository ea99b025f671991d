package ObroVo;

/**
 * Base of the script conditions: the body of the keyword runs when the condition holds. The
 * condition tests an attribute (attr) or an item (item) with an operator: notnull (the value
 * exists and is not empty), isnull, equal or notequal (against compareValue). With
 * action="break" a failed test also stops the enclosing block.
 */
abstract class ConditionOperation {
    protected ScriptElement element;
    protected AttributeReference attribute;
    protected AttributeReference item;
    protected String action;
    protected String operator;
    protected String compareValue;

    public abstract String getName();

    public boolean evaluate(ScriptStack stack) throws ConnectorException2 {
        if (this.item != null && this.attribute == null) {
            boolean exists = this.item.resolveItem(stack) != null;
            return "isnull".equalsIgnoreCase(this.operator) ? !exists : exists;
        }
        String value = this.attribute.resolve(stack);
        String op = this.operator == null ? "notnull" : this.operator.toLowerCase();
        if (op.equals("notnull")) {
            return value != null && value.length() > 0;
        } else if (op.equals("isnull")) {
            return value == null || value.length() == 0;
        } else if (op.equals("equal")) {
            return value != null && value.equals(stack.evaluate(this.compareValue, this.element));
        } else if (op.equals("notequal")) {
            return value == null || !value.equals(stack.evaluate(this.compareValue, this.element));
        }
        throw new ScriptException(getName(), "Unknown operator " + this.operator + ".", this.element);
    }

    public void execute(ScriptStack stack) throws ConnectorException2 {
        if (evaluate(stack)) {
            RootElement.runChildren(this.element, stack);
        } else if ("break".equalsIgnoreCase(this.action)) {
            stack.stop();
        }
    }
}
