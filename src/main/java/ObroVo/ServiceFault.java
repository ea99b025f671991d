package ObroVo;

/*
 * A fault that the service returned: the error code and message read from the response body at
 * the fault paths of the request (such as /Envelope/Body/Fault/Detail/OrganizationServiceFault/ErrorCode),
 * with the HTTP status it came with.
 */
public class ServiceFault extends ConnectorException2 {
  private final int status;

  public ServiceFault(String code, String message, int status) {
    super(code, message);
    this.status = status;
  }

  public int getStatus() {
    return status;
  }
}
