package ObroVo;

import java.util.Hashtable;

/*
 * Response to an Execute request: whether it succeeded, the response name, the results by key,
 * and for a fault its error code, its message and the reason text of the SOAP fault.
 */
public class ExecuteResponse {
  public boolean success = false;
  public String responseName = "";
  public String errorCode = "";
  public String errorMessage = "";
  public String reasonText = "";
  public Hashtable<String, String> values = new Hashtable<String, String>();
}
