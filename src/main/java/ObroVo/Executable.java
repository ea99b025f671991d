package ObroVo;

public interface Executable
{
    String getText();

    void execute(final OperationContext p0) throws ConnectorException2;
}
