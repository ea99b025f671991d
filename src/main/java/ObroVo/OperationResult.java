package ObroVo;

import java.util.Properties;

/*
 * Outcome of one organization-service request: whether it succeeded, the name of the request or
 * response it belongs to, the error code and message of a fault, and the values the request
 * returned. The response parsers report one per request (a list of them for ExecuteMultiple).
 */
public class OperationResult {
  public boolean success = false;
  public String requestName = "";
  public String errorCode = "";
  public String errorMessage = "";
  public Properties values = new Properties();

  public OperationResult() {
  }

  /** A request that succeeded, with the name of its response. */
  public OperationResult(String requestName) {
    this.success = true;
    this.requestName = requestName == null ? "" : requestName;
  }

  /** A request that failed with a fault. */
  public OperationResult(String errorCode, String errorMessage, String requestName) {
    this.success = false;
    this.errorCode = errorCode == null ? "" : errorCode;
    this.errorMessage = errorMessage == null ? "" : errorMessage;
    this.requestName = requestName == null ? "" : requestName;
  }
}
