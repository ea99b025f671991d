/*
 * Builds a semicolon-separated settings string from a fixed table of default connection
 * properties, overridden by whatever the caller's connection string supplies. Every key is stored
 * and emitted in lower case, so a user setting matches its default no matter how it is
 * capitalized. The defaults are loaded first, then the parsed user settings replace them, then a
 * single pass writes out every entry whose value is not empty.
 */
package ObroVo;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionStringBuilder
{
	/**
	 * Returns "key=value" pairs joined by ";"; keys come out lower-cased and in the Hashtable's
	 * own enumeration order, which is unspecified, so callers must not rely on the order of pairs.
	 */
	public static String buildConnectionString(String connectionString) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		//default connection property values

		Hashtable ht = new Hashtable();
		// Defaults are keyed by the lower-cased property name, so the user entries stored by the
		// override loop replace them instead of sitting beside them under a different case.
		ht.put("ADFSServer".toLowerCase(), "");
		ht.put("AuthScheme".toLowerCase(), "NTLM");
		ht.put("AutoCache".toLowerCase(), "false");
		ht.put("AzureEnvironment".toLowerCase(), "GLOBAL");
		ht.put("AzureTenant".toLowerCase(), "");
		ht.put("BatchSize".toLowerCase(), "0");
		ht.put("BrowsableSchemas".toLowerCase(), "");
		ht.put("CacheConnection".toLowerCase(), "");
		ht.put("CacheDriver".toLowerCase(), "");
		ht.put("CacheLocation".toLowerCase(), "%APPDATA%\\ExampleSoft\\DynamicsCRM Data Provider");
		ht.put("CacheMetadata".toLowerCase(), "false");
		ht.put("CacheTolerance".toLowerCase(), "600");
		ht.put("CallbackURL".toLowerCase(), "");
		ht.put("CallerId".toLowerCase(), "");
		ht.put("ConnectionLifeTime".toLowerCase(), "0");
		ht.put("ConnectOnOpen".toLowerCase(), "false");
		ht.put("CRMVersion".toLowerCase(), "CRM2011+");
		ht.put("DefaultPrecision".toLowerCase(), "2");
		ht.put("ExposeVirtualSubColumn".toLowerCase(), "false");
		ht.put("FirewallPassword".toLowerCase(), "");
		ht.put("FirewallPort".toLowerCase(), "0");
		ht.put("FirewallServer".toLowerCase(), "");
		ht.put("FirewallType".toLowerCase(), "NONE");
		ht.put("FirewallUser".toLowerCase(), "");
		ht.put("IncludeCalculatedColumns".toLowerCase(), "true");
		ht.put("InitiateOAuth".toLowerCase(), "OFF");
		ht.put("InternetFacingDeployment".toLowerCase(), "false");
		ht.put("KerberosKDC".toLowerCase(), "");
		ht.put("KerberosKeytabFile".toLowerCase(), "");
		ht.put("KerberosRealm".toLowerCase(), "");
		ht.put("KerberosServiceKDC".toLowerCase(), "");
		ht.put("KerberosServiceRealm".toLowerCase(), "");
		ht.put("KerberosSPN".toLowerCase(), "");
		ht.put("KerberosTicketCache".toLowerCase(), "");
		ht.put("LanguageCode".toLowerCase(), "1033");
		ht.put("Location".toLowerCase(), "%APPDATA%\\ExampleSoft\\DynamicsCRM Data Provider\\Schema");
		ht.put("Logfile".toLowerCase(), "");
		ht.put("LogModules".toLowerCase(), "");
		ht.put("MaxLogFileCount".toLowerCase(), "-1");
		ht.put("MaxLogFileSize".toLowerCase(), "100MB");
		ht.put("MaxRows".toLowerCase(), "-1");
		ht.put("OAuthAccessToken".toLowerCase(), "");
		ht.put("OAuthClientId".toLowerCase(), "");
		ht.put("OAuthClientSecret".toLowerCase(), "");
		ht.put("OAuthExpiresIn".toLowerCase(), "");
		ht.put("OAuthGrantType".toLowerCase(), "CODE");
		ht.put("OAuthJWTCert".toLowerCase(), "");
		ht.put("OAuthJWTCertPassword".toLowerCase(), "");
		ht.put("OAuthJWTCertSubject".toLowerCase(), "*");
		ht.put("OAuthJWTCertType".toLowerCase(), "USER");
		ht.put("OAuthRefreshToken".toLowerCase(), "");
		ht.put("OAuthSettingsLocation".toLowerCase(), "%APPDATA%\\ExampleSoft\\DynamicsCRM Data Provider\\OAuthSettings.txt");
		ht.put("OAuthTokenTimestamp".toLowerCase(), "");
		ht.put("OAuthVerifier".toLowerCase(), "");
		ht.put("Offline".toLowerCase(), "false");
		ht.put("OrganizationName".toLowerCase(), "");
		ht.put("Other".toLowerCase(), "");
		ht.put("Pagesize".toLowerCase(), "500");
		ht.put("Password".toLowerCase(), "");
		ht.put("PoolIdleTimeout".toLowerCase(), "60");
		ht.put("PoolMaxSize".toLowerCase(), "100");
		ht.put("PoolMinSize".toLowerCase(), "1");
		ht.put("PoolWaitTime".toLowerCase(), "60");
		ht.put("PricingPrecision".toLowerCase(), "");
		ht.put("ProxyAuthScheme".toLowerCase(), "BASIC");
		ht.put("ProxyAutoDetect".toLowerCase(), "False");
		ht.put("ProxyExceptions".toLowerCase(), "");
		ht.put("ProxyPassword".toLowerCase(), "");
		ht.put("ProxyPort".toLowerCase(), "80");
		ht.put("ProxyServer".toLowerCase(), "");
		ht.put("ProxySSLType".toLowerCase(), "AUTO");
		ht.put("ProxyUser".toLowerCase(), "");
		ht.put("PseudoColumns".toLowerCase(), "");
		ht.put("QueryMethod".toLowerCase(), "FetchXML");
		ht.put("QueryPassthrough".toLowerCase(), "False");
		ht.put("Readonly".toLowerCase(), "false");
		ht.put("RTK".toLowerCase(), "");
		ht.put("SavedQueryFilter".toLowerCase(), "");
		ht.put("ServerVersion".toLowerCase(), "");
		ht.put("SSLClientCert".toLowerCase(), "");
		ht.put("SSLClientCertPassword".toLowerCase(), "");
		ht.put("SSLClientCertSubject".toLowerCase(), "*");
		ht.put("SSLClientCertType".toLowerCase(), "USER");
		ht.put("SSLServerCert".toLowerCase(), "");
		ht.put("Tables".toLowerCase(), "");
		ht.put("Timeout".toLowerCase(), "60");
		ht.put("URL".toLowerCase(), "");
		ht.put("UseConnectionPooling".toLowerCase(), "False");
		ht.put("UseDisplayNames".toLowerCase(), "false");
		ht.put("UseDisplayTableNames".toLowerCase(), "NONE");
		ht.put("UseNameForPicklistValue".toLowerCase(), "true");
		ht.put("User".toLowerCase(), "");
		ht.put("UserDefinedViews".toLowerCase(), "");
		ht.put("UseSchemaNames".toLowerCase(), "false");
		ht.put("UseSimpleNames".toLowerCase(), "False");
		ht.put("Verbosity".toLowerCase(), "1");
		ht.put("Views".toLowerCase(), "");

		//override values with values specified in the user connection string
		Hashtable userHt = ConnectionHelper.parseSettings(connectionString);
		// Each parsed user setting replaces the default of the same name; a key with no default is
		// added as a new entry, so unknown properties pass through to the output.
		for (Enumeration e = userHt.keys(); e.hasMoreElements(); )
		{
			String key = (String)e.nextElement();
			String value = (String)userHt.get(key);
			// Lower-casing here is what makes, for example, a parsed "TimeOut=30" overwrite the
			// default "timeout" entry of 60, so the output holds "timeout=30" once rather than two
			// timeout entries.
			ht.put(key.toLowerCase(), value);
		}

		// Second pass writes the merged table; defaults and overrides are already combined, so
		// each key appears at most once.
		for (Enumeration e = ht.keys(); e.hasMoreElements(); )
		{
			String key = (String)e.nextElement();
			String value = (String)ht.get(key);
			// Empty values are left out, so every default that is "" is omitted; a user who sets a
			// property to an empty value therefore removes it from the output instead of writing
			// "key=".
			if (null != value && 0 != value.length())
			{
				// The separator goes only between pairs, giving "a=1;b=2" with no leading or
				// trailing ";".
				if (sb.length() > 0)
				{
					sb.append(";");
				}
				sb.append(key).append("=").append(value);
			}
		}

		// Returns an empty string only if every merged value is empty, which the non-empty
		// defaults such as authscheme prevent unless the user blanks each of them.
		return sb.toString();
	}

}
