/*
 * Evaluates the expression as an HMAC-SHA1 through the shared HMAC routine.
 */
package ObroVo;

public class HmacSha1Function extends HmacFunction implements AttributeResolver {

    @Override
    public String evaluate(String expr, String[] params) throws ConnectorException2 {
        return computeHmac(expr,params,HmacFunction.HmacAlgorithm.HmacSHA1);
    }

}
