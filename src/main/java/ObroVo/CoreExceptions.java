/*
 * Supplies Japanese text for the English error messages raised elsewhere, and builds those errors
 * through LocaleMessages with itself as the Translator. One shared instance, created when the
 * class loads, fills a Hashtable that maps each exact English template to its Japanese
 * counterpart. The map is written only in the constructor and after that is only read by
 * translate. The two static newError methods pass that instance, a key, the English template, its
 * arguments and, optionally, a cause to LocaleMessages, which receives the instance through the
 * Translator interface that translate implements.
 */
package ObroVo;

import java.util.Hashtable;

/**
 * Suppresses the Eclipse warning for non-externalized string literals, which would otherwise flag
 * every literal in the table below.
 */
@SuppressWarnings("nls")
public class CoreExceptions implements Translator
{
	/**
	 * Created during class initialization, so the table is built once, before the first newError
	 * call. Both newError overloads read this field on every call, so whatever object it holds at
	 * that moment is the translator handed to LocaleMessages. It is public and not final, so
	 * assigning another CoreExceptions subclass here changes translation for every later error.
	 */
	public static CoreExceptions instance = new CoreExceptions();
	/**
	 * Keys are English message templates and values are the Japanese text. Hashtable rejects null
	 * keys and values, so every entry must have both, and get with a null key throws
	 * NullPointerException.
	 */
	private Hashtable<String, String> messages = null;

	/**
	 * Protected so a subclass can extend it, and any subclass constructor runs this one first and
	 * starts with the full table. A put with a key already present replaces the earlier value, so
	 * for a repeated key the entry lower down wins.
	 */
	protected CoreExceptions()
	{
		messages = new Hashtable<String, String>();
		// Keys must match the English text character for character, including punctuation and
		// placeholders, because translate does an exact map lookup. If the wording changes where
		// an error is raised but the key here stays the same, the Japanese lookup misses and the
		// English text is returned.
		messages.put("The number of inputs for RelatedEntityId and RelatedEntityLogicalName must match and must be greater than 0.", "RelatedEntityIdおよびRelatedEntityLogicalNameに対して同数の入力（0以上）を行う必要があります。");
		messages.put("Only one entity may be related at a time in the CRM 4.0 SDK.", "CRM 4.0 SDKには、同時に1つのみの関連エンティティが存在できます。");
		messages.put("Internal config name and value cannot be empty.", "内部構成名および値を空にすることはできません。");
		// Placeholders such as {0} and {1} are part of the key, so the lookup only hits on the
		// template before arguments are filled in. The Japanese value keeps the same placeholder
		// numbers, so one argument list fits either text.
		messages.put("The type {0} could not be resolved.", "型{0}を解決できませんでした。");
		messages.put("The value of {0} must be one of the values present in the following list: {1}", "{0}の値は、以下の一覧に存在する値のいずれかである必要があります。{1}");
		messages.put("The Id must be specified in an update.", "IDを更新時に指定する必要があります。");
		messages.put("Aggregate functions cannot be used with JOIN.", "JOINに集約関数を使用できません。");
		messages.put("GROUP BY in the query is not supported by CRM 4.0.", "CRM 4.0は、クエリに含まれているGROUP BYをサポートしません。");
		messages.put("CRM 4.0 does not support more than one aggregate function.", "CRM 4.0は、1つ以上の集約関数をサポートしません。");
		messages.put("The column {0} does not belong to the table {1}.", "列{0}はテーブル{1}に属していません。");
		messages.put("The current version does not support more than two tables in a JOIN.", "現バージョンは、JOIN内に2つ以上のテーブルをサポートしません。");
		messages.put("The count of the parameters must be 1.", "パラメータの数は1でなければなりません。");
		messages.put("* is invalid for the COUNT_DISTINCT function.", "「*」は、COUNT_DISTINCT関数に対して無効です。");
		messages.put("The aggregate function {0} used in the query is not supported by CRM 4.0.", "CRM 4.0は、クエリに使用している集約関数{0}をサポートしません。");
		messages.put("The column {0} must belong to the group and the aggregate functions.", "集約関数を使用する場合、列{0}がグループに属する必要があります。");
		messages.put("An aggregation function (COUNT, SUM, AVG etc.) is required when using the GROUP BY clause.", "GROUP BY句を使う場合は、集合関数(COUNT, SUM, AVGなど)が１つ必要です。");
		messages.put("'{0}' is a combined primary key and cannot be used with any other comparison except '='.", "'{0}'は結合プライマリキーですが、'='以外の比較用に使用できません。");
		messages.put("{0} has an invalid format in the WHERE clause.", "WHERE句に指定されている{0}の形式は無効です。");
		messages.put("Specifying the StatusCode field in the WHERE clause is not supported.", "WHERE句にStatusCodeフィールドの指定はサポートされていません。");
		messages.put("An Id field must be used to submit the Lookup, Customer, and Owner columns.", "Lookup、Customer、およびOwner列を提出するには、IDフィールドを使用する必要があります。");
		messages.put("The data type {0} is not currently supported.", "現在、データ型{0}はサポートされていません。");
		messages.put("The Id must be specified to delete an entity in Dynamics CRM.", "Dynamics CRMからエントリを削除するには、IDを指定する必要があります。");
		messages.put("Batch UPDATE queries (UPDATE-SELECT) are not supported in CRM 4.0 and 2011.", "CRM 4.0および2011では、バッチUPDATEクエリ(UPDATE-SELECT)はサポートされていません。");
		messages.put("Unable to determine the name of the temporary table used to perform the bulk operation.", "バルク操作を実行するために使用される一時テーブルの名前を決定することができません。");
		messages.put("The ListMember table does not support the update operation", "ListMemberテーブルは、更新操作をサポートしません。");
		messages.put("The CampaignItem table does not support the update operation.", "CampaignItemテーブルは、更新操作をサポートしません。");
		messages.put("The {0} column must be specified to update an entity in Dynamics CRM.", "Dynamics CRM内のエントリを更新するには、{0}列を指定する必要があります。");
		messages.put("Could not update the read-only column {0}.", "読み取り専用の列{0}を更新できませんでした。");
		messages.put("You cannot include any other fields when updating StateCode and StatusCode.", "StateCodeおよびStatusCodeを更新するとき、他のフィールドを含むことはできません。");
		messages.put("No table found in this operation.", "この操作でテーブルが見つかりませんでした。");
		messages.put("The values do not match to the columns.", "値が列に一致しません。");
		messages.put("The columns in the table {0} could not be found.", "テーブル{0}内の列が見つかりませんでした。");
		messages.put("The insert/update could not be executed: The column {0} is read-only.", "列{0}は読み取り専用であるため、挿入/更新が実行できませんでした。");
		messages.put("The Id cannot be specified when inserting an entity in Dynamics CRM.", "Dynamics CRMにエントリを挿入するとき、IDは指定できません。");
		messages.put("The data could not be inserted: The StatusCode was specified. Update the StatusCode after the insert.", "StatusCodeが指定済みであるため、データが挿入できませんでした。挿入操作が完了後にStatusCodeを更新してください。");
		messages.put("The data could not be inserted: The StateCode was specified. Update the StateCode after the insert.", "StateCodeが指定済みであるため、データが挿入できませんでした。挿入操作が完了後にStateCodeを更新してください。");
		messages.put("The table specified in the JOIN criteria does not match the tables in the JOIN.", "JOIN内のテーブルは、JOIN基準に指定したテーブルに一致しません。");
		messages.put("{0} JOIN is not supported in the current version.", "現バージョンに{0} JOINがサポートされていません。");
		messages.put("The FetchXML specified does not correspond to the {0} table selected. Select data from the same table as the FetchXML is designed to return data from.", "指定したFetchXMLは、選択している{0}テーブルに対応しません。FetchXMLがデータを返すテーブルからデータを選択してください。");
		messages.put("Both the StateCode and StatusCode are required to update the object's state.", "オブジェクトの状態を更新するには、StateCodeおよびStatusCodeの両方が必要です。");
		messages.put("The bulk operation could not be executed: The StatusCode was specified. StatusCode and StateCode are not supported in bulk opertaions. Update the StatusCode after you insert/update the data.", "StatusCodeが指定済みであるため、バルク操作が実行できませんでした。データの挿入/更新が完了後にStatusCodeを更新してください。");
		messages.put("The bulk operation could not be executed: The StateCode was specified. StateCode and StatusCode are not supported in bulk opertaions. Update the StateCode after you insert/update the data.", "StateCodeが指定済みであるため、バルク操作が実行できませんでした。データの挿入/更新が完了後にStateCodeを更新してください。");
		messages.put("The table name was not specified.", "テーブル名が指定されていません。");
		messages.put("The number of inputs for Id and PrimaryKey must match.", "IDおよびプライマリキーの入力数は一致する必要があります。");
		messages.put("Unknown operation {0}", "不明な操作{0}です。");
		messages.put("Batch INSERT queries (INSERT-SELECT) aren't supported in CRM 4.0 and 2011.", "CRM 4.0および2011では、バッチINSERTクエリ(INSERT-SELECT)はサポートされていません。");
		// Some keys in this table end with a period and neighbouring ones do not. Callers must use
		// exactly the form listed here for the lookup to succeed.
		messages.put("The CampaignId_Id is null or empty.", "CampaignId_Idはnullまたはemptyです。");
		messages.put("The EntityId is null or empty.", "EntityIdはnullまたはemptyです。");
		messages.put("The ListId_Id is null or empty", "ListId_Idはnullまたはemptyです。");
		// This key and a later one differ only by the final period, so they are two separate
		// entries with two different Japanese texts.
		messages.put("The security response could not be parsed.", "セキュリティ応答が解析できませんでした。");
		messages.put("The URL attribute is null or empty.", "URL属性はnullまたはemptyです。");
		messages.put("The user attribute is null or empty", "ユーザー属性はnullまたはemptyです。");
		messages.put("The password attribute is null or empty", "パスワード属性はnullまたはemptyです。");
		messages.put("Set the '{0}' connection string property to one of the following values: CRM 4.0, CRM 2011+, CRM Online.", "'{0}'接続文字列プロパティを以下の値のいずれかに設定します。CRM 4.0、CRM 4.0 IFD、CRM 2011、CRM 2011IFD、CRM Online");
		messages.put("Expired Time is null.", "Expired Timeはnullです。");
		messages.put("The OrganizationName attribute is null or empty.", "OrganizationName属性はnullまたはemptyです。");
		messages.put("The CRMTicket is null or empty.", "CRMTicketはnullまたはemptyです。");
		messages.put("Spnego authentication information is null or empty.", "Spnego認証情報はnullまたはemptyです。");
		messages.put("Invalid authentication information.", "無効な認証情報です。");
		// This key is put again further down with a different value. Because the later put
		// replaces this one, a Japanese lookup of it never returns this text.
		messages.put("AssigneeId is null or empty.", "AssigneeIdはnullまたはemptyです。");
		messages.put("The urnAddress or stsEndpoint could not be obtained.", "URNアドレスまたはSTSエンドポイントを取得できませんでした。");
		messages.put("Failed to login CRM Server: unexpected SPNEGO response. This can be caused by invalid connection settings.", "CRMサーバーへのログインに失敗しました：予期しないSPNEGO応答がありました。無効な接続設定によって発生する可能性があります。");
		messages.put("Failed to login CRM Server: {0}", "CRMサーバーへのログインに失敗しました：{0}");
		messages.put("Specify the organization name for Dynamics CRM 4.0 with IFD authentication.", "IFD認証でDynamics CRM 4.0用の会社名を指定してください。");
		messages.put("The connection string is invalid: Check the URL and the CRM Version properties.", "接続文字列は無効です。URLおよびCRM Versionプロパティを確認してください。");
		messages.put("The specified organization name does not match the organization name in the URL {0}", "指定した会社名がURL{0}内の会社名と違っています。");
		messages.put("Specify the organization name for Dynamics CRM Online or Dynamics CRM 2011 with claim-based authentication.", "Dynamics CRM OnlineまたはDynamics CRM 2011のためにクレームベース認証で会社名を指定する必要があります。");
		messages.put("Unable to obtain an id for the organization '{0}'", "会社'{0}'のためにIDを取得できません。");
		messages.put("Either the SoapBody or RequestName must be specified.", "SoapBodyまたはRequestNameのいずれかを指定する必要があります。");
		messages.put("The new GUID {0} is illegal.", "新しいGUID {0}は無効です。");
		messages.put("The EntitySet attribute is null or empty", "EntitySet属性はnullまたはemptyです。");
		messages.put("The StateCode is null or empty.", "StateCodeはnullまたはemptyです。");
		messages.put("The Id attribute is null or empty", "ID属性はnullまたはemptyです。");
		// Overwrites the entry made earlier for the same key, so this is the value translate
		// returns for it.
		messages.put("AssigneeId is null or empty.", "AssigneeID属性はnullまたはemptyです。");
		messages.put("The assignee type attribute is null or empty", "AssigneeType属性はnullまたはemptyです。");
		messages.put("Invalid ordertype format.", "ordertypeの形式は無効です。");
		messages.put("The order by string is invalid.", "文字列の順序は無効です。");
		messages.put("A valid URL could not be obtained from {0}", "{0}から有効なURLを取得できませんでした。");
		messages.put("A valid import wsdl could not be obtained from {0}", "{0}から有効なImport WSDLを取得できませんでした。");
		messages.put("The STSUrl could not be obtained.", "STSUrlを取得できませんでした。");
		messages.put("The number of PropertyName, PropertyType, and PropertyValue attributes are not equal or not specified.", "propertyname、propertytype、propertyvalue属性の数は等しくありません。または、数値は0です。");
		messages.put("The PropertyName or PropertyType is null or empty", "propertynameまたはpropertytypeはnullまたはemptyです。");
		messages.put("The {0}_LogicalName and {0}_Id are both required to set {0}.", "{0}を設定するには、{0}_LogicalNameおよび{0}_Idの両方が必要です。");
		messages.put("ProofToken is null or empty.", "ProofTokenはnullまたはemptyです。");
		messages.put("A security token signature could not be generated. Error: {0}", "セキュリティトークンシグネチャが生成できませんでした：{0}");
		messages.put("A DAToken could not be obtained: {0}", "DATokenが取得できませんでした：{0}");
		messages.put("The security token for WLID could not be obtained: {0}", "WLIDのためのセキュリティトークンが取得できませんでした：{0}");
		messages.put("The device credentials could not be saved. The file already exists.", "デバイス情報を保存できませんでした。ファイルは既に存在しています。");
		messages.put("The device name and password could not be saved: {0}", "デバイス名およびパスワードを保存できませんでした：{0}");
		messages.put("Invalid device password.", "無効なデバイスパスワードです。");
		messages.put("The Device Name and Password could not be loaded: {0}", "デバイス名およびパスワードを読み込みませんでした：{0}");
		messages.put("Input the DeviceName and DevicePassword or specify a DeviceLocation.", "DeviceNameおよびDevicePasswordを入力してください。または、DeviceLocationを指定してください。");
		messages.put("The security response could not be parsed", "セキュリティ応答の解析に失敗しました。");
		messages.put("The device could not be registered: {0} {1}", "デバイスが登録できませんでした：{0} {1}");
		messages.put("Your credential was not found in Credential Manager: Add a Windows Credential in Credential Manager or specify your account name and password in the connection string.", "ご使用の資格情報が資格情報マネージャーに見つかりませんでした。資格情報マネージャーにWindows資格情報を追加し、または接続文字列にアカウント名とパスワードを指定してください。");
		messages.put("The server requested authentication: Specify the account name and password in the connection string.", "サーバーから認証のリクエストがありました。接続文字列にアカウント名とパスワードを指定してください。");
		messages.put("Data could not be obtained from {0}", "{0}からデータを取得できませんでした。");
		messages.put("The URN address could not be obtained from the Dynamics CRM URL.", "Dynamics CRM URLからURNアドレスを取得できませんでした。");
		messages.put("{0} could not be parsed to a datetime.", "{0}はdatetimeに解析できませんでした。");
		messages.put("The same number of attributes for '{0}_ids' and '{0}_logicalnames' must be specified.", "'{0}_ids'および'{0}_logicalnames'に対して同数の属性を指定する必要があります。");
		messages.put("The array lengths of '{0}' and '{1}' are not equal.", "'{0}'と'{1}'の配列長さは等しいではありません。");
		messages.put("This request is only supported in the CRM 4.0 web service", "このリクエストはCRM 4.0 webサービスのみにサポートされています。");
		messages.put("The primary key of the table should be set in MSCRM 4.0.", "MSCRM 4.0にテーブルのプライマリキーを指定する必要があります。");
		messages.put("Input a value of User or Team for the assignee type.", "AssigneeTypeにUserまたはTeamの値を入力してください。");
		messages.put("The TargetOwned type could not be found for the the entity set named {0}.", "{0}というエンティティセットのTargetOwnedのタイプが見つかりませんでした。");
		messages.put("The fetchXML is null or empty.", "fetchXMLはnullまたはemptyです。");
		messages.put("The XML could not be parsed: {0}", "XMLが解析できませんでした：{0}");
		messages.put("The XML could not be parsed: The xpath could not be processed.", "XMLが解析できませんでした。xpathが処理できませんでした。");
		messages.put("The nonce value could not be obtained", "nonce値が取得できませんでした。");
		messages.put("The HTTP XML signature could not be built.", "HTTP XMLシグネチャがビルドできませんでした。");
		messages.put("The HTTPS XML Signature could not be built.", "HTTPS XMLシグネチャがビルドできませんでした。");
		messages.put("The HTTP XML Digest could not be built.", "HTTP XMLダイジェストがビルドできませんでした。");
		messages.put("The keyed hash could not be computed.", "キー付きハッシュが計算できませんでした。");
		messages.put("The PricingDecimalPrecision attribute is null or empty.", "PricingDecimalPrecision属性はnullまたはemptyです。");
		messages.put("An error ocurred during response XML parsing: {0}", "応答XMLの解析でエラーがありました：{0}");
		messages.put("The scale for the type was invalid.", "タイプ用のスケールは無効です。");
		messages.put("Use CRM 2011 requests for {0}. CRM 4.0 requests are not compatible with {0} in this version.", "{0}のためにCRM 2011リクエストを使用してください。このバージョンでは、CRM 4.0リクエストは{0}に対応しません。");
		messages.put("Use CRM 4.0 requests for {0}. CRM 2011 requests are not compatible with {0} in this version.", "{0}のためにCRM 4.0リクエストを使用してください。このバージョンでは、CRM 2011リクエストは{0}に対応しません。");
		messages.put("The GetSTSUrl operation only works in Dynamics CRM 2011 claim-based authentication or Dynamics CRM Online.", "GetSTSUrl操作は、Dynamics CRM 2011のクレームベース認証、またはDynamics CRM Onlineのみで動作します。");
		messages.put("Multiple adds are not supported in CRM 4.0.", "CRM 4.0では、複数の追加がサポートされていません。");
		messages.put("Multiple updates are not supported in CRM 4.0", "CRM 4.0では、複数の更新がサポートされていません。");
		messages.put("The EntityId_Id is null or empty", "EntityId_Idはnullまたはemptyです。");
		messages.put("The result could not be obtained from the response XML.", "応答XMLから結果が取得できませんでした。");
		messages.put("The entityname '{0}' cannot be used in a SetState operation.", "entityname '{0}'はSetState操作に使用できません。");
		// From here to the end of the constructor, each value equals its key. A Japanese lookup of
		// these messages therefore returns the English template, the same result as a miss.
		messages.put("Dynamics CRM did not {0} this record due to a previous error.", "Dynamics CRM did not {0} this record due to a previous error.");
		messages.put("The table '{0}' does not support BULK operations.", "The table '{0}' does not support BULK operations.");
		messages.put("The Url must begin with 'http://' or 'https://'.", "The Url must begin with 'http://' or 'https://'.");
		messages.put("Offset:{0} Can not large than pagesize:{1}", "Offset:{0} Can not large than pagesize:{1}");
		messages.put("Unable to get the metadata URL. Check that the value of the InternetFacingDeployment connection property is set correctly.", "Unable to get the metadata URL. Check that the value of the InternetFacingDeployment connection property is set correctly.");
		messages.put("UseDisplayNames and UseSchemaNames are mutually exclusive. Only one of these can be set to True.", "UseDisplayNames and UseSchemaNames are mutually exclusive. Only one of these can be set to True.");
	}


	// Returns the Japanese text for a known message, otherwise the message unchanged.
	@Override
	public String translate(String language, String message)
	{
		// Starts from the input, so every path that finds no translation returns the message as
		// given, including any language other than Japanese.
		String result = message;
		// language is the receiver of equals, so a null language throws NullPointerException. The
		// comparison is exact and case-sensitive, so only a string equal to
		// LocaleMessages.JAPANESE_LANG is translated.
		if (language.equals(LocaleMessages.JAPANESE_LANG))
		{
			// A message with no entry yields null here, and a null message throws
			// NullPointerException because Hashtable does not accept null keys. Example: "Unknown
			// operation {0}" returns its Japanese template, while the filled-in "Unknown operation
			// X" returns null.
			String translated = messages.get(message);
			// Falls back when StringUtils.isNullOrEmpty reports the lookup as null or empty, so a
			// missing entry leaves result as the original message.
			if (!StringUtils.isNullOrEmpty(translated))
			{
				result = translated;
			}
		}
		return result;
	}


	/**
	 * Does no translation itself. It passes the shared instance as the Translator, along with the
	 * key, the English template and its format arguments, to LocaleMessages.createException and
	 * returns the exception that call produces.
	 */
	public static ConnectorException2 newError(String key, String message, Object... args)
	{
		// args reaches LocaleMessages as an array. A call with no format arguments passes an empty
		// array, not null.
		return LocaleMessages.createException(instance, key, message, args);
	}


	/**
	 * Same as the overload above, but it also hands cause on to
	 * LocaleMessages.createExceptionWithCause. Because Throwable is more specific than Object, a
	 * call whose third argument is a Throwable resolves to this overload, and that throwable
	 * becomes the cause rather than the first format argument. To use a throwable as a format
	 * argument, cast it to Object or place it after another argument.
	 */
	public static ConnectorException2 newError(String key, String message, Throwable cause, Object... args)
	{
		// cause is forwarded untouched; this method neither checks it for null nor wraps it.
		return LocaleMessages.createExceptionWithCause(instance, key, message, cause, args);
	}
}
