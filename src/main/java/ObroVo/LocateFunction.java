package ObroVo;

import java.sql.Types;

public class LocateFunction extends ScalarFunction
{
    private static final StringHelper locator;

    public LocateFunction() {
        super("LOCATE", Types.INTEGER, 2, 3);
    }

    @Override
    public Object evaluate(final SessionHolder sessionHolder, final Object[] array) throws Exception {
        this.validateArguments(array);
        if (this.isNull(array[0]) || this.isNull(array[1])) {
            return null;
        }
        final String asString = this.converter.asString(array[0], (String)null);
        final String asString2 = this.converter.asString(array[1], (String)null);
        String s;
        if (array.length == 2) {
            s = LocateFunction.locator.indexOf(asString2, new String[] { asString });
        }
        else {
            final int asInt = this.converter.toInt(array[2], 0) - 1;
            s = LocateFunction.locator.indexOf(asString2, new String[] { asString, asInt + "" });
        }
        return this.converter.toInt(s, -1) + 1;
    }

    static {
        locator = new StringHelper();
    }
}
