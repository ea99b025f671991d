package ObroVo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Hashtable;

/*
 * Base of the handlers of an HTTP exchange: takes the events that ListenerTarget reports (in the
 * order of ProgressSink: connected, connection status, disconnected, end of transfer, error,
 * header, log, redirect, cookie, server certificate, SSL status, start of transfer, status,
 * transfer), keeps the status, the response headers and cookies, and collects the bytes received
 * (transfer direction 1) in its reader. Subclasses react to the start, the data and the end.
 */
abstract class BaseComponent implements ResponseHandler {

  /** Direction of a transfer: 0 the request sent, 1 the response received. */
  public static final int SENT = 0;
  public static final int RECEIVED = 1;

  protected ConnectorException2 error;
  protected ResponseReader reader = new ResponseReader();
  protected int statusCode;
  protected String statusText = "";
  protected String errorText = "";
  protected final Hashtable<String, String> responseHeaders = new Hashtable<String, String>();
  protected final Hashtable<String, String> responseCookies = new Hashtable<String, String>();

  /** The bytes of the response, read as text in the response's charset. */
  protected class ResponseReader {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    void append(byte[] data, int length) {
      if (data != null) {
        bytes.write(data, 0, Math.min(length < 0 ? data.length : length, data.length));
      }
    }

    void clear() {
      bytes.reset();
    }

    public byte[] toBytes() {
      return bytes.toByteArray();
    }

    public String readText() {
      return readText(charsetOf(responseHeaders.get("content-type")));
    }

    public String readText(String encoding) {
      Charset cs;
      try {
        cs = Charset.forName(StringUtils.isNullOrEmpty(encoding) ? "utf-8" : encoding);
      } catch (RuntimeException e) {
        cs = Charset.forName("utf-8");
      }
      return new String(bytes.toByteArray(), cs);
    }
  }

  private static String charsetOf(String contentType) {
    if (contentType != null) {
      for (String part : contentType.split(";")) {
        String p = part.trim();
        if (p.toLowerCase().startsWith("charset=")) {
          return p.substring(8).replace("\"", "").trim();
        }
      }
    }
    return "utf-8";
  }

  /** A transfer starts; a new response replaces what was received before. */
  public void onBegin(int direction) {
    if (direction == RECEIVED) {
      reader.clear();
    }
  }

  /** A transfer has ended. */
  public void onEnd(int direction) {
  }

  /** Bytes of a transfer; the received ones are kept. */
  public void onDataReceived(int direction, long offset, int length, byte[] data) {
    if (direction == RECEIVED) {
      reader.append(data, length);
    }
  }

  /** The response received so far as text in the given encoding. */
  public String getText(String encoding) {
    return reader.readText(encoding);
  }

  @Override
  public String getResponseText() {
    return reader.readText();
  }

  public int getStatusCode() {
    return statusCode;
  }

  public Hashtable<String, String> getResponseCookies() {
    return responseCookies;
  }

  // ProgressSink: the HTTP events

  @Override
  public void writeLine(int code, String description) {
    // connected: a new exchange begins with an empty status
    statusCode = 0;
    statusText = "";
  }

  @Override
  public void writeKeyedLine(String event, int code, String description) {
    // connection status: only the outcome of the status line matters to a handler
  }

  @Override
  public void writeCodeLine(int code, String description) {
    if (code != 0 && StringUtils.isNullOrEmpty(errorText)) {
      errorText = description;
    }
  }

  @Override
  public void writeCode(int direction) {
    onEnd(direction);
  }

  @Override
  public void writeCodeText(int code, String description) {
    errorText = description;
    if (error == null) {
      error = new ConnectorException2(String.valueOf(code), description);
    }
  }

  @Override
  public void writePair(String name, String value) {
    if (name != null) {
      responseHeaders.put(name.toLowerCase(), value == null ? "" : value);
    }
  }

  @Override
  public void writeTriple(int level, String message, String type) {
    // log lines of the transport are written by the transport's own logger
  }

  @Override
  public void writeFlagged(String location, boolean[] accept) {
    // a redirect keeps the transport's decision
  }

  @Override
  public void writeFields(String name, String value, String expires, String domain, String path, boolean secure) {
    if (name != null) {
      responseCookies.put(name, value == null ? "" : value);
    }
  }

  @Override
  public void writeBytes(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
    // the server certificate is accepted or refused by the transport's settings
  }

  @Override
  public void writeText(String message) {
    // SSL status messages carry nothing a handler keeps
  }

  @Override
  public void writeStatus(int direction) {
    onBegin(direction);
  }

  @Override
  public void writeIndexed(String httpVersion, int code, String description) {
    statusCode = code;
    statusText = description == null ? "" : description;
  }

  @Override
  public void writeBlock(int direction, long offset, int length, byte[] data) {
    onDataReceived(direction, offset, length, data);
  }
}
