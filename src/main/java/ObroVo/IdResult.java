/*
 * Holds an id value, a success flag, and an error code and message.
 */
package ObroVo;

class IdResult {

  public String value = "";

  public boolean succeeded = false;

  public String errorCode;
  public String errorMessage;
}
