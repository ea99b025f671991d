/*
 * Copies connection settings from a configuration source onto a connection property set, one key
 * at a time. Each setting is forwarded only when non-empty, so blank entries never reach the
 * connection. Some values are renamed or normalised on the way: the auth scheme is uppercased, the
 * charset "default" is skipped, and persisted session values are mapped to runtime keys. Later set
 * calls for the same key come after earlier ones, so ordering decides which source the final call
 * carries. ConnectionHelper.addConnectionProperties runs last, after every copy.
 */
package ObroVo;

public class ConnectionParameterCopier {

    /**
     * The context supplies only the client secret. Every other value is read from configuration
     * and is written to connection through set.
     */
    public static void copyConnectionSettings(OperationContext context, MetadataSource configuration, ConnectionProperties2 connection) throws ConnectorException2 {
        if(!StringUtils.isNullOrEmpty(configuration.getSetting(CrmConnectionKeys.USER)))
            connection.set(CrmConnectionKeys.USER, configuration.getSetting(CrmConnectionKeys.USER));

        if(!StringUtils.isNullOrEmpty(configuration.getSetting(CrmConnectionKeys.PASSWORD)))
            connection.set(CrmConnectionKeys.PASSWORD, configuration.getSetting(CrmConnectionKeys.PASSWORD));

        if(!StringUtils.isNullOrEmpty(configuration.getSetting(CrmConnectionKeys.URL)))
            connection.set(CrmConnectionKeys.URL, configuration.getSetting(CrmConnectionKeys.URL));

        // Kerberos delegation is passed on as the proprietary scheme.
        if(!StringUtils.isNullOrEmpty(configuration.getSetting("authscheme"))) {
            // Uppercasing makes the match case-insensitive, and every other scheme is forwarded in
            // uppercase too, so "ntlm" is sent as "NTLM" and "kerberosDelegation" becomes
            // "PROPRIETARY".
            String scheme = configuration.getSetting("authscheme").toUpperCase();
            if(scheme.equals("KERBEROSDELEGATION"))
                scheme = "PROPRIETARY";
        		connection.set("authscheme", scheme);
        }

        if(!StringUtils.isNullOrEmpty(configuration.getSetting(CrmConnectionKeys.DOMAIN)))
            connection.set(CrmConnectionKeys.DOMAIN, configuration.getSetting(CrmConnectionKeys.DOMAIN));

        if(!StringUtils.isNullOrEmpty(configuration.getSetting(CrmConnectionKeys.ORGANIZATION)))
            connection.set(CrmConnectionKeys.ORGANIZATION, configuration.getSetting(CrmConnectionKeys.ORGANIZATION));

        if(!StringUtils.isNullOrEmpty(configuration.getSetting("RecordToFile")))
            connection.set("RecordToFile", configuration.getSetting("RecordToFile"));

        if(!StringUtils.isNullOrEmpty(configuration.getSetting(CrmConnectionKeys.LOGFILE)))
            connection.set(CrmConnectionKeys.LOGFILE, configuration.getSetting(CrmConnectionKeys.LOGFILE));

		if(!StringUtils.isNullOrEmpty(configuration.getSetting(CrmConnectionKeys.VERBOSITY)))
			connection.set(CrmConnectionKeys.VERBOSITY, configuration.getSetting(CrmConnectionKeys.VERBOSITY));

        // The value from the request context takes precedence over the configured one.
        String configuredClientSecret = configuration.getSetting(CrmConnectionKeys.CLIENT_SECRET);
        // A configured secret "abc" together with a context parameter "xyz" yields "xyz". If the
        // context parameter is null or empty, "abc" is used, and if both are empty nothing is set.
        String certificateClientSecret = context.getStringParam(CrmConnectionKeys.CLIENT_SECRET);
        if(!StringUtils.isNullOrEmpty(certificateClientSecret))  {
        	connection.set(CrmConnectionKeys.CLIENT_SECRET, certificateClientSecret);
        } else if (!StringUtils.isNullOrEmpty(configuredClientSecret)) {
        	connection.set(CrmConnectionKeys.CLIENT_SECRET, configuredClientSecret);
        }

        if(!StringUtils.isNullOrEmpty(configuration.getSetting("GetLookUpFields")))
            connection.set("getlookupfields", configuration.getSetting("getlookupfields"));

        // The PRECISION key can be written again later by the persisted-session loop from
        // _persist_pricingprecision. That later set call is the last one for the key.
        if(!StringUtils.isNullOrEmpty(configuration.getSetting("defaultprecision")))
            connection.set(CrmConnectionKeys.PRECISION, configuration.getSetting("defaultprecision"));

        if(!StringUtils.isNullOrEmpty(configuration.getSetting(CrmConnectionKeys.TIMEOUT)))
            connection.set(CrmConnectionKeys.TIMEOUT, configuration.getSetting(CrmConnectionKeys.TIMEOUT));

        if(!StringUtils.isNullOrEmpty(configuration.getSetting(CrmConnectionKeys.API_VERSION)))
            connection.set(CrmConnectionKeys.API_VERSION, configuration.getSetting(CrmConnectionKeys.API_VERSION));

        if(!StringUtils.isNullOrEmpty(configuration.getSetting("PageSize")))
            connection.set("PageSize", configuration.getSetting("PageSize"));

        // The lowercase comparison skips any casing of "default", such as "Default" or "DEFAULT",
        // leaving the charset unset. Any other non-empty value is copied as written.
        if(!StringUtils.isNullOrEmpty(configuration.getSetting("charset")) && !(configuration.getSetting("charset").toLowerCase()).equals("default"))
            connection.set("charset", configuration.getSetting("charset"));

        if(!StringUtils.isNullOrEmpty(configuration.getSetting("oauthserverurl")))
            connection.set("oauthserverurl", configuration.getSetting("oauthserverurl"));

        if(!StringUtils.isNullOrEmpty(configuration.getSetting("callback_url")))
			connection.set("callback_url", configuration.getSetting("callback_url"));
			if(!StringUtils.isNullOrEmpty(configuration.getSetting("oauthclientid")))
				connection.set("oauthclientid", configuration.getSetting("oauthclientid"));
        if(!StringUtils.isNullOrEmpty(configuration.getSetting("oauthclientsecret")))
            connection.set("oauthclientsecret", configuration.getSetting("oauthclientsecret"));
        if(!StringUtils.isNullOrEmpty(configuration.getSetting("callback_url")))
			connection.set("callback_url", configuration.getSetting("callback_url"));

		// The persisted tokens are stored under the plain oauthaccesstoken and oauthrefreshtoken
		// keys. Those keys are set again just below from the plain settings, so when both exist
		// the final set call carries the plain value.
		if(!StringUtils.isNullOrEmpty(configuration.getSetting("_persist_oauthaccesstoken")))
			connection.set("oauthaccesstoken", configuration.getSetting("_persist_oauthaccesstoken"));

		if(!StringUtils.isNullOrEmpty(configuration.getSetting("_persist_oauthrefreshtoken")))
			connection.set("oauthrefreshtoken", configuration.getSetting("_persist_oauthrefreshtoken"));

		if(!StringUtils.isNullOrEmpty(configuration.getSetting("oauthaccesstoken")))
			connection.set("oauthaccesstoken", configuration.getSetting("oauthaccesstoken"));

		if(!StringUtils.isNullOrEmpty(configuration.getSetting("oauthrefreshtoken")))
			connection.set("oauthrefreshtoken", configuration.getSetting("oauthrefreshtoken"));


        // Copy persisted session values, mapping some of them to their runtime keys.
        for (int i = 0; i < CrmConnectionKeys.persistSessionKeys.length; i++) {
            // Only the keys in persistSessionKeys are visited, in array order, and empty values
            // are skipped.
            String key = CrmConnectionKeys.persistSessionKeys[i];
            if(!StringUtils.isNullOrEmpty(configuration.getSetting(key))) {
                // Several persisted keys are renamed to their runtime names, for example
                // _persist_languagecode becomes "languageCode". The first matching branch wins, so
                // each key is set only once per pass.
                if(StringUtils.isEqual(key, "_persist_pricingprecision")) {
                    connection.set(CrmConnectionKeys.PRECISION, configuration.getSetting(key));
                }else if(StringUtils.isEqual(key, "_persist_languagecode")) {
                    connection.set("languageCode", configuration.getSetting(key));
                }else if(StringUtils.isEqual(key, "_persist_sessionsecuritydata")) {
                    connection.set(CrmConnectionKeys.SESSION_SECURITY_DATA, configuration.getSetting(key));
                }else if(StringUtils.isEqual(key, "_persist_sessionassertionid")) {
                    connection.set(CrmConnectionKeys.SESSION_ASSERTION_ID, configuration.getSetting(key));
                }else if(StringUtils.isEqual(key, "_persist_sessionprooftoken")) {
                    connection.set(CrmConnectionKeys.SESSION_PROOF_TOKEN, configuration.getSetting(key));
                }else if(StringUtils.isEqual(key, "_persist_sessioncrmticket")) {
                    connection.set(CrmConnectionKeys.SESSION_CRM_TICKET, configuration.getSetting(key));
                }else if(StringUtils.isEqual(key, "_persist_sessionexpiredtime")) {
                    connection.set(CrmConnectionKeys.SESSION_EXPIRED_TIME, configuration.getSetting(key));
                }else if(StringUtils.isEqual(key, "_persist_serverversion")) {
                    connection.set("_persist_serverversion", configuration.getSetting(key));
                }else if(StringUtils.isEqual(key, "_persist_languagecode")) {
                    connection.set("_persist_languagecode", configuration.getSetting(key));
                }else if(StringUtils.isEqual(key, "_persist_pricingprecision")) {
                    connection.set("_persist_pricingprecision", configuration.getSetting(key));
                }else {
                    // Any persisted key without its own branch is copied under its own name.
                    connection.set(key, configuration.getSetting(key));
                }
            }
        }
        String connectionObject = configuration.getSetting("connectionobject");
        if(!StringUtils.isNullOrEmpty(connectionObject))
            connection.set("connectionobject", connectionObject);

		// Runs after all the copies above, so any properties it sets on the same keys are applied
		// last.
		ConnectionHelper.addConnectionProperties(connection, configuration);
    }
}
