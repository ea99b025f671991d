package ObroVo;

public class HmacSha256Function extends HmacFunctionBase implements ScriptFunction {
    @Override
    public String evaluate(String text, String[] values) throws ConnectorException2 {
        return this.computeHmac(text, values, HmacFunctionBase.Algorithm.HmacSHA256);
    }
}
