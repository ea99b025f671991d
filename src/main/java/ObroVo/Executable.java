package ObroVo;

public interface Executable
{
    String getText();

    void execute(final RequestContext2 p0) throws ConnectorException2;
}
