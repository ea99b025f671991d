/*
 * Formats the current date through a formatter built from the connection and the second parameter,
 * passing the first parameter to format. An empty first parameter falls back to the second, and
 * any failure is rethrown as ConnectorException2 carrying this function's name and the original
 * message.
 */
package ObroVo;

public class StringFunction extends FunctionBase implements AttributeResolver {

    @Override
    public String evaluate(String iConn, String[] iParams) throws ConnectorException2 {
        try {
            String timeZone = null;
            String lang = null;
            if (iParams != null) {
                if (iParams.length > 0) {
                    timeZone = iParams[0];
                }
                if (iParams.length > 1) {
                    lang = iParams[1];
                }
                // Example: parameters ["", "x"] make "x" both the language and the format
                // argument.
                if (StringUtils.isEmpty(timeZone)) {
                    timeZone = lang;
                }
            }
            return StringUtils.createFormatter(iConn, DateValue.now(), lang).format(timeZone);
        } catch (Exception e) {
            throw new ConnectorException2(StringUtils.getName(this), StringUtils.getMessage(e));
        }
    }
}
