/*
 * Callback contract that receives an integer error code with its message.
 */
package ObroVo;

public interface ErrorListener
{
    void handleError(int code, String message);
}
