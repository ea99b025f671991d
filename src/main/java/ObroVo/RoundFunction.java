/*
 * Rounds a numeric string to a number of decimal places, two unless the first parameter sets
 * another, by scaling with a power of ten, rounding and scaling back.
 */
package ObroVo;

public class RoundFunction extends FunctionBase implements AttributeResolver {
    @Override
    public String evaluate(String inputValue, String[] params) throws ConnectorException2 {
        int fractionLength = 2;
        if (params != null && params.length > 0) {
            fractionLength = StringUtils.parseInt(params[0], 2);
        }
        double value = StringUtils.parseDouble(inputValue, 0.0);
        double number = value;
        // E.g. 3.14159 with 2 digits scales to 314.159, rounds to 314 and gives 3.14; a count of
        // -1 turns 123 into 120.
        double factor = Math.pow(10, fractionLength);
        number = Math.round(factor * number) / factor;
        return StringUtils.formatDouble(number);
    }
}
