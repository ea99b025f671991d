package ObroVo;

/*
 * Message table of the SQL engine, the JDBC classes and the licence installer: formats their
 * messages through LocaleMessages and builds ConnectorException2 from them. The table holds no
 * translations, so every message is given as written.
 */
public class Messages implements Translator
{
	public static final Messages BUNDLE = new Messages();

	protected Messages()
	{
	}

	@Override
	public String translate(String language, String message)
	{
		return message;
	}

	public static String format(String message, Object... args)
	{
		return LocaleMessages.getLocalizedMessage(BUNDLE, message, args);
	}

	public static ConnectorException2 create(String code, String message, Object... args)
	{
		return LocaleMessages.createException(BUNDLE, code, message, args);
	}

	/**
	 * An error with a numeric status code, e.g. 400 for a request the engine refuses.
	 */
	public static ConnectorException2 create(int code, String message)
	{
		return create(String.valueOf(code), message);
	}
}
