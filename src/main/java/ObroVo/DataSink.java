package ObroVo;

import java.io.IOException;

/**
 * Takes the data of a stream in blocks as BufferedStreamSink collects them; an empty block marks
 * the end of the stream.
 */
interface DataSink
{
    void write(TextBuffer block) throws IOException;
}
