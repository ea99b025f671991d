package ObroVo;

import java.util.regex.Pattern;

/**
 * Convenience wrapper around a regular expression matcher.
 */
class RegexMatcher {
	private Pattern pattern;
	private int flags = 0;

	public RegexMatcher(String pattern) {
		this(pattern, 0);
	}

	public RegexMatcher(String pattern, int options) {
		flags = 0;

		if ((options & 1) == 1) {
			// dot matches line terminators
			flags |= Pattern.DOTALL;
		}
		if ((options & 2) == 2) {
			// multiline
			flags |= Pattern.MULTILINE;
		}

		if ((options & 4) == 4) {
			// case insensitive
			flags |= Pattern.CASE_INSENSITIVE;
		}

		this.pattern = Pattern.compile(pattern, flags);
	}

	/** Whether the expression occurs in the input. */
	public boolean matches(String input) {
		return this.pattern.matcher(input).find();
	}

	public RegexTokenizer match(String input) {
		return new RegexTokenizer(input, this.pattern.matcher(input));
	}
}
