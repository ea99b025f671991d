package ObroVo;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Represents locale messages
 **/
public class LocaleMessages
{
	public static String DEFAULT_LANG = "en";
	public static String JAPANESE_LANG = "jp";

	private static String currentLanguage = DEFAULT_LANG;
	private static Locale currentLocale = Locale.ENGLISH;

	public static void setLanguage(String language)
	{
		synchronized (LocaleMessages.class)
		{
			currentLanguage = language;

			if (currentLanguage.equals("jp"))
			{
				currentLocale = Locale.JAPANESE;
			}
			else
			{
				currentLocale = Locale.ENGLISH;
			}
		}
	}

	private static String formatMessage(String pattern, Object[] args)
	{
		String result = "";

		if (!StringUtils.isEmpty(pattern))
		{
			pattern = pattern.replaceAll("'", "''"); //special escape characters for MessageFormat
			result = new MessageFormat(pattern, currentLocale).format(args);
		}

		return result;
	}

	/**
	 * Translates the message when a translator is given and the current language is not
	 * the default one, then formats it with the arguments if there are any.
	 */
	public static String getLocalizedMessage(Translator translator, String message, Object[] args)
	{
		String msg = message;

		if (translator != null)
		{
			if (!currentLanguage.equals(DEFAULT_LANG)) //English/Default Locale exception
			{
				msg = translator.translate(currentLanguage, msg);
			}
		}

		if (args.length > 0)
		{
			msg = formatMessage(msg, args);
		}

		return msg;
	}

	public static ConnectorException2 createException(Translator translator, String errorCode, String message, Object[] params)
	{
		return createExceptionWithCause(translator, errorCode, message, null, params);
	}

	public static ConnectorException2 createExceptionWithCause(Translator translator, String errorCode, String message, Throwable cause, Object[] params)
	{
		//translate the message
		String localMessage = getLocalizedMessage(translator, message, params);

		//create the exception
		ConnectorException2 ce = new ConnectorException2(errorCode, localMessage, cause);

		//attach the stack trace of the cause
		if (cause != null)
		{
			ce.setStackTraceText(StringUtils.getStackTrace(cause));
		}

		return ce;
	}
}
