package ObroVo;

public class HmacSha1Function extends HmacFunctionBase implements FormulaFunction {

    @Override
    public String evaluate(String expr, String[] params) throws ConnectorException2 {
        return computeHmac(expr,params,HmacFunctionBase.Algorithm.HmacSHA1);
    }

}
