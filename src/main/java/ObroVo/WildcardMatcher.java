package ObroVo;

/*
 * Matches text against a wildcard pattern: '*' stands for any run of characters (also none),
 * '?' for any one character; every other character matches itself.
 */
final class WildcardMatcher
{
	private WildcardMatcher()
	{
	}

	public static boolean matches(String text, String pattern)
	{
		int t = 0;
		int p = 0;
		int starAt = -1;	// where the last '*' was in the pattern
		int starText = 0;	// where the text was when it was met
		while (t < text.length())
		{
			if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t)))
			{
				t++;
				p++;
			}
			else if (p < pattern.length() && pattern.charAt(p) == '*')
			{
				starAt = p++;
				starText = t;
			}
			else if (starAt >= 0)
			{
				p = starAt + 1;
				t = ++starText;
			}
			else
				return false;
		}
		while (p < pattern.length() && pattern.charAt(p) == '*')
			p++;
		return p == pattern.length();
	}
}
