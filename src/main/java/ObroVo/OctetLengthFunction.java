package ObroVo;

import java.sql.Types;

/**
 * The OCTET_LENGTH function implementation. <br/>
 */
public class OctetLengthFunction extends ScalarFunction
{
    /**
     * Construct the OctetLength function object. <br/>
     */
    public OctetLengthFunction()
    {
        super("OCTET_LENGTH", Types.INTEGER, 1, 1);
    }

    /**
     * Evaluating the OCTET_LENGTH function. <br/>
     * 
     * @param session
     *            : the session. 
     * @param params
     *            : the parameters. 
     * @return The byte length of the input parameter, or null for a null input. 
     * @throws Exception
     *            if the input cannot be converted to binary.
     */
    @Override
    public Object evaluate(SessionHolder session, Object params[])
        throws Exception
    {
        validateArguments(params);
        if(isNull(params[0]))
            return null;
        String value = ValueFormatter.asString(params[0], "");
        try
        {
            return StringUtils.toBytes(value).length;
        }
        catch(Exception ex)
        {
            throw ProtocolMessages.formatException("Function", ProtocolMessages.format("It doesn't support to convert the '{0}' to '{1}'.", new Object[] {
                params[0].getClass().toString(), "BINARY"
            }), new Object[0]);
        }
    }
}
