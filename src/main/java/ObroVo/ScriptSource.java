package ObroVo;

/**
 * A parsed script that can be run: the receiver of the parser's events, the root of the parsed
 * tree and the entry that runs it.
 */
public interface ScriptSource extends ReportSink {
    RootElement getRootElement();

    void execute(ExecutionContext2 context) throws ConnectorException2;
}
