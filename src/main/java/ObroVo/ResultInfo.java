/*
 * Plain result record holding an error code and message, a version and a success flag.
 */
package ObroVo;

class ResultInfo
{
  public String  errorCode = null;
  public String  version = "";
  public String  errorMessage = null;
  public boolean succeeded = false;
}
