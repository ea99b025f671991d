/*
 * Implements SUBSTRING with a 1-based start and an optional length. A null source gives null, and
 * a start past the end gives empty text.
 */
package ObroVo;

import java.sql.Types;

public class SubstringFunction extends ScalarFunction {
    public SubstringFunction() {
        super("SUBSTRING", Types.VARCHAR, 2, 3);
    }

    @Override
    public Object evaluate(SessionHolder sessionHolder, Object[] values) throws Exception {
        validateArguments(values);
        if (isNull(values[0]))
            return null;

        String source = ValueFormatter.asString(values[0], (String) null);
        int start = -1;
        // Converts the 1-based start to a 0-based index; a start of 0 or below becomes the first
        // character.
        int startIndex = ValueFormatter.toInt(values[1], 0) - 1;
        if (startIndex < 0)
            startIndex = 0;

        if (startIndex >= source.length())
            return "";

        int length = source.length() - startIndex;
        if (values.length > 2)
            length = ValueFormatter.toInt(values[2], 0);

        if (length < 0)
            throw ProtocolMessages.formatException("Function", ProtocolMessages.format("You must specify a positive number for the length."), new Object[0]);

        // The end is capped at the source length: SUBSTRING('abcdef', 3, 10) gives index 2, end
        // min(6, 12), so 'cdef'.
        return source.substring(startIndex, Math.min(source.length(), startIndex + length));
    }
}
