/*
 * Computes an HMAC of the text from the given values, with the algorithm fixed to SHA-256.
 */
package ObroVo;

public class HmacSha256Function extends HmacFunction implements AttributeResolver {
    @Override
    public String evaluate(String text, String[] values) throws ConnectorException2 {
        return this.computeHmac(text, values, HmacFunction.HmacAlgorithm.HmacSHA256);
    }
}
