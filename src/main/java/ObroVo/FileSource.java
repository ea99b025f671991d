package ObroVo;

/**
 * A place that script files are looked up and read from.
 */
public interface FileSource {
    /**
     * True when the named file exists; a relative name is resolved against the base directory.
     */
    boolean exists(String name, String baseDirectory) throws ConnectorException2;

    /**
     * The text of the named file, read with the given encoding.
     */
    String read(String name, String baseDirectory, String encoding) throws ConnectorException2;
}
