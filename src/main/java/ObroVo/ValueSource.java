/*
 * Abstract source with a verify check and per-field string encoding.
 */
package ObroVo;

abstract class ValueSource
{

    public abstract boolean verify() throws Exception;

    public abstract String encode(String fieldName) throws Exception;

}
