package ObroVo;

/**
 * A JSON document that a record reader opens for the next page of rows; the result that loads
 * the page reads the rows from it.
 */
public interface JsonStream
{
}
