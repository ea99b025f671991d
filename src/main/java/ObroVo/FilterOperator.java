/*
 * Abstract base holding a ClientConfig and an int state set by subclasses, which must supply
 * reader and writer ParameterInfo and a description.
 */
package ObroVo;

abstract class FilterOperator {

    protected ClientConfig context;
    protected int state;

    protected FilterOperator(ClientConfig context) {
        this.context = context;
    }

    protected void setState(int state) {
        this.state = state;
    }

    public abstract ParameterInfo getReader();

    public abstract ParameterInfo getWriter();

    public abstract String describe();
}
