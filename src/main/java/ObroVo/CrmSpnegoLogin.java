/*
 * Logs in to a CRM server by requesting SPNEGO security data over HTTP SOAP, then stores that data
 * and a timestamp in the operation context. execute calls initialize and then resolveAuth.
 * resolveAuth checks the URL, user and password, builds the HTTP settings, and tries NTLM first,
 * falling back to Kerberos when NTLM fails. It goes straight to Kerberos when the connection's
 * AuthScheme is Kerberos. Cookies from the helper are kept after each successful request. The
 * returned data must split into exactly five ";"-separated parts, and the helper is closed on
 * every path.
 */
package ObroVo;

public class CrmSpnegoLogin extends BaseCrmRequest implements Executable {

	@Override
	public String getText() {
		return "";
	}

	@Override
	public void execute(OperationContext context) throws ConnectorException2 {
		initialize(context);
		try {
			AuthResult authResult = resolveAuth(context);

			// clientId holds the timestamp taken in resolveAuth, and it is stored under the
			// expiredTime parameter.
			String clientId = authResult.clientId;

			String securityData = authResult.token;
			context.setStringParam(AttributeNames.expiredTime, clientId);
			context.setStringParam(AttributeNames.securityData, securityData);
			context.completeRequest();
		} catch (Exception ex) {
			// Service faults pass through unchanged; any other failure is wrapped in a login error
			// that carries its message.
			if (ex instanceof ServiceFault)
				throw (ServiceFault) ex;

			throw CoreExceptions.newError("CoreException",
					"Failed to login CRM Server: {0}", StringUtils.getMessage(ex));
		}
	}

	class AuthResult {
		public String token;
		public String clientId;
	}

	private AuthResult resolveAuth(OperationContext context)
			throws ConnectorException2 {
		String crmUrl = context.getStringParam("crmurl");
		if (StringUtils.isNullOrEmpty(crmUrl))
			throw CoreExceptions
					.newError("CoreException",
							"The URL attribute is null or empty.",
							new Object[0]);

		String username = context.getStringParam("user");
		if (StringUtils.isNullOrEmpty(username))
			throw CoreExceptions.newError("CoreException",
					"The user attribute is null or empty", new Object[0]);

		String password = context.getStringParam("password");
		if (StringUtils.isNullOrEmpty(password))
			throw CoreExceptions.newError("CoreException",
					"The password attribute is null or empty", new Object[0]);

		AuthResult result = new AuthResult();
		// Takes the second of the generated timestamps.
		result.clientId = SoapMessageBuilder.createTimestamps()[1];
		int verbosity = StringUtils.toInt(context.getStringParam("verbosity"), 0);
		String logcategory = context.getStringParam("connectionid");

		HTTPSOAPTarget helper = null;
		// failure of the first authentication attempt, if any
		Exception firstException = null;
		HttpSettings settings = new HttpSettings(context.getInputParams(),
				ConnectionHelper.getLogger(context));
		settings.setUser(username);
		settings.setPassword(StringUtils.decodePassword(password));
		settings.setAuthScheme("none");
		settings.setContentType("application/soap+xml");

		settings.setUrl(crmUrl + "/XRMServices/2011/Organization.svc");
		settings.setSession(this.session);

		// The integer value of "internalconfig" is the entry count, and each indexed entry is
		// appended to the settings as extra configuration.
		for (int j = 0; j < context.getIntParam("internalconfig"); j++)
			settings.addConfig(context.getIndexedParam("internalconfig", j));

		helper = new HTTPSOAPTarget(settings);
		try {
			// In test-file mode only send() is called and no security data is requested, so
			// result.token is not set on this branch.
			if (!StringUtils.isNullOrEmpty(context.getStringParam("__httptestfile"))) {
				helper.send();
			} else {
				boolean useKerberos = false;
				try {
					MetadataSource primary = (MetadataSource) context
							.getRawAttribute("connection");
					if ((primary != null)
							&& (StringUtils.equalsIgnoreCase(primary.getSetting("AuthScheme"), "Kerberos"))) {
						useKerberos = true;
					}

					if (!useKerberos) {
						// NTLMv2 is enabled unless the connection explicitly sets UseNTLMv1 to
						// true, and also when there is no connection object at all.
						if ((primary == null) || !StringUtils.toBoolean(primary.getSetting("UseNTLMv1"), false)) {
							settings.addConfig("UseNTLMV2=True");
						}

						result.token = helper.requestSecurityData("SpnegoSecurityData");

						storeCookies(helper.getCookies());
					} else {
						// Each Kerberos setting is copied only when it is non-empty, under the
						// configuration name shown beside it.
						String p = primary.getSetting("KerberosKDC");
						if (!StringUtils.isNullOrEmpty(p)) {
							settings.addConfig("KerberosKDC=" + p);
						}
						p = primary.getSetting("KerberosSPN");
						if (!StringUtils.isNullOrEmpty(p)) {
							settings.addConfig("KerberosSPN=" + p);
						}

						// KerberosCredentialsCacheFile
						p = primary.getSetting("KerberosTicketCache");
						if (!StringUtils.isNullOrEmpty(p)) {
							settings.addConfig("KerberosCredentialsCacheFile=" + p);
						}

						// KerberosKeytabFile
						p = primary.getSetting("KerberosKeytabFile");
						if (!StringUtils.isNullOrEmpty(p)) {
							settings.addConfig("KerberosKeytabFile=" + p);
						}

						// KerberosTGSKDCHost
						p = primary.getSetting("KerberosServiceKDC");
						if (!StringUtils.isNullOrEmpty(p)) {
							settings.addConfig("KerberosTGSKDCHost=" + p);
						}

						// KerberosTGSRealm
						p = primary.getSetting("KerberosServiceRealm");
						if (!StringUtils.isNullOrEmpty(p)) {
							settings.addConfig("KerberosTGSRealm=" + p);
						}

						result.token = helper
								.requestSecurityData("SpnegoSecurityData=Kerberos");

						storeCookies(helper.getCookies());
					}
				} catch (Exception ex) {
					// The first failure is kept for the error report. Only an NTLM attempt is
					// retried with Kerberos; if Kerberos was the chosen scheme from the start, no
					// retry is made here.
					firstException = ex;
					if (!useKerberos) {
						if ((verbosity >= 5) && (this.session != null)) {
							this.session.logFormatted(5,
									LogCategory.CONNECTION
											.forSource(logcategory),
									"Switch to the Kerberos authentication.");
						}
						result.token = helper
								.requestSecurityData("SpnegoSecurityData=Kerberos");

						storeCookies(helper.getCookies());
					}

				}

			}

			// When RecordToFile is set, the raw security data is also written to that file.
			String filename = context.getStringParam("RecordToFile");
			if (!StringUtils.isNullOrEmpty(filename))
				StringUtils.writeToFile(
						result.token, filename);
			if ((verbosity >= 3) && (this.session != null)) {
				this.session.logFormatted(3, LogCategory.CONNECTION
								.forSource(logcategory),
								"SPNEGO DATA received.");
			}

			String[] arr = StringUtils.split(result.token, ";");

			// A valid response has exactly five parts, for example "a;b;c;d;e". Any other count is
			// treated as a failed login.
			if (arr.length != 5) {
				throw CoreExceptions.newError("CoreException",
						"Failed to login CRM Server: unexpected SPNEGO response. This can be caused by invalid connection settings.",
						new Object[0]);
			}
		} catch (Exception ex) {
			// When a first attempt failed, both errors are logged at verbosity 3 or higher. A
			// "Connection refused" in the first error is reported as an invalid URL or CRM
			// version.
			if (firstException != null) {
				String msg = StringUtils.getMessage(firstException);
				if ((verbosity >= 3) && (this.session != null)) {
					this.session.logFormatted(
									3,
									LogCategory.CONNECTION
											.forSource(logcategory),
									"Getting SPNEGO DATA with NTLM is failed. Error: "
											+ StringUtils
													.getMessage(firstException));

					this.session.logFormatted(3, LogCategory.CONNECTION
									.forSource(logcategory),
									"Getting SPNEGO DATA with Kerberos is failed. Error: "
											+ StringUtils.getMessage(ex));
				}

				if (msg.contains("Connection refused")) {
					throw new ConnectorException2(
							"CoreException",
							"The connection string is invalid: Check the URL and the CRM Version properties.",
							ex);
				}

			}

			// A SOAP fault captured by the helper takes precedence over the generic error.
			ServiceFault fault = helper.getFault();
			if (fault != null)
				throw fault;

			// The message comes from the first attempt's error when there is one, and otherwise is
			// the generic SPNEGO message.
			throw new ConnectorException2(
					"CoreException",
					firstException != null ? StringUtils.getMessage(firstException)
							: "Failed to login CRM Server: unexpected SPNEGO response. This can be caused by invalid connection settings.",
					ex);
		} finally {
			// Closing in finally releases the helper on success and on every failure path.
			helper.close();
		}

		return result;
	}
}
