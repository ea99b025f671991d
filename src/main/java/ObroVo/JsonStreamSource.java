/*
 * RecordReader that can also open a JsonStream, and may fail with ConnectorException2.
 */
package ObroVo;

public interface JsonStreamSource extends RecordReader
{
    JsonStream openStream() throws ConnectorException2;
}
