package ObroVo;

/*
 * Receives the HTTP events of an exchange (ProgressSink) and keeps the response, whose text the
 * caller takes when the exchange is over.
 */
public interface ResponseHandler extends ProgressSink {
  String getResponseText();
}
