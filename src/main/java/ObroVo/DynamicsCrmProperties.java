/*
 * Builds, once per provider object, one flat table of connection settings and hands it to whoever
 * asks through the ConnectionPropertyProvider contract. A shared static instance is made when the
 * class loads, but the table itself is only created on the first getProperties call and then
 * cached in a field. Every later call returns that same array, so all callers share one table.
 * Each setting is laid out as 19 consecutive strings. The first six of these hold the setting
 * name, a spaced display name, a type word (String, boolean or int), a default value, an optional
 * comma-separated list of allowed choices and a description.
 */
package ObroVo;

/**
 * Class containing the properties for the DynamicsCrm connection.
 */
class DynamicsCrmProperties implements ConnectionPropertyProvider {
    /**
     * Shared provider object created at class load. Creating it does not build the table; that
     * waits for the first getProperties call on it. The field is public, static and not final, so
     * any code that can reach it can replace it with another instance, and that new instance then
     * builds and caches its own table.
     */
    public static DynamicsCrmProperties instance = new DynamicsCrmProperties();

    /**
     * Holds the cached flat table and stays null until the first getProperties call on this
     * object. After that call it keeps the same array, so the table is built at most once per
     * instance. The array is handed out directly, not copied, so a change a caller makes to an
     * element would be seen by every later caller.
     */
    private String[] properties;

    /**
     * Returns the flat settings table, building it on first use. To read setting k, a caller takes
     * the 19 strings starting at index 19 * k. For example, "AuthScheme" is the second group, so
     * its name sits at index 19, its display name "Auth Scheme" at 20, its type "String" at 21 and
     * its default "NTLM" at 22. Boolean defaults appear both as "true" and "True" (and "false" and
     * "False"), so a caller comparing them should ignore case. A different field order or group
     * size inside the array would shift every later index.
     */
    @Override
    public String[] getProperties() {
        // A non-null field means an earlier call already built the table. That earlier array is
        // reused so the large literal is not allocated again on each call.
        if (properties != null) {
            // Hands back the same array object that earlier calls returned, not a copy, so every
            // caller after the first sees the exact reference the first caller got.
            return properties;
        }
        // Each property is described by 19 consecutive entries.
        properties = new String[] {
 "ADFSServer", "ADFS Server", "String", "", "", "The ADFS Server used for authentication.", "false", "OAuth", "true", "", "20", "10", "InternetFacingDeployment=True", "", "", "ADFSServer", "UnrequiredBasic", "", "",
 "AuthScheme", "Auth Scheme", "String", "NTLM", "Auto,OAuth,NTLM,AzureAD,Kerberos,AzureServicePrincipal,AzureServicePrincipalCert", "The authentication scheme used. Accepted entries are Auto,OAuth,NTLM,Kerberos,AzureServicePrincipal,AzureServicePrincipalCert.", "false", "Authentication", "true", "", "1", "1", "CRMVersion=CRMOnline,CRM2011+", "", "ASTERIABASIC", "AuthScheme", "RequiredBasic", "", "",
 "AutoCache", "Auto Cache", "boolean", "false", "", "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .", "false", "Caching", "true", "", "1", "40", "", "", "", "AutoCache", "", "", "",
 "AzureEnvironment", "Azure Environment", "String", "GLOBAL", "GLOBAL,CHINA,USGOVT,USGOVTDOD", "The Azure Environment to use when establishing a connection.", "false", "Azure Authentication", "true", "", "30", "4", "", "", "", "AzureEnvironment", "", "", "",
 "AzureTenant", "Azure Tenant", "String", "", "", "The Microsoft Online tenant being used to access data. If not specified, your default tenant is used.", "false", "Azure Authentication", "true", "", "20", "4", "AuthScheme=AzureServicePrincipal,AzureServicePrincipalCert", "", "", "AzureTenant", "RequiredBasic", "", "",
 "BrowsableSchemas", "Browsable Schemas", "String", "", "", "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.", "false", "Schema", "true", "", "2", "35", "", "", "", "BrowsableSchemas", "", "", "",
 "CacheLocation", "Cache Location", "String", "%APPDATA%\\ExampleVendor\\DynamicsCRM Data Provider", "", "Specifies the path to the cache when caching to a file.", "false", "Caching", "true", "", "10", "40", "", "", "FOLDERSELECTOR", "CacheLocation", "", "", "",
 "CacheMetadata", "Cache Metadata", "boolean", "false", "", "This property determines whether or not to cache the table metadata to a file store.", "false", "Caching", "true", "", "20", "40", "", "", "", "CacheMetadata", "", "", "",
 "CacheTolerance", "Cache Tolerance", "int", "600", "", "The tolerance for stale data in the cache specified in seconds when using AutoCache .", "false", "Caching", "true", "", "15", "40", "", "", "", "CacheTolerance", "", "", "",
 "CallbackURL", "Callback URL", "String", "", "", "The OAuth callback URL to return to when authenticating. This value must match the callback URL you specify in your app settings.", "false", "OAuth", "true", "", "15", "10", "AuthScheme=OAuth,OAuth2,AzureAD", "", "ASTERIABASIC", "CallbackURL", "", "", "",
 "CallerId", "Caller Id", "String", "", "", "The Id of a user to impersonate when inserting or updating new records.", "false", "", "true", "", "", "99", "", "", "", "CallerId", "", "", "",
 "CRMVersion", "CRM Version", "String", "CRM2011+", "CRM2011+,CRMOnline", "The type of Dynamics CRM server to which you are connecting. Accepted entries are CRM2011+, CRMOnline.", "true", "Authentication", "true", "", "3", "1", "", "", "", "CRMVersion", "RequiredBasic", "", "",
 "DefaultPrecision", "Default Precision", "String", "2", "", "The currency precision that is used for pricing throughout the system. Valid values are 0-4 and Auto. If the value is Auto, the default value will be retrieved from the Microsoft Dynamics CRM server.", "false", "", "true", "", "", "99", "", "", "", "DefaultPrecision", "", "", "",
 "ExposeVirtualSubColumn", "Expose Virtual Sub Column", "boolean", "false", "", "Boolean that exposes a virtual subcolumn to return data in a different format.", "false", "", "true", "", "", "99", "", "", "", "ExposeVirtualSubColumn", "", "", "",
 "FirewallPassword", "Firewall Password", "String", "", "", "A password used to authenticate to a proxy-based firewall.", "false", "Firewall", "true", "PASSWORD", "5", "25", "", "", "", "FirewallPassword", "", "", "",
 "FirewallPort", "Firewall Port", "int", "0", "", "The TCP port for a proxy-based firewall.", "false", "Firewall", "true", "", "3", "25", "", "", "", "FirewallPort", "", "", "",
 "FirewallServer", "Firewall Server", "String", "", "", "The name or IP address of a proxy-based firewall.", "false", "Firewall", "true", "", "2", "25", "", "", "", "FirewallServer", "", "", "",
 "FirewallType", "Firewall Type", "String", "NONE", "NONE,TUNNEL,SOCKS4,SOCKS5", "The protocol used by a proxy-based firewall.", "false", "Firewall", "true", "", "1", "25", "", "", "", "FirewallType", "", "", "",
 "FirewallUser", "Firewall User", "String", "", "", "The user name to use to authenticate with a proxy-based firewall.", "false", "Firewall", "true", "", "4", "25", "", "", "", "FirewallUser", "", "", "",
 "IncludeCalculatedColumns", "Include Calculated Columns", "boolean", "true", "", "This option controls whether the driver returns the Calculated Columns defined on a table. Only applicable for CRM 2015+.", "false", "", "true", "", "", "99", "", "", "", "IncludeCalculatedColumns", "", "", "",
 "InternetFacingDeployment", "Internet Facing Deployment", "boolean", "false", "", "Whether you are connecting to an Internet Facing Deployment (IFD) for CRM.", "false", "Authentication", "true", "", "4", "1", "CRMVersion=CRM2011+", "", "", "InternetFacingDeployment", "RequiredBasic", "", "",
 "KerberosKDC", "Kerberos KDC", "String", "", "", "The Kerberos Key Distribution Center (KDC) service used to authenticate the user.", "false", "Kerberos", "true", "", "5", "15", "AuthScheme=Kerberos", "", "", "KerberosKDC", "RequiredBasic", "", "",
 "KerberosKeytabFile", "Kerberos Keytab File", "String", "", "", "The Keytab file containing your pairs of Kerberos principals and encrypted keys.", "false", "Kerberos", "true", "", "20", "15", "AuthScheme=Kerberos", "", "", "KerberosKeytabFile", "UnrequiredBasic", "", "",
 "KerberosRealm", "Kerberos Realm", "String", "", "", "The Kerberos Realm used to authenticate the user.", "false", "Kerberos", "true", "", "10", "15", "AuthScheme=Kerberos", "", "", "KerberosRealm", "RequiredBasic", "", "",
 "KerberosServiceKDC", "Kerberos Service KDC", "String", "", "", "The Kerberos KDC of the service.", "false", "Kerberos", "true", "", "30", "15", "AuthScheme=Kerberos", "", "", "KerberosServiceKDC", "", "", "",
 "KerberosServiceRealm", "Kerberos Service Realm", "String", "", "", "The Kerberos realm of the service.", "false", "Kerberos", "true", "", "25", "15", "AuthScheme=Kerberos", "", "", "KerberosServiceRealm", "", "", "",
 "KerberosSPN", "Kerberos SPN", "String", "", "", "The service principal name (SPN) for the Kerberos Domain Controller.", "false", "Kerberos", "true", "", "15", "15", "AuthScheme=Kerberos", "", "", "KerberosSPN", "RequiredBasic", "", "",
 "KerberosTicketCache", "Kerberos Ticket Cache", "String", "", "", "The full file path to an MIT Kerberos credential cache file.", "false", "Kerberos", "true", "", "35", "15", "AuthScheme=Kerberos", "", "", "KerberosTicketCache", "UnrequiredBasic", "", "",
 "LanguageCode", "Language Code", "String", "1033", "", "The code indicating the language.", "false", "", "true", "", "", "99", "", "true", "", "LanguageCode", "UnrequiredBasic", "", "",
 "Location", "Location", "String", "%APPDATA%\\ExampleVendor\\DynamicsCRM Data Provider\\Schema", "", "A path to the directory that contains the schema files defining tables, views, and stored procedures.", "false", "Schema", "true", "", "1", "35", "", "", "DEFAULT FOLDERSELECTOR", "Location", "", "", "",
 "Logfile", "Logfile", "String", "", "", "A filepath which designates the name and location of the log file.", "false", "Logging", "true", "", "1", "30", "", "", "FILESELECTOR", "Logfile", "", "", "",
 "LogModules", "Log Modules", "String", "", "", "Core modules to be included in the log file.", "false", "Logging", "true", "", "6", "30", "", "", "", "LogModules", "", "", "",
 "MaxLogFileCount", "Max Log File Count", "int", "-1", "", "A string specifying the maximum file count of log files.", "false", "Logging", "true", "", "11", "30", "", "", "", "MaxLogFileCount", "", "", "",
 "MaxLogFileSize", "Max Log File Size", "String", "100MB", "", "A string specifying the maximum size in bytes for a log file (for example, 10 MB).", "false", "Logging", "true", "", "10", "30", "", "", "", "MaxLogFileSize", "", "", "",
 "MaxRows", "Max Rows", "int", "-1", "", "Limits the number of rows returned when no aggregation or GROUP BY is used in the query. This takes precedence over LIMIT clauses.", "false", "", "true", "", "", "99", "", "", "", "MaxRows", "", "", "",
 "OAuthAccessToken", "OAuth Access Token", "String", "", "", "The access token for connecting using OAuth.", "false", "OAuth", "true", "SENSITIVE", "5", "10", "InitiateOAuth=REFRESH,OFF", "true", "OAUTHREQ UNREQUIREDJITTERBIT", "OAuthAccessToken", "", "", "false",
 "OAuthClientId", "OAuth Client Id", "String", "", "", "The client Id assigned when you register your application with an OAuth authorization server.", "false", "OAuth", "true", "", "3", "10", "AuthScheme=AzureServicePrincipal, AzureServicePrincipalCert", "", "OAUTHFIELD  ASTERIABASIC UNREQUIREDJITTERBIT", "OAuthClientId", "RequiredBasic", "", "",
 "OAuthClientSecret", "OAuth Client Secret", "String", "", "", "The client secret assigned when you register your application with an OAuth authorization server.", "false", "OAuth", "true", "SENSITIVE", "4", "10", "AuthScheme=AzureServicePrincipal", "", "OAUTHFIELD  ASTERIABASIC UNREQUIREDJITTERBIT", "OAuthClientSecret", "RequiredBasic", "", "",
 "OAuthExpiresIn", "OAuth Expires In", "String", "", "", "The lifetime in seconds of the OAuth AccessToken.", "false", "OAuth", "true", "", "37", "10", "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert", "true", "UNREQUIREDJITTERBIT", "OAuthExpiresIn", "", "", "false",
 "OAuthGrantType", "OAuth Grant Type", "String", "CODE", "CODE,CLIENT,PASSWORD", "The grant type for the OAuth flow.", "false", "OAuth", "true", "", "20", "10", "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert", "", "", "OAuthGrantType", "", "", "",
 "OAuthJWTCert", "OAuth JWT Cert", "String", "", "", "The JWT Certificate store.", "false", "JWT OAuth", "true", "SENSITIVE", "1", "11", "AuthScheme=OAuthJWT,AzureServicePrincipalCert", "", "MULTILINE UNREQUIREDJITTERBIT", "OAuthJWTCert", "RequiredBasic", "", "",
 "OAuthJWTCertPassword", "OAuth JWT Cert Password", "String", "", "", "The password for the OAuth JWT certificate.", "false", "JWT OAuth", "true", "PASSWORD", "3", "11", "AuthScheme=OAuthJWT,AzureServicePrincipalCert", "", "", "OAuthJWTCertPassword", "UnrequiredBasic", "", "",
 "OAuthJWTCertSubject", "OAuth JWT Cert Subject", "String", "*", "", "The subject of the OAuth JWT certificate.", "false", "JWT OAuth", "true", "", "4", "11", "AuthScheme=OAuthJWT,AzureServicePrincipalCert", "", "", "OAuthJWTCertSubject", "UnrequiredBasic", "", "",
 "OAuthJWTCertType", "OAuth JWT Cert Type", "String", "USER", "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB", "The type of key store containing the JWT Certificate.", "false", "JWT OAuth", "true", "", "2", "11", "AuthScheme=OAuthJWT,AzureServicePrincipalCert", "", "UNREQUIREDJITTERBIT", "OAuthJWTCertType", "RequiredBasic", "", "",
 "OAuthRefreshToken", "OAuth Refresh Token", "String", "", "", "The OAuth refresh token for the corresponding OAuth access token.", "false", "OAuth", "true", "SENSITIVE", "36", "10", "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert", "true", "UNREQUIREDJITTERBIT", "OAuthRefreshToken", "", "", "false",
 "OAuthTokenTimestamp", "OAuth Token Timestamp", "String", "", "", "The Unix epoch timestamp in milliseconds when the current Access Token was created.", "false", "OAuth", "true", "", "40", "10", "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert", "true", "UNREQUIREDJITTERBIT", "OAuthTokenTimestamp", "", "", "",
 "OAuthVerifier", "OAuth Verifier", "String", "", "", "The verifier code returned from the OAuth authorization URL.", "false", "OAuth", "true", "SENSITIVE", "30", "10", "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert", "", "", "OAuthVerifier", "", "", "false",
 "Offline", "Offline", "boolean", "false", "", "Use offline mode to get the data from the cache instead of the live source.", "false", "Caching", "true", "", "16", "40", "", "", "", "Offline", "", "", "",
 "OrganizationName", "Organization Name", "String", "", "", "The name of the organization. In Dynamics CRM 4.0 without IFD, the organization is specified in the URL; for example, http://website/organizationname. In Dynamics CRM 4.0 with IFD, this property must be set. In other versions of CRM, this property is optional.", "false", "Authentication", "true", "", "8", "1", "", "", "", "OrganizationName", "UnrequiredBasic", "", "",
 "Other", "Other", "String", "", "", "These hidden properties are used only in specific use cases.", "false", "", "true", "", "", "99", "", "", "", "Other", "", "", "",
 "Pagesize", "Pagesize", "int", "500", "", "The maximum number of results to return per page from Microsoft Dynamics CRM.", "false", "", "true", "", "", "", "", "", "", "Pagesize", "", "", "",
 "Password", "Password", "String", "", "", "The password used to authenticate the user.", "true", "Authentication", "true", "PASSWORD", "6", "1", "AuthScheme=NTLM,Kerberos", "", "ASTERIABASIC", "Password", "RequiredBasic", "", "",
 "PricingPrecision", "Pricing Precision", "String", "", "", "The Pricing Precision of DynamicsCRM.", "false", "", "true", "", "", "99", "", "true", "", "PricingPrecision", "UnrequiredBasic", "", "",
 "ProxyAuthScheme", "Proxy Auth Scheme", "String", "BASIC", "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY", "The authentication type to use to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "", "4", "26", "", "", "", "ProxyAuthScheme", "", "", "",
 "ProxyAutoDetect", "Proxy Auto Detect", "boolean", "True", "", "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.", "false", "Proxy", "true", "", "1", "26", "", "", "", "ProxyAutoDetect", "", "", "",
 "ProxyExceptions", "Proxy Exceptions", "String", "", "", "A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .", "false", "Proxy", "true", "", "10", "26", "", "", "", "ProxyExceptions", "", "", "",
 "ProxyPassword", "Proxy Password", "String", "", "", "A password to be used to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "PASSWORD", "6", "26", "", "", "", "ProxyPassword", "", "", "",
 "ProxyPort", "Proxy Port", "int", "80", "", "The TCP port the ProxyServer proxy is running on.", "false", "Proxy", "true", "", "3", "26", "", "", "", "ProxyPort", "", "", "",
 "ProxyServer", "Proxy Server", "String", "", "", "The hostname or IP address of a proxy to route HTTP traffic through.", "false", "Proxy", "true", "", "2", "26", "", "", "", "ProxyServer", "", "", "",
 "ProxySSLType", "Proxy SSL Type", "String", "AUTO", "AUTO,ALWAYS,NEVER,TUNNEL", "The SSL type to use when connecting to the ProxyServer proxy.", "false", "Proxy", "true", "", "7", "26", "", "", "", "ProxySSLType", "", "", "",
 "ProxyUser", "Proxy User", "String", "", "", "A user name to be used to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "", "5", "26", "", "", "", "ProxyUser", "", "", "",
 "PseudoColumns", "Pseudo Columns", "String", "", "", "This property indicates whether or not to include pseudo columns as columns to the table.", "false", "", "true", "", "", "99", "", "", "", "PseudoColumns", "", "", "",
 "QueryMethod", "Query Method", "String", "FetchXML", "FetchXML,QueryExpression", "The method to use when querying data from Dynamics CRM. In most cases FetchXML will work with all tables.", "false", "", "true", "", "", "99", "", "", "", "QueryMethod", "", "", "",
 "QueryPassthrough", "Query Passthrough", "boolean", "False", "", "This option passes the query to the Microsoft Dynamics CRM server as is.", "false", "", "true", "", "", "99", "", "", "", "QueryPassthrough", "", "", "",
 "Readonly", "Readonly", "boolean", "false", "", "You can use this property to enforce read-only access to Microsoft Dynamics CRM from the provider.", "false", "", "true", "", "", "99", "", "", "", "Readonly", "", "", "",
 "RTK", "RTK", "String", "", "", "The runtime key used for licensing.", "false", "", "true", "", "", "99", "", "", "", "RTK", "", "", "",
 "SavedQueryFilter", "Saved Query Filter", "String", "", "", "A comma-separated list of filters to use for displaying Saved Queries as views (ex: Accounts%,Contacts%).", "false", "", "true", "", "", "99", "", "", "", "SavedQueryFilter", "", "", "",
 "ServerVersion", "Server Version", "String", "", "", "The Server SDK version of DynamicsCRM.", "false", "Authentication", "true", "", "", "1", "", "true", "", "ServerVersion", "UnrequiredBasic", "", "",
 "SSLClientCert", "SSL Client Cert", "String", "", "", "The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL).", "false", "SSL", "true", "SENSITIVE", "1", "20", "", "", "MULTILINE", "SSLClientCert", "", "", "",
 "SSLClientCertPassword", "SSL Client Cert Password", "String", "", "", "The password for the TLS/SSL client certificate.", "false", "SSL", "true", "PASSWORD", "3", "20", "", "", "", "SSLClientCertPassword", "", "", "",
 "SSLClientCertSubject", "SSL Client Cert Subject", "String", "*", "", "The subject of the TLS/SSL client certificate.", "false", "SSL", "true", "", "4", "20", "", "", "", "SSLClientCertSubject", "", "", "",
 "SSLClientCertType", "SSL Client Cert Type", "String", "USER", "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB", "The type of key store containing the TLS/SSL client certificate.", "false", "SSL", "true", "", "2", "20", "", "", "", "SSLClientCertType", "", "", "",
 "SSLServerCert", "SSL Server Cert", "String", "", "", "The certificate to be accepted from the server when connecting using TLS/SSL.", "false", "SSL", "true", "SENSITIVE", "11", "20", "", "", "MULTILINE", "SSLServerCert", "", "", "",
 "Tables", "Tables", "String", "", "", "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.", "false", "Schema", "true", "", "3", "35", "", "", "", "Tables", "", "", "",
 "Timeout", "Timeout", "int", "60", "", "The value in seconds until the timeout error is thrown, canceling the operation.", "false", "", "true", "", "", "99", "", "", "ASTERIABASIC", "Timeout", "", "", "",
 "URL", "URL", "String", "", "", "The root URL of the organization. For example, a CRM 4.0 or CRM 2011 URL will resemble http://MySite/MyOrganization. For CRM Online, the URL will resemble https://myOrg.crm.dynamics.com/.", "true", "Authentication", "true", "", "2", "1", "", "", "KERBEROSSPN", "URL", "RequiredBasic", "", "",
 "UseDisplayNames", "Use Display Names", "boolean", "false", "", "Boolean determining if the display names for the columns should be used instead of the API names. UseDisplayNames and UseSchemaNames are mutually exclusive.", "false", "", "true", "", "", "99", "", "", "", "UseDisplayNames", "", "", "",
 "UseDisplayTableNames", "Use Display Table Names", "String", "NONE", "NONE,LOCALIZED,USERLOCALIZED", "Boolean determining if the display names for the table should be used instead of the API names.", "false", "", "true", "", "", "99", "", "", "", "UseDisplayTableNames", "", "", "",
 "UseNameForPicklistValue", "Use Name For Picklist Value", "boolean", "true", "", "Boolean determining if the string value should be used for picklist field values instead of integers.", "false", "", "true", "", "", "99", "", "", "", "UseNameForPicklistValue", "", "", "",
 "User", "User", "String", "", "", "The SharePoint user account used to authenticate.", "true", "Authentication", "true", "", "5", "1", "AuthScheme=NTLM,Kerberos", "", "ASTERIABASIC", "User", "RequiredBasic", "", "",
 "UserDefinedViews", "User Defined Views", "String", "", "", "A filepath pointing to the JSON configuration file containing your custom views.", "false", "", "true", "", "", "", "", "", "", "UserDefinedViews", "", "", "",
 "UseSchemaNames", "Use Schema Names", "boolean", "false", "", "Boolean determining if the schema names for the table should be used instead of the API names. UseDisplayNames and UseSchemaNames are mutually exclusive.", "false", "", "true", "", "", "99", "", "", "", "UseSchemaNames", "", "", "",
 "UseSimpleNames", "Use Simple Names", "boolean", "False", "", "Boolean determining if simple names should be used for tables and columns.", "false", "", "true", "", "", "", "", "", "", "UseSimpleNames", "", "", "",
 "Verbosity", "Verbosity", "String", "1", "", "The verbosity level that determines the amount of detail included in the log file.", "false", "Logging", "true", "", "5", "30", "", "", "", "Verbosity", "", "", "",
 "Views", "Views", "String", "", "", "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.", "false", "Schema", "true", "", "4", "35", "", "", "", "Views", "", "", "",
 "AllowLoadLocalInfile", "Allow Load Local Infile", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "AllowLoadLocalInfile", "", "", "",
 "AllowLocalInfile", "Allow Local Infile", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "AllowLocalInfile", "", "", "",
 "AllowNormalizeBitAsBool", "Allow Normalize Bit As Bool", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "AllowNormalizeBitAsBool", "", "", "",
 "AllowReadOnlyColumnsInUpdate", "Allow Read Only Columns In Update", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "AllowReadOnlyColumnsInUpdate", "", "", "",
 "AppendZeroSuffixToDecimal", "Append Zero Suffix To Decimal", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "", "AppendZeroSuffixToDecimal", "", "", "",
 "BooleanAsBit", "Boolean As Bit", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "", "BooleanAsBit", "", "", "",
 "BooleanColumnSize", "Boolean Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "BooleanColumnSize", "", "", "",
 "CacheCommandTimeout", "Cache Command Timeout", "String", "300", "", "", "false", "Caching", "false", "", "50", "40", "", "", "", "CacheCommandTimeout", "", "", "",
 "CacheDbHasPoolingEnabled", "Cache Db Has Pooling Enabled", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "CacheDbHasPoolingEnabled", "", "", "",
 "CacheOptions", "Cache Options", "String", "", "", "", "false", "Caching", "false", "", "53", "40", "", "", "", "CacheOptions", "", "", "",
 "CacheSchema", "Cache Schema", "String", "", "", "", "false", "Caching", "false", "", "25", "40", "", "", "", "CacheSchema", "", "", "",
 "CacheStatusConnection", "Cache Status Connection", "String", "", "", "", "false", "Caching", "false", "", "54", "40", "", "", "", "CacheStatusConnection", "", "", "",
 "CacheStatusProvider", "Cache Status Provider", "String", "", "", "", "false", "Caching", "false", "", "55", "40", "", "", "", "CacheStatusProvider", "", "", "",
 "CacheTransactionSize", "Cache Transaction Size", "String", "", "", "", "false", "Caching", "false", "", "56", "40", "", "", "", "CacheTransactionSize", "", "", "",
 "Charset", "Charset", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Charset", "", "", "",
 "CheckPromptMode", "Check Prompt Mode", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "", "CheckPromptMode", "", "", "",
 "Class", "Class", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Class", "", "", "",
 "ClientCulture", "Client Culture", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "ClientCulture", "", "", "",
 "ConnectTimeout", "Connect Timeout", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "ConnectTimeout", "", "", "",
 "ContentBidiFormatStr", "Content Bidi Format Str", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "ContentBidiFormatStr", "", "", "",
 "ConvertDatetimeToGMT", "Convert Datetime To GMT", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "ConvertDatetimeToGMT", "", "", "",
 "Culture", "Culture", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Culture", "", "", "",
 "CustomizedDefaultCatalogName", "Customized Default Catalog Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "CustomizedDefaultCatalogName", "", "", "",
 "CustomizedDefaultSchemaName", "Customized Default Schema Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "CustomizedDefaultSchemaName", "", "", "",
 "CustomizedLog", "Customized Log", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "CustomizedLog", "", "", "",
 "Database", "Database", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Database", "", "", "",
 "DateStringFormat", "Date String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DateStringFormat", "", "", "",
 "DateTimeStringFormat", "Date Time String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DateTimeStringFormat", "", "", "",
 "DbTable", "Db Table", "String", "", "", "", "false", "Spark", "false", "", "1", "51", "", "", "", "DbTable", "", "", "",
 "DefaultBinarySize", "Default Binary Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DefaultBinarySize", "", "", "",
 "DefaultColumnSize", "Default Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DefaultColumnSize", "", "", "",
 "DefaultDecimalPrecision", "Default Decimal Precision", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DefaultDecimalPrecision", "", "", "",
 "DefaultDecimalScale", "Default Decimal Scale", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DefaultDecimalScale", "", "", "",
 "DefaultLongVarcharColumnSize", "Default Long Varchar Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DefaultLongVarcharColumnSize", "", "", "",
 "DefaultTimestampScale", "Default Timestamp Scale", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DefaultTimestampScale", "", "", "",
 "DeviceCredentialLocation", "Device Credential Location", "String", "", "", "", "false", "DeviceAuthentication", "false", "", "22", "90", "", "", "FILESELECTOR", "DeviceCredentialLocation", "", "", "",
 "DeviceCredentialPassword", "Device Credential Password", "String", "", "", "", "false", "DeviceAuthentication", "false", "PASSWORD", "23", "90", "", "", "", "DeviceCredentialPassword", "", "", "",
 "DeviceName", "Device Name", "String", "", "", "", "false", "DeviceAuthentication", "false", "", "24", "90", "", "", "", "DeviceName", "", "", "",
 "DevicePassword", "Device Password", "String", "", "", "", "false", "DeviceAuthentication", "false", "PASSWORD", "25", "90", "", "", "", "DevicePassword", "", "", "",
 "DisableTelemetry", "Disable Telemetry", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DisableTelemetry", "", "", "",
 "Driver", "Driver", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Driver", "", "", "",
 "DriverConfigOnly", "Driver Config Only", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DriverConfigOnly", "", "", "",
 "EmptyDateValue", "Empty Date Value", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "EmptyDateValue", "", "", "",
 "EnableCookies", "Enable Cookies", "boolean", "true", "", "", "false", "", "false", "", "", "99", "", "", "", "EnableCookies", "", "", "",
 "EnabledScriptTypes", "Enabled Script Types", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "", "EnabledScriptTypes", "", "", "",
 "EnableExecSpSchemaOnlyQuery", "Enable Exec Sp Schema Only Query", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "EnableExecSpSchemaOnlyQuery", "", "", "",
 "EnableLooseCriteriaEvaluation", "Enable Loose Criteria Evaluation", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "EnableLooseCriteriaEvaluation", "", "", "",
 "EnableMultipeSyncs", "Enable Multipe Syncs", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "EnableMultipeSyncs", "", "", "",
 "EnablePowerBICriteriaModifier", "Enable Power BI Criteria Modifier", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "EnablePowerBICriteriaModifier", "", "", "",
 "EncAlgo", "Enc Algo", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "EncAlgo", "", "", "",
 "EncIV", "Enc IV", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "EncIV", "", "", "",
 "EncKey", "Enc Key", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "EncKey", "", "", "",
 "EncKeyLen", "Enc Key Len", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "EncKeyLen", "", "", "",
 "ExcludeEmbeddedSchemas", "Exclude Embedded Schemas", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "", "ExcludeEmbeddedSchemas", "", "", "",
 "ExecuteStoredProcForSchema", "Execute Stored Proc For Schema", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "", "ExecuteStoredProcForSchema", "", "", "",
 "FetchSize", "Fetch Size", "int", "", "", "", "false", "Spark", "false", "", "3", "51", "", "", "", "FetchSize", "", "", "",
 "GetLookupFields", "Get Lookup Fields", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "", "GetLookupFields", "", "", "",
 "HideConnectionStringInLog", "Hide Connection String In Log", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "HideConnectionStringInLog", "", "", "",
 "HideCustomerDataInExceptions", "Hide Customer Data In Exceptions", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "HideCustomerDataInExceptions", "", "", "",
 "HideProperties", "Hide Properties", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "", "HideProperties", "", "", "",
 "IdentifierQuoteString", "Identifier Quote String", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "IdentifierQuoteString", "", "", "",
 "IgnoreTypeErrors", "Ignore Type Errors", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "IgnoreTypeErrors", "", "", "",
 "IgnoreTypes", "Ignore Types", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "IgnoreTypes", "", "", "",
 "IncludeSavedQueryColumnSets", "Include Saved Query Column Sets", "boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "", "IncludeSavedQueryColumnSets", "", "", "",
 "IncludeSynonyms", "Include Synonyms", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "IncludeSynonyms", "", "", "",
 "InvariantDecimalString", "Invariant Decimal String", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "", "InvariantDecimalString", "", "", "",
 "Jar", "Jar", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Jar", "", "", "",
 "JavaTrustStorePassword", "Java Trust Store Password", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "JavaTrustStorePassword", "", "", "",
 "JavaTrustStorePath", "Java Trust Store Path", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "JavaTrustStorePath", "", "", "",
 "JavaTrustStoreProvider", "Java Trust Store Provider", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "JavaTrustStoreProvider", "", "", "",
 "JavaTrustStoreType", "Java Trust Store Type", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "JavaTrustStoreType", "", "", "",
 "JdbcDriverClassName", "Jdbc Driver Class Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "JdbcDriverClassName", "", "", "",
 "JdbcURL", "Jdbc URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "JdbcURL", "", "", "",
 "LogPrefix", "Log Prefix", "String", "", "", "", "false", "Logging", "false", "", "20", "30", "", "", "", "LogPrefix", "", "", "",
 "MaxBinarySize", "Max Binary Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "MaxBinarySize", "", "", "",
 "MaxKeyColumnSize", "Max Key Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "MaxKeyColumnSize", "", "", "",
 "MaxPrecision", "Max Precision", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "MaxPrecision", "", "", "",
 "MaxThreads", "Max Threads", "String", "5", "", "", "false", "", "false", "", "", "", "", "", "", "MaxThreads", "", "", "",
 "MetadataBidiFormatStr", "Metadata Bidi Format Str", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "MetadataBidiFormatStr", "", "", "",
 "MinimumDateTime", "Minimum Date Time", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "MinimumDateTime", "", "", "",
 "NormalizeSchema", "Normalize Schema", "boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "", "NormalizeSchema", "", "", "",
 "OAuthEncryptKey", "OAuth Encrypt Key", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "60", "10", "", "", "", "OAuthEncryptKey", "", "", "",
 "OdaDriverClass", "Oda Driver Class", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "OdaDriverClass", "", "", "",
 "OdaJndiName", "Oda Jndi Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "OdaJndiName", "", "", "",
 "OdaPassword", "Oda Password", "String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "", "OdaPassword", "", "", "",
 "OdaPropertyConfigId", "Oda Property Config Id", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "OdaPropertyConfigId", "", "", "",
 "OdaURL", "Oda URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "OdaURL", "", "", "",
 "OdaUser", "Oda User", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "OdaUser", "", "", "",
 "OEMKey", "OEM Key", "String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "", "OEMKey", "", "", "",
 "PLI", "PLI", "String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "", "PLI", "", "", "",
 "PreferredDateFormats", "Preferred Date Formats", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "PreferredDateFormats", "", "", "",
 "PreferredTimeFormats", "Preferred Time Formats", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "PreferredTimeFormats", "", "", "",
 "PreloadDataLocation", "Preload Data Location", "String", "", "", "", "false", "", "false", "", "", "", "", "", "FILESELECTOR", "PreloadDataLocation", "", "", "",
 "Prompt", "Prompt", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Prompt", "", "", "",
 "ProviderPermissions", "Provider Permissions", "String", "All", "", "", "false", "", "false", "", "", "", "", "", "", "ProviderPermissions", "", "", "",
 "PWD", "PWD", "String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "", "PWD", "", "", "",
 "Query", "Query", "String", "", "", "", "false", "Spark", "false", "", "2", "51", "", "", "", "Query", "", "", "",
 "QueryCache", "Query Cache", "String", "", "", "", "false", "Caching", "false", "", "57", "40", "", "", "", "QueryCache", "", "", "",
 "RemarksReporting", "Remarks Reporting", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "RemarksReporting", "", "", "",
 "ReplaceInvalidDatesWithNull", "Replace Invalid Dates With Null", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "ReplaceInvalidDatesWithNull", "", "", "",
 "ReplaceInvalidTypesWithNull", "Replace Invalid Types With Null", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "ReplaceInvalidTypesWithNull", "", "", "",
 "ReplicateIgnoreDeletedErrors", "Replicate Ignore Deleted Errors", "boolean", "false", "", "", "false", "Caching", "false", "", "58", "40", "", "", "", "ReplicateIgnoreDeletedErrors", "", "", "",
 "ReplicateInterval", "Replicate Interval", "String", "", "", "", "false", "Caching", "false", "", "59", "40", "", "", "", "ReplicateInterval", "", "", "",
 "ReplicateStartDate", "Replicate Start Date", "String", "", "", "", "false", "Caching", "false", "", "60", "40", "", "", "", "ReplicateStartDate", "", "", "",
 "ReportMetadataExceptions", "Report Metadata Exceptions", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "", "ReportMetadataExceptions", "", "", "",
 "ReturnCatalog", "Return Catalog", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "ReturnCatalog", "", "", "",
 "ReturnSchema", "Return Schema", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "ReturnSchema", "", "", "",
 "ReturnViewsAsTables", "Return Views As Tables", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "ReturnViewsAsTables", "", "", "",
 "SchemaCacheDuration", "Schema Cache Duration", "String", "3600", "", "", "false", "", "false", "", "", "", "", "", "", "SchemaCacheDuration", "", "", "",
 "Scope", "Scope", "String", "", "", "", "false", "OAuth", "false", "", "16", "10", "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert", "", "", "Scope", "", "", "",
 "SelectMethod", "Select Method", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "SelectMethod", "", "", "",
 "SetBigStringTryClob", "Set Big String Try Clob", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "SetBigStringTryClob", "", "", "",
 "SQLDBMSName", "SQLDBMS Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "SQLDBMSName", "", "", "",
 "SSLCert", "SSL Cert", "String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "MULTILINE", "SSLCert", "", "", "",
 "STSURL", "STSURL", "String", "", "", "", "false", "Authentication", "false", "", "7", "1", "", "", "", "STSURL", "UnrequiredBasic", "", "",
 "SupportAccessLinkedMode", "Support Access Linked Mode", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "", "SupportAccessLinkedMode", "", "", "",
 "SupportEnhancedSQL", "Support Enhanced SQL", "boolean", "true", "", "", "false", "", "false", "", "", "99", "", "", "", "SupportEnhancedSQL", "", "", "",
 "SupportNativeDataType", "Support Native Data Type", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "", "SupportNativeDataType", "", "", "",
 "SupportsCatalogsInTableDefinitions", "Supports Catalogs In Table Definitions", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "", "SupportsCatalogsInTableDefinitions", "", "", "",
 "SupportsSchemasInTableDefinitions", "Supports Schemas In Table Definitions", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "", "SupportsSchemasInTableDefinitions", "", "", "",
 "TestPooledConnection", "Test Pooled Connection", "boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "", "TestPooledConnection", "", "", "",
 "ThrowsKeyNotFound", "Throws Key Not Found", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "ThrowsKeyNotFound", "", "", "",
 "TimeStringFormat", "Time String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "TimeStringFormat", "", "", "",
 "TransactionAsBatch", "Transaction As Batch", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "TransactionAsBatch", "", "", "",
 "UID", "UID", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "UID", "", "", "",
 "URNAddress", "URN Address", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "", "URNAddress", "", "", "",
 "UseCacheInAccessLinkedMode", "Use Cache In Access Linked Mode", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "UseCacheInAccessLinkedMode", "", "", "",
 "UseColumnLabelAsColumnName", "Use Column Label As Column Name", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "UseColumnLabelAsColumnName", "", "", "",
 "UseInternalSecurityAPI", "Use Internal Security API", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "UseInternalSecurityAPI", "", "", "",
 "UsePlatformSSLValidator", "Use Platform SSL Validator", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "UsePlatformSSLValidator", "", "", "",
 "UserAgent", "User Agent", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "UserAgent", "", "", "",
 "Username", "Username", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Username", "", "", "",
 "UserViewsSchemaName", "User Views Schema Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "UserViewsSchemaName", "", "", "",
 "ValidateStoredProcedureParameters", "Validate Stored Procedure Parameters", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "", "ValidateStoredProcedureParameters", "", "", "",
 "WebServerTimeout", "Web Server Timeout", "int", "120", "", "", "false", "OAuth", "false", "", "", "", "", "", "", "WebServerTimeout", "", "", "" };
        // Returns the array just stored in the field, so this first caller and all later ones
        // share one reference. The array length is the number of settings times 19. Any added or
        // removed setting must keep all 19 strings in its group, or every following group would be
        // read from the wrong position.
        return properties;
    }
}
