package ObroVo;

/**
 * Adds no members and behaves exactly as the decimal add function it extends.
 */
public class ResultSetHelper extends DecimalAddFunction
{
}
