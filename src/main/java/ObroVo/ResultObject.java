package ObroVo;

/**
 * An object value that a ResultWriter writes under a name.
 */
interface ResultObject
{
}
