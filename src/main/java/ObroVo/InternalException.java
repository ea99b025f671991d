/*
 * ConnectorException2 subtype that passes the fixed string "Internal" along with the message.
 */
package ObroVo;

public class InternalException extends ConnectorException2
{

    public InternalException(String message)
    {
        super("Internal", message);
    }
}
