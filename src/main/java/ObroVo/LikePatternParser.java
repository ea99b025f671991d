/*
 * Splits a LIKE pattern into one token per character, marking "%" as a wildcard and flagging as
 * quoted each character that directly follows a backslash. unescape then rebuilds the text without
 * the backslashes that escape special characters. tokenize must run first, because with no tokens
 * unescape returns null.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

class LikePatternParser {
	private String pattern;
	private int length;
	private int position;
	private List<LikeToken> tokens;
	private String unescapedPattern;

	public LikePatternParser(String pattern) {
		this.pattern = pattern;
		position = 0;
		length = pattern.length();
		tokens = new ArrayList();
	}

	public LikeToken[] tokenize() {
		boolean isEscapedBlock = false;

		while (position < length) {
			boolean isWildcard = false;
			boolean isEscapeChar = false;
			char c = pattern.charAt(position);
			if (c == '\\') {
				isEscapeChar = true;
			} else if (c == '%') {
				isWildcard = true;
			}

			tokens.add(new LikeToken(c, isWildcard, isEscapedBlock));
			// Only the character right after a backslash is flagged; for example, in "\%" the "%"
			// is quoted, while the backslash itself is not.
			isEscapedBlock = isEscapeChar;
			++position;
		}

		return tokens.toArray(new LikeToken[tokens.size()]);
	}

	/**
	 * The result is cached after the first build; an empty token list returns null without
	 * caching.
	 */
	public String unescape() {
		if (unescapedPattern == null) {
			if (tokens == null || tokens.size() == 0) {
				return null;
			}

			StringBuilder builder = new StringBuilder();

			// For example, "a\%b" yields "a%b", while "a\x" keeps its backslash because "x" is not
			// special.
			for (int i = 0; i < tokens.size(); ++i) {
				LikeToken token = tokens.get(i);
				char c = token.getSymbol();
				// Drop an unescaped backslash that escapes a special pattern character
				if (token.getSymbol() == '\\' && !token.isQuoted() && i + 1 < tokens.size()) {
					char next = tokens.get(i + 1).getSymbol();
					if (next == '%' || next == '_' || next == '^' || next == '[' || next == ']' || next == '\\') {
						continue;
					}
				}

				builder.append(c);
			}

			unescapedPattern = builder.toString();
		}

		return unescapedPattern;
	}
}
