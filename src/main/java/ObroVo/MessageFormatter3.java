package ObroVo;

/**
 * Formats the messages of the SQL parser and normalizer and makes exceptions of them. A message
 * pattern refers to its arguments as {0}, {1}, ...; quotes in the pattern are kept as they are.
 */
final class MessageFormatter3 {

	private MessageFormatter3() {
	}

	/**
	 * The pattern with each {n} replaced by the text of argument n; a reference to a missing
	 * argument is kept as it is.
	 */
	public static String format(String pattern, Object... args) {
		if (pattern == null)
			return null;
		if (args == null || args.length == 0)
			return pattern;
		StringBuilder text = new StringBuilder(pattern.length() + 16);
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			int end = c == '{' ? pattern.indexOf('}', i + 1) : -1;
			if (end > i + 1 && isIndex(pattern.substring(i + 1, end))) {
				int index = Integer.parseInt(pattern.substring(i + 1, end));
				if (index < args.length) {
					text.append(String.valueOf(args[index]));
					i = end + 1;
					continue;
				}
			}
			text.append(c);
			i++;
		}
		return text.toString();
	}

	/**
	 * An exception with the code (null for none) and the formatted message; a null argument
	 * array leaves the message as it is.
	 */
	public static ConnectorException2 createException(String code, String pattern, Object[] args) {
		return new ConnectorException2(code, args == null ? pattern : format(pattern, args));
	}

	/**
	 * The pattern as a pattern of String.format: {n} becomes %(n+1)$s and a '%' is doubled.
	 */
	public static String localize(String pattern) {
		if (pattern == null)
			return null;
		StringBuilder text = new StringBuilder(pattern.length() + 8);
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			int end = c == '{' ? pattern.indexOf('}', i + 1) : -1;
			if (end > i + 1 && isIndex(pattern.substring(i + 1, end))) {
				text.append('%').append(Integer.parseInt(pattern.substring(i + 1, end)) + 1).append("$s");
				i = end + 1;
				continue;
			}
			text.append(c == '%' ? "%%" : String.valueOf(c));
			i++;
		}
		return text.toString();
	}

	private static boolean isIndex(String text) {
		if (text.length() > 3)
			return false;
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i)))
				return false;
		}
		return true;
	}
}
