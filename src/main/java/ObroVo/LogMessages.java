package ObroVo;

/*
 * Message table of the query and cache log lines ("Executing query: [{0}]", "Success: {0}
 * results ({1} ms)"): formats them through LocaleMessages. The table holds no translations, so
 * every message is given as written.
 */
public class LogMessages implements Translator
{
	public static final LogMessages INSTANCE = new LogMessages();

	protected LogMessages()
	{
	}

	@Override
	public String translate(String language, String message)
	{
		return message;
	}

	public static String format(String message, Object... args)
	{
		return LocaleMessages.getLocalizedMessage(INSTANCE, message, args);
	}
}
