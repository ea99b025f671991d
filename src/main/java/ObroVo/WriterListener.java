package ObroVo;

/**
 * The listener a user gives to XmlWriterAdapter: it receives the writer's events, which are those
 * of a ParserCallback.
 */
public interface WriterListener extends ParserCallback {
}
