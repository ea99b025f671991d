/*
 * Callback that receives a numeric status code together with a message.
 */
package ObroVo;

public abstract interface StatusListener
{
  public abstract void onStatus(int code, String message);
}
