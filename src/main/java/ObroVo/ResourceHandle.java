package ObroVo;

/**
 * A resource that a script uses: its descriptor (where it lives) and the binding of it to the run
 * of a script.
 */
interface ResourceHandle {

    ResourceDescriptor getDescriptor();

    void bindTo(ExecutionContext2 context) throws ConnectorException2;
}
