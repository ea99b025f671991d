/*
 * Wraps an input stream and copies each byte it reads, whether single or in blocks, to an
 * EventSink under a fixed stream name, after first sending an optional header. Logging happens
 * only while the sink is present and reports ready. available and close pass straight through to
 * the wrapped stream.
 */
package ObroVo;

import java.io.IOException;
import java.io.InputStream;

class LoggingInputStream extends InputStream {
  private String streamName = "";
  private EventSink logger = null;
  private InputStream inner = null;

  public LoggingInputStream(InputStream inner, EventSink logger, String streamName, String header) {
    this.inner = inner;
    this.logger = logger;
    // A null name is stored as empty, so the sink always receives a string.
    if (streamName == null) {
      streamName = "";
    }

    this.streamName = streamName;
    this.writeHeader(header);
  }

  @Override
  public int available() throws IOException {
    return this.inner.available();
  }

  @Override
  public int read() throws IOException {
    int value = this.inner.read();
    // End of stream (-1) is not logged; the int is masked to its low byte before logging.
    if (value != -1) {
      byte[] single = new byte[]{(byte)(value & 255)};
      this.writeData(single, 0, 1);
    }

    return value;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    int count = this.inner.read(buffer, offset, length);
    // A count of zero or -1 logs nothing; only the bytes actually read are passed on.
    if (count > 0) {
      this.writeData(buffer, offset, count);
    }

    return count;
  }

  @Override
  public void close() throws IOException {
    this.inner.close();
  }

  // Logs the header, padded so that it ends with a blank line.
  private void writeHeader(String header) {
    if (this.logger != null && this.logger.isReady()) {
      if (header == null || header.length() == 0) {
        return;
      }

      // For example, "A: 1" gets "\r\n\r\n" appended, while "A: 1\r\n" gets one more "\r\n".
      if (!header.endsWith("\r\n\r\n")) {
        if (header.endsWith("\r\n")) {
          header = header + "\r\n";
        } else {
          header = header + "\r\n\r\n";
        }
      }

      byte[] bytes = StringUtil.toBytes(header);
      this.logger.receiveData(this.streamName, bytes, 0, bytes.length);
    }

  }

  private void writeData(byte[] buffer, int offset, int length) {
    if (this.logger != null && this.logger.isReady()) {
      this.logger.receiveData(this.streamName, buffer, offset, length);
    }

  }
}
