package ObroVo;

/**
 * A frame of the operation stack of an execution: the operation that runs in it.
 */
public class OperationFrame {
    private final Operation operation;

    public OperationFrame(Operation operation) {
        this.operation = operation;
    }

    public Operation getOperation() {
        return operation;
    }
}
