/*
 * Receives open, close, error and data notifications, each carrying one string.
 */
package ObroVo;

public interface NamedCallback
{
    void onOpen(String value);
    
    void onClose(String value);
    
    void onError(String s);
    
    void onData(String s);
}
