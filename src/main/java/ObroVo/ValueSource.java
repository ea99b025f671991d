package ObroVo;

abstract class ValueSource
{

    public abstract boolean next() throws Exception;

    public abstract String getValue(String fieldName) throws Exception;

}
