package ObroVo;

/**
 * An error in the text of an expression, with the position (from 1) of the character where
 * reading failed.
 */
public class ExpressionSyntaxException extends ConnectorException2
{
    private final int position;

    public ExpressionSyntaxException(String message, int position)
    {
        super("Syntax", message);
        this.position = position;
    }

    public int getPosition()
    {
        return this.position;
    }
}
