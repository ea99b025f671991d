package ObroVo;

/** Tests on the text of URLs. */
class UrlTools
{
	/** Whether the text is already percent-encoded: it holds a %XX escape and nothing that would need one. */
	static boolean isEncoded(String text)
	{
		boolean escape = false;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '%')
			{
				if (i + 2 >= text.length() || Character.digit(text.charAt(i + 1), 16) < 0 || Character.digit(text.charAt(i + 2), 16) < 0)
					return false;
				escape = true;
				i += 2;
			}
			else if (c <= ' ' || c >= 127 || "\"<>\\^`{|}".indexOf(c) >= 0)
			{
				return false;
			}
		}
		return escape;
	}
}
