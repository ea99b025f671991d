package ObroVo;

public class InternalException extends CoreException
{

    public InternalException(String message)
    {
        super("Internal", message);
    }
}
