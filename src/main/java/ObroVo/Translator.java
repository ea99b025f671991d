package ObroVo;

/*
 * A message table: gives the text of a message in a language, or the message unchanged when
 * the table has no translation for it. LocaleMessages asks it before formatting.
 */
public interface Translator
{
	public String translate(String language, String message);
}
