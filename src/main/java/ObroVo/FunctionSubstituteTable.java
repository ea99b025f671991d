package ObroVo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The function names that FunctionSubstituteRule replaces, each with the name of the function
 * that the engine runs for it (upper case). FUNCTIONS holds other spellings of scalar functions,
 * CORE_FUNCTIONS other spellings of the aggregate functions.
 */
final class FunctionSubstituteTable {
	public static final Map<String, String> FUNCTIONS = table(new String[] {
		"SUBSTR", "SUBSTRING",
		"LCASE", "LOWER",
		"UCASE", "UPPER",
		"LEN", "CHAR_LENGTH",
		"CHARACTER_LENGTH", "CHAR_LENGTH",
		"CHARINDEX", "LOCATE",
		"TRUNCATE", "TRUNC",
		"REPEAT", "REPLICATE",
		"GETDATE", "SYSDATETIME",
		"NOW", "SYSDATETIME",
		"CURDATE", "CURRENT_DATE",
	});

	public static final Map<String, String> CORE_FUNCTIONS = table(new String[] {
		"COUNT_BIG", "COUNT",
		"STDDEV", "STDEV",
		"STDDEV_SAMP", "STDEV",
		"STDDEV_POP", "STDEVP",
		"VARIANCE", "VAR",
		"VAR_SAMP", "VAR",
		"VAR_POP", "VARP",
	});

	private FunctionSubstituteTable() {
	}

	private static Map<String, String> table(String[] pairs) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i + 1 < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return Collections.unmodifiableMap(map);
	}
}
