/*
 * Creates SOAP connection objects and sends SOAP and plain HTTP requests through shared static
 * helpers. The two factories pick a subclass from the authscheme property. Each request helper
 * writes its url, charset, content type, pool key and fault XPath settings into the caller's
 * properties object and builds HttpSettings from it. It then adds the cookies cached in the
 * connection's store, runs the call on a ListenerTarget and, on success, stores the returned
 * cookies back. Because the properties object is changed in place, values such as a rewritten
 * authscheme stay set for later calls.
 */
package ObroVo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class SoapConnection {

	//
	// Members
	//

	protected XmlParserBase session = null;
	protected CoreConnection config = null;
	protected ConnectionLogger logger;
	protected int verbosity;
	protected ConnectionProperties2 properties;

	//
	// Constructors
	//

	protected SoapConnection(ConnectionProperties2 properties, XmlParserBase session, CoreConnection config) {
		this.properties = properties;
		this.config = config;
		this.session = session;

		// Both lookups share one handler. If reading verbosity fails after the logger was fetched,
		// the logger is reset to null as well, and the object then runs with no logger at
		// verbosity 0.
		try {
			logger = config.getConnection();
			verbosity = StringUtils.toInt(properties.getProperty("verbosity"), 0);
		} catch (ConnectorException2 e) {
			this.logger = null;
			this.verbosity = 0;
		}
	}

	//
	// Factory Methods
	//
	public static SoapConnection create(ConnectionProperties2 properties, XmlParserBase session, CoreConnection config) {
		// A failure to read authscheme is ignored and leaves it null, which selects the default
		// class below. The four scheme names are compared case-insensitively, so "azuread" also
		// selects CrmSoapClient.
		String authScheme = null;
		try {
			authScheme = properties.getProperty("authscheme");
		} catch (ConnectorException2 e) {
		}

		if (!StringUtils.isNullOrEmpty(authScheme)
				&& (StringUtils.equalsIgnoreCase(authScheme, "OAuth") || StringUtils.equalsIgnoreCase(authScheme, "AzureAD")
						|| StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipal")
						|| StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipalCert")))
			return new CrmSoapClient(properties, session, config);

		return new CrmSoapRequestHandler(properties, session, config);
	}

	/**
	 * Uses the same scheme test as create; only the fallback class for basic or missing schemes
	 * differs.
	 */
	public static SoapConnection createLegacy(ConnectionProperties2 properties, XmlParserBase session,
			CoreConnection config) {
		String authScheme = null;
		try {
			authScheme = properties.getProperty("authscheme");
		} catch (ConnectorException2 e) {
		}

		if (!StringUtils.isNullOrEmpty(authScheme)
				&& (StringUtils.equalsIgnoreCase(authScheme, "OAuth") || StringUtils.equalsIgnoreCase(authScheme, "AzureAD")
						|| StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipal")
						|| StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipalCert")))
			return new CrmSoapClient(properties, session, config);

		return new DecryptedMessageLogger(properties, session, config);
	}

	//
	// Methods
	//

	public abstract void setProperty(String messageId, String targetUrl) throws ConnectorException2;

	public abstract void setHeader(String messageId, String targetUrl) throws ConnectorException2;

	public abstract void setCookie(String messageId, String targetUrl) throws ConnectorException2;

	public abstract void setParameter(String messageId, String targetUrl) throws ConnectorException2;

	public abstract void setOption(String messageId, String targetUrl) throws ConnectorException2;

	public abstract void setAttribute(String messageId, String targetUrl) throws ConnectorException2;

	public abstract void setField(String messageId, String targetUrl) throws ConnectorException2;

	/**
	 * Retrieves the text from the specified URL; an error status is reported as an error.
	 */
	public static String fetchText(ConnectionProperties2 properties, String url, ConnectionLogger logger)
			throws ConnectorException2 {
		// The charset comes from the connection's charset setting, and utf-8 is used when that is
		// null or empty.
		String token = "";
		String encoding = properties.getProperty(CrmConnectionKeys.charset);
		if (StringUtils.isNullOrEmpty(encoding)) {
			encoding = "utf-8";
		}

		// Set up the request
		properties.set("url", url);
		properties.set("charset", encoding);
		HttpSettings www = new HttpSettings(properties, logger);

		// Initialize the callback handler
		SecurityTokenCheck handler = new SecurityTokenCheck(null);

		// Run the request
		ListenerTarget listener = new ListenerTarget(www);
		listener.setHandler(handler);
		// Any failure of the GET becomes a CoreException carrying the cause's message, and the
		// listener is closed on every path.
		try {
			listener.executeGet();
		} catch (Exception e) {
			throw CoreExceptions.newError("CoreException", StringUtils.getMessage(e), new Object[0]);
		} finally {
			listener.close();
		}

		// Validate the response
		token = handler.getText(encoding);
		// A null or empty body counts as a failure, and the error names the url that was read.
		if (StringUtils.isNullOrEmpty(token)) {
			throw CoreExceptions.newError("CoreException", "Data could not be obtained from {0}", url);
		}

		// Return the results
		return token;
	}

	/**
	 * Posts the specified SOAP envelope and returns the response.
	 */
	public static String postEnvelope(ConnectionProperties2 properties, String url, String action,
			String contentType, ResponseHandler handler, ConnectionLogger logger, int verbosity, CoreConnection config)
			throws ConnectorException2 {
		String token = "";

		// Set up the request
		properties.set("url", url);
		properties.set("charset", "utf-8");
		// Any scheme other than the four token-based ones, including none, is rewritten to basic
		// and pooled under the user name; token-based schemes are pooled under the access token
		// instead. For example, authscheme "NTLM" is left set to "basic" after this call.
		String authScheme = properties.getProperty("authscheme");

		if (StringUtils.isNullOrEmpty(authScheme)
				|| !(StringUtils.equalsIgnoreCase(authScheme, "OAuth") || StringUtils.equalsIgnoreCase(authScheme, "AzureAD")
						|| StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipal")
						|| StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipalCert"))) {
			properties.set("connectionpoolkey", properties.getProperty("user"));
			properties.set("authscheme", "basic");
		} else {
			properties.set("connectionpoolkey", properties.getProperty("oauthaccesstoken"));
		}
		if (StringUtils.isNullOrEmpty(contentType))
			properties.set("contenttype", "application/soap+xml");
		else
			properties.set("contenttype", contentType);
		// Two XPath locations per value are registered, at index 0 and 1: one for the organization
		// service fault detail and one for the generic SOAP fault.
		properties.set("errorcodepath", "/Envelope/Body/Fault/Detail/OrganizationServiceFault/ErrorCode", 0);
		properties.set("errorcodepath", "/Envelope/Body/Fault/Code/Subcode/Value", 1);
		properties.set("errormessagepath", "/Envelope/Body/Fault/Detail/OrganizationServiceFault/Message", 0);
		properties.set("errormessagepath", "/Envelope/Body/Fault/Reason/Text", 1);

		// Create the HTTP settings
		HttpSettings www = new HttpSettings(properties, logger);

		www.setContentType(contentType);
		www.setSoapRequest(true);

		// Don't show the password in the logs
		www.addMaskedField("o:Password");

		// Cookies cached by earlier calls are attached before the listener is built.
		addCookies(config, www);

		// Initialize the callback handler
		if (handler == null)
			handler = new SecurityTokenCheck(null);

		// Run the request
		ListenerTarget listener = new ListenerTarget(www);
		// The action argument is sent as the request body.
		listener.setRequestBody(action);
		listener.setHandler(handler);
		// A ServiceFault passes through unchanged. Any other failure becomes an error built from
		// the response body when one was received, or from the exception's message otherwise.
		try {
			listener.executePost();
		} catch (ServiceFault e) {
			throw e;
		} catch (Exception e) {
			// Validate the response
			token = handler.getResponseText();
			if (!StringUtils.isNullOrEmpty(token)) {
				// getFaultReason returns the whole body when there is no Reason element and an
				// empty string when the body cannot be parsed, so message ends up as the fault
				// reason or the raw body and is never empty here.
				String message = getFaultReason(token);
				String errorCode = getFaultCode(token);

				if (StringUtils.isNullOrEmpty(message))
					message = token;

				if (logger != null && verbosity >= 3)
					logger.logFormatted(3, LogCategory.DEFAULT.forSource("ServiceClient"),
							"Post Envelope [Response Error]{0}", token);
				// The code is compared case-insensitively; a BadContextToken fault is raised under
				// its own error name, and every other fault uses CoreException.
				if (StringUtils.equalsIgnoreCase(errorCode, "a:BadContextToken")) {
					throw CoreExceptions.newError("The security context token is expired or is not valid", message,
							new Object[0]);
				} else {
					throw CoreExceptions.newError("CoreException", message, new Object[0]);
				}
			} else {
				throw CoreExceptions.newError("CoreException", StringUtils.getMessage(e), new Object[0]);
			}
		} finally {
			listener.close();
		}

		// Cookies are stored only when the post succeeded, because every failure path throws
		// before this line.
		BaseCrmRequest.storeCookies(config, listener.getCookies());

		// Validate the response
		token = handler.getResponseText();

		// Return the results
		return token;
	}

	/**
	* Sends a SOAP envelope.
	*/
	public static void sendRequest(ConnectionProperties2 properties, String url, String action, String contentType,
		AbstractWrapper uis, CoreConnection config) throws ConnectorException2 {
        // Set up the request
		properties.set("url", url);
		// Uses the same auth rewrite as postEnvelope. Here the logger comes from
		// config.getConnection(), so config must be non-null, even though addCookies accepts null.
		String authScheme = properties.getProperty("authscheme");
		if (StringUtils.isNullOrEmpty(authScheme)
				|| !(StringUtils.equalsIgnoreCase(authScheme, "OAuth") || StringUtils.equalsIgnoreCase(authScheme, "AzureAD")
						|| StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipal")
						|| StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipalCert"))) {
			properties.set("connectionpoolkey", properties.getProperty("user"));
			properties.set("authscheme", "basic");
		} else {
			properties.set("connectionpoolkey", properties.getProperty("oauthaccesstoken"));
		}
		properties.set("charset", "utf-8");
		if (StringUtils.isNullOrEmpty(contentType))
			properties.set("contenttype", "application/soap+xml");
		else
			properties.set("contenttype", contentType);
		properties.set("errorcodepath", "/Envelope/Body/Fault/Detail/OrganizationServiceFault/ErrorCode", 0);
		properties.set("errorcodepath", "/Envelope/Body/Fault/Code/Subcode/Value", 1);
		properties.set("errormessagepath", "/Envelope/Body/Fault/Detail/OrganizationServiceFault/Message", 0);
		properties.set("errormessagepath", "/Envelope/Body/Fault/Reason/Text", 1);

		HttpSettings www = new HttpSettings(properties, config.getConnection());

		addCookies(config, www);

		ListenerTarget listener = new ListenerTarget(www);
		listener.setRequestBody(action);
		// The wrapper acts as the response handler and also collects errors, which are checked
		// after the post.
		listener.setHandler(uis);

		try {
			listener.executePost();
		} catch (ServiceFault e) {
			throw e;
		} catch (ConnectorException2 e) {
			// On a ConnectorException2 the wrapper's own result is preferred; the caught exception
			// is wrapped only when the wrapper holds none.
			ConnectorException2 ex = uis.getResult();
			if (ex != null) {
				throw ex;
			} else {
				throw new ConnectorException2("CoreException", StringUtils.getMessage(e), e);
			}
		} finally {
			listener.close();
		}
		// An error recorded by the wrapper is raised even when the post itself returned normally,
		// and in that case no cookies are stored.
		if (uis.error != null) {
			throw uis.error;
		}

		BaseCrmRequest.storeCookies(config, listener.getCookies());
	}

	/*
	* Sends a Soap envelope.
	*/
	public static void sendSoapRequest(ConnectionProperties2 properties, String baseUrl, String adressing,
		String message, AbstractWrapper uis, CoreConnection config) throws ConnectorException2 {
		// Set up the request
		properties.set("url", baseUrl);
		String authScheme = properties.getProperty("authscheme");
		if (StringUtils.isNullOrEmpty(authScheme)
				|| !(StringUtils.equalsIgnoreCase(authScheme, "OAuth") || StringUtils.equalsIgnoreCase(authScheme, "AzureAD")
						|| StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipal")
						|| StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipalCert"))) {
			properties.set("connectionpoolkey", properties.getProperty("user"));
			properties.set("authscheme", "basic");
		} else {
			// A token-based scheme without an access token fails here, before any request is made.
			if (StringUtils.isNullOrEmpty(properties.getProperty("oauthaccesstoken"))) {
				throw CoreExceptions.newError("CoreException", "The Access Token has been missed for connection.", new Object[0]);
			}
			properties.set("connectionpoolkey", properties.getProperty("oauthaccesstoken"));
		}

		properties.set("charset", "utf-8");
		// This helper always sends text/xml and overwrites any content type already set in
		// properties.
		properties.set("contenttype", "text/xml; charset=utf-8");
		properties.set("errorcodepath", "/Envelope/Body/Fault/Detail/OrganizationServiceFault/ErrorCode", 0);
		properties.set("errorcodepath", "/Envelope/Body/Fault/Code/Subcode/Value", 1);
		properties.set("errormessagepath", "/Envelope/Body/Fault/Detail/OrganizationServiceFault/Message", 0);
		properties.set("errormessagepath", "/Envelope/Body/Fault/Reason/Text", 1);

		// Create the HTTP settings
		HttpSettings www = new HttpSettings(properties, config.getConnection());

		// The adressing argument becomes the SOAPAction header.
		www.setHeader("SOAPAction", adressing);
		// After the rewrite above, the scheme is basic exactly when it was not token-based, so
		// only token-based schemes get a Bearer header built from the access token.
		if (!StringUtils.equalsIgnoreCase(properties.getProperty("authscheme"), "basic"))
			www.setAuthorization("Bearer " + properties.getProperty("oauthaccesstoken"));
		www.setBaseUrl(baseUrl);

		addCookies(config, www);

		ListenerTarget listener = new ListenerTarget(www);
		listener.setRequestBody(message);
		listener.setHandler(uis);

		try {
			listener.executePost();
		} catch (ServiceFault e) {
			throw e;
		} catch (ConnectorException2 e) {
			ConnectorException2 ex = uis.getResult();
			if (ex != null) {
				throw ex;
			} else {
				throw new ConnectorException2("CoreException", StringUtils.getMessage(e), e);
			}
		} finally {
			listener.close();
		}
		// As in sendRequest, an error recorded by the wrapper takes precedence over a normal
		// return.
		if (uis.error != null) {
			throw uis.error;
		}

		BaseCrmRequest.storeCookies(config, listener.getCookies());
	}

	/**
	 * Returns true if the request goes to the discovery service, which answers the connection
	 * test; its response is read as it comes, without the signed-in session.
	 */
	protected static boolean isConnectionTest(String url) {
		// The match is a case-insensitive substring test anywhere in the url, and null gives
		// false.
		return url != null && url.toLowerCase().contains("/xrmservices/2011/discovery.svc");
	}

	/**
	 * Returns true if the specified URL represents a secure connection.
	 */
	protected static boolean isHttps(String url) {
		// Check if the url string is null
		if (url == null)
			url = "";
		else
			url = url.toLowerCase();

		return url.trim().startsWith("https://");
	}

	/**
	 * Copies each cached cookie from the store's "cookie" entry into the request, and returns
	 * quietly when config, the store or the entry is missing. A String value adds one cookie, a
	 * Vector adds one cookie per element under the same name, and values of other types are
	 * skipped.
	 */
	private static void addCookies(CoreConnection config, HttpSettings www) throws ConnectorException2 {

		// Check if a connection is available
		if (config == null)
			return;

		// Get the KeyedStore
		KeyedStore store = config.getStore();

		if (store == null)
			return;

		// Get the cookie cache
		HashtableCache cache = (HashtableCache) store.get("cookie");

		// Check is the key exists
		if (cache != null) {
			Hashtable table = cache.entries;
			for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
				String name = (String) keys.nextElement();
				Object objValue = table.get(name);
				if (objValue instanceof String) {
					www.addCookie(name, (String) objValue);
				} else if (objValue instanceof Vector) {
					Vector value = (Vector) objValue;
					for (int i = 0; i < value.size(); i++) {
						www.addCookie(name, (String) value.elementAt(i));
					}
				}
			}
		}
	}

	// Get the Fault Reason
	public static String getFaultReason(String response) {
		String reason;

		// Returns "Server reported error: " followed by the Reason text when that path exists, the
		// unchanged response when it does not, and an empty string when loading or reading fails.
		// The reader is reset on every path.
		XmlPathReader xdr = new XmlPathReader();

		try {
			// obtain the message from server
			xdr.setOption("ResolveXPathOnSet=true");
			xdr.load(response);
			if (xdr.hasPath("/Envelope/Body/Fault/Reason/Text")) {
				xdr.selectPath("/Envelope/Body/Fault/Reason/Text");
				reason = "Server reported error: " + xdr.getText();
				return reason;
			}
		} catch (Exception ex) {
			return "";
		} finally {
			xdr.reset();
		}

		return response;
	}

	// Get the Fault Code
	public static String getFaultCode(String response) {
		String code;

		// Follows the same pattern as getFaultReason: the Subcode value text when present, the
		// whole response otherwise, or an empty string if the XML cannot be read.
		XmlPathReader xdr = new XmlPathReader();

		try {
			// obtain the message from server
			xdr.setOption("ResolveXPathOnSet=true");
			xdr.load(response);
			if (xdr.hasPath("/Envelope/Body/Fault/Code/Subcode/Value")) {
				xdr.selectPath("/Envelope/Body/Fault/Code/Subcode/Value");
				code = xdr.getText();
				return code;
			}
		} catch (Exception ex) {
			return "";
		} finally {
			xdr.reset();
		}

		return response;
	}
}
