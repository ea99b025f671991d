/*
 * Supplies Japanese text for a fixed set of English error-message templates and routes message
 * formatting and exception creation through LocaleMessages, with this class as the Translator. The
 * table is filled once in the constructor of the shared INSTANCE. translate looks up the exact
 * English template only when the requested language is Japanese. format and formatException hand
 * INSTANCE, the template and the arguments to LocaleMessages. A template that is not in the table,
 * or any other language, comes back unchanged from translate.
 */
package ObroVo;

import java.util.Hashtable;

public class ProtocolMessages implements Translator
{
	/**
	 * Shared instance that format and formatException pass to LocaleMessages; since the
	 * constructor is protected, code outside the package and its subclasses reaches the table
	 * through this field.
	 */
	public static ProtocolMessages INSTANCE = new ProtocolMessages();
	
	/**
	 * Maps an English template, exactly as passed to translate, to its replacement text; Hashtable
	 * rejects null keys and values, so every entry added here must be non-null.
	 */
	private Hashtable<String, String> messages = null;
	protected ProtocolMessages()
	{
		messages = new Hashtable<String, String>();
		
		// Keys are matched character for character, placeholders included, and each value keeps
		// the same {0}/{1} markers as its key; several values repeat the English key, so translate
		// returns the same text for them.
		messages.put("The parameter is not a valid value.", 																	"The parameter is not a valid value.");
		messages.put("Convert String to Date fail.", 																			"Convert String to Date fail.");
		messages.put("{0}  For xpath = {1}.", 																					"{0}  For xpath = {1}.");
		messages.put("Invalid path :{0}, {1}.", 																				"Invalid path :{0}, {1}.");
		messages.put("Invalid expression syntax {0}.", 																			"Invalid expression syntax {0}.");
		messages.put("The value {0} is not a numeric.", 																		"The value {0} is not a numeric.");
		messages.put("The parameters can't be null.", 																			"The parameters can't be null.");
		messages.put("You must set {0} to {1} parameters.", 																	"You must set {0} - {1} parameters.");
		messages.put("It doesn't support to convert the '{0}' to '{1}'.", 														"It doesn't support to convert the '{0}' to '{1}'.");
		// From here on most values are Japanese text rather than a copy of the key.
		messages.put("You must set one parameter.", 																			"1つのパラメータを設定する必要があります。");
		messages.put("Two parameters are required.", 																			"2つのパラメータを設定する必要があります。");
		messages.put("You must set three parameters.", 																			"3つのパラメータを設定する必要があります。");
		
		
		messages.put("You must set four parameters.", 																			"4つのパラメータを設定する必要があります。");
		messages.put("You must set five parameters.", 																			"5つのパラメータを設定する必要があります。");
		messages.put("You must set seven parameters.", 																			"7つのパラメータを設定する必要があります。");
		messages.put("Eight parameters are required.", 																			"8つのパラメータを設定する必要があります。");
		
		
		
		
		messages.put("At least one parameter is required.", 		"少なくとも1つのパラメータを設定する必要があります。");
		messages.put("You must set at least two parameters.", 	"少なくとも2つのパラメータを設定する必要があります。");
		messages.put("You must set two parameters.", 			"2つのパラメータを設定する必要があります。");
		messages.put("You can set at most three parameters.", 	"最大で3つのパラメータを設定することができます。");
		
		messages.put("You must provide a number to convert.", 									"変換する数値を設定する必要があります。");
		messages.put("You must specify a positive number for the length.", 						"長さの値に正数を設定する必要があります。");
		messages.put("You must provide a positive number for the decimal parameter.", 			"小数のパラメータの値に正数を設定する必要があります。");
		messages.put("You must specify an integer for the start position.", 					"開始位置の値に整数を指定する必要があります。");
		messages.put("You must specify an integer for the length.", 							"長さの値に整数を指定する必要があります。");
		messages.put("You must provide a positive number for the repeat count.", 				"繰り返して集計するために正数を設定する必要があります。");
		messages.put("The count value requires a positive number.", 							"集計する値に正数を設定する必要があります。");
		messages.put("You must provide a positive number for the characters to count.",			"集計する文字の値に正数を設定する必要があります。");
		messages.put("Year is not a valid value.", 												"年の値が無効です。");
		messages.put("Month is not a valid value.", 											"月の値が無効です。");
		messages.put("Day is not a valid value.", 												"日付の値が無効です。");
		messages.put("The date part cannot be null.", 											"datepartの値をnullにすることはできません。");
		messages.put("Invalid date-time string.", 												"値は有効な日時文字列ではありません！");
		
		messages.put("TZoffset is not yet supported.", 																			"TZoffsetはまだサポートされていません。");
		messages.put("No parameters are accepted.", "引数はありません。");
		messages.put("Invalid date-part string.", 																				"datepartの文字列が無効です！");
		messages.put("The datefirst parameter must be an integer from 1 to 7.", 												"datefirstパラメータの値は、1～7間の整数値である必要があります。");
		messages.put("Hour is not a valid value.", 																				"時間の値が無効です。");
		messages.put("Seconds is not a valid value.", 																			"秒の値が無効です。");
		
		
		
		messages.put("Minutes is not a valid value.", "分の値が無効です。");
		messages.put("Fraction is not valid.", "小数部分の値が無効です。");
		messages.put("Precision parameter is not valid.", "有効桁数の値が無効です。");
		messages.put("Milliseconds are not a valid value.", "ミリ秒の値が無効です！");
		
		messages.put("The value for start_date is not a valid date.", "start_dateは有効な日付ではありません。");
		messages.put("The value for month_to_add must be an integer.", "month_to_addは整数値である必要があります。");
		messages.put("Value of hour does not fall into the valid range.", "Value of hour does not fall into the valid range.");
		messages.put("Value of minute does not fall into the valid range.", "Value of minute does not fall into the valid range.");
		messages.put("Value of seconds does not fall into the valid range.", "Value of seconds does not fall into the valid range.");
		
		
		messages.put("Value of precision does not fall into the valid range.", "Value of precision does not fall into the valid range.");
		// The Japanese value keeps the [{0}] marker from the key.
		messages.put("The value is not a valid datetime. Provided [{0}].", "値は有効な日時文字列ではありません。[{0}]が提供されています。");
		messages.put("Year is not yet supported.", "年はまだサポートされていません。");
		
		messages.put("Quarter is not yet supported.", "四半期はまだサポートされていません。");
		messages.put("Month is not yet supported.", "月はまだサポートされていません。");
		messages.put("Dayofyear is not yet supported.", "年間積算日はまだサポートされていません。");
		
		messages.put("Week is not yet supported.", "週はまだサポートされていません。");
		messages.put("Weekday is not yet supported.", "曜日はまだサポートされていません。");
		messages.put("Microsecond is not yet supported.", "マイクロ秒はまだサポートされていません。");
		messages.put("Nanosecond is not yet supported.", "ナノ秒はまだサポートされていません。");
		
		// This key ends with a comma, so only a template with that exact trailing comma finds this
		// entry.
		messages.put("Invalid date part string [{0}],", "datepartの文字列が無効です。[{0}]。");
		messages.put("The first parameter of function [{0}] is invalid, please make sure the first parameter is quoted.", "The first parameter of function [{0}] is invalid, please make sure the first parameter is quoted.");
		messages.put("Wrong interval specified.", "Wrong interval specified.");
		messages.put("Invalid dataTypes for Function NEGATE.", "Invalid dataTypes for Function NEGATE.");
		messages.put("The format '{0}' in DATE_FORMAT function is not yet supported.", "The format '{0}' in DATE_FORMAT function is not yet supported.");
		messages.put("The parameter is not a numeric.", "The parameter is not a numeric.");
		messages.put("The URI is invalid '{0}'.", "The URI is invalid '{0}'.");
		messages.put("The value '{0}' can't be cast to LONG.", "The value '{0}' can't be cast to LONG.");
		messages.put("The value '{0}' can't be cast to INTEGER.", "The value '{0}' can't be cast to INTEGER.");
		messages.put("The value '{0}' can't be cast to SHORT", "The value '{0}' can't be cast to SHORT");
		messages.put("Wrong list of parameters in the aggregate function {0}", "Wrong list of parameters in the aggregate function {0}");
		
		messages.put("The parameter '{0}' shouldn't be earlier than 1582-10-15, since for date earlier than 1582-10-15, the TO_DAYS function is not reliable.", "The parameter '{0}' shouldn't be earlier than 1582-10-15, since for date earlier than 1582-10-15, the TODAYS function is not reliable.");
		messages.put("The parameter is not valid for function ROW_NUMBER.", "The parameter is not valid for function ROW_NUMBER.");
		messages.put("The first parameter of function TRIM is invalid. The possible values are 'LEADING', 'TRAILING' or 'BOTH'.", "The first parameter of function TRIM is invalid. The possible values are 'LEADING', 'TRAILING' or 'BOTH'.");
		messages.put("The parameter '{0}' is not supported!", "The parameter '{0}' is not supported!");
	}
	/**
	 * Returns the stored entry for original only when lang equals LocaleMessages.JAPANESE_LANG and
	 * that entry is non-empty; otherwise original is returned as given. For example, with
	 * JAPANESE_LANG, "Month is not a valid value." yields its Japanese entry, while "Month is
	 * bad." is not a key and comes back unchanged. lang is dereferenced directly, so it must not
	 * be null, and in the Japanese branch Hashtable.get throws on a null original.
	 */
	@Override
	public String translate(String lang, String original)
	{
		String result = original;
		if(lang.equals(LocaleMessages.JAPANESE_LANG))
		{
			String newMsg = messages.get(original);
			// get returns null for an unknown key; this check then leaves result as the original
			// text.
			if(!StringUtils.isNullOrEmpty(newMsg)) {
				result = newMsg;
			}
		}
		
		return result;
	}
	
	/**
	 * Hands INSTANCE, the template and the arguments to LocaleMessages.getLocalizedMessage and
	 * returns its result unchanged.
	 */
	public static String format(String template, Object... args)
	{
		return LocaleMessages.getLocalizedMessage(ProtocolMessages.INSTANCE, template, args);
	}
	
	/**
	 * Same delegation for exceptions: state, template and arguments go to
	 * LocaleMessages.createException along with INSTANCE.
	 */
	public static ConnectorException2 formatException(String state, String template, Object... args)
	{
		return LocaleMessages.createException(ProtocolMessages.INSTANCE, state, template, args);
	}
}
