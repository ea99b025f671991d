/*
 * Obtains OAuth 2.0 access tokens on top of the inherited HTTP client. fetchAuthorizationHeader
 * picks a path from flowType and grantType: browser redirect with a code, implicit token from the
 * URL fragment, password, client credentials, admin consent, signed JWT assertion, or device-code
 * polling. Each request to a token or device endpoint goes through postTokenRequest, which posts a
 * form body and copies the JSON reply into the shared parameters list and the token fields. On
 * browser paths the embedded WebServer receives the redirect, handleRedirect parses it on the
 * owner thread and ends the wait loop. getOAuthToken adds a cache keyed by the client settings,
 * held in parallel lists and optionally mirrored to a file guarded by a .lock file.
 */
package ObroVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * OAuth 2.0 client: obtains, refreshes and caches access tokens and runs the embedded
 * web server that receives the authorization redirect.
 */

public class DynamicsOAuth extends ConnectionConfig {
	/**
	 * Set only when the constructor's first argument is a MetadataWriter. Every fire* and notify*
	 * override checks it for null before forwarding, so without one, events reach only the base
	 * class or the log hooks.
	 */
	private MetadataWriter listener = null;

	/**
	 * Empty after resetState. It is filled from a token reply or an implicit-flow redirect. A
	 * non-empty value makes each authorize step return at once without sending a request.
	 */
	private String accessToken;
	public String getAccessToken2() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	
	/**
	 * Returns the token lifetime in seconds, through getTimeLimit and expiresIn. It is not a
	 * network timeout.
	 */
	public int getTimeoutValue() {
		return getTimeLimit();
	}
	
	/**
	 * Holds the code taken from the redirect. In the device flows it holds the device_code stored
	 * by requestDeviceCode instead. requestToken(false) and pollDeviceToken both refuse to run
	 * while it is empty.
	 */
	private String authorizationCode;
	
	public String getAuthorizationCode() {
		return authorizationCode;
	}
	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	private String scope;
	
	public String getScope() {
		return scope;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}

	
	private String authorizationUrl;
	/**
	 * While true, the next browser launch rebuilds authorizationUrl. config sets it false when a
	 * caller supplies a non-empty AuthorizationURL. Each launch sets it back to true after use, so
	 * a supplied URL is used for one launch only.
	 */
	private boolean authorizationUrlPending = true;

	
	private String clientId;
	
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	private String username = "";
	/**
	 * Selects the top-level path in fetchAuthorizationHeader. Values 0 and 3 branch further on
	 * grantType; 3 also blanks the browser command. Value 1 needs an authorization code set by the
	 * caller, 2 polls with a device code, and 4 signs a JWT assertion.
	 */
	private int flowType = 0;
	
	public int getFlowType() {
		return flowType;
	}
	public void setFlowType(int flowType) {
		this.flowType = flowType;
	}
	
	/**
	 * Written by buildCodeChallenge when the authorization URL is built, and sent back as
	 * code_verifier by requestToken. The URL and the code redemption must therefore use the same
	 * instance, unless the verifier is copied through the PKCEVerifier setting.
	 */
	private String pkceVerifier = "";
	
    public String getPkceVerifier() {
		return pkceVerifier;
	}
	public void setPkceVerifier(String pkceVerifier) {
		this.pkceVerifier = pkceVerifier;
	}
	
	private String clientSecret;
	
	public String getClientSecret() {
		return clientSecret;
	}
	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}


	private int grantType = 0;
	
	public int getGrantType() {
		return grantType;
	}
	/**
	 * Any value outside 0 to 4 falls back to 0. For example, 7 becomes 0, and
	 * fetchAuthorizationHeader then runs ensureAuthorized, the code-redemption path.
	 */
	public void setGrantType(int grantType) {
		this.grantType = grantType;
		if (this.grantType < 0 || this.grantType > 4) {
			this.grantType = 0;
		}
	}
		
	/**
	 * Shared by three users. buildAuthorizationUrl adds URL parameters to it, while
	 * postTokenRequest and handleRedirect replace its contents with reply fields, marked by
	 * isUrlParam false. Anything that clears it drops both kinds.
	 */
	private Vector<FormParam> parameters = new Vector<FormParam>();
	
	public Vector<FormParam> getParameters() {
		return parameters;
	}
	
	private String refreshToken;

	public String getRefreshToken() {
		return refreshToken;
	}
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	
	private String redirectUri;

	public String getRedirectUri() {
		return redirectUri;
	}
	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	private String authServerUrl;

	public String getAuthServerUrl() {
		return authServerUrl;
	}
	public void setAuthServerUrl(String authServerUrl) {
		this.authServerUrl = authServerUrl;
	}

	private String tokenUrl;
	
	public String getTokenUrl() {
		return tokenUrl;
	}
	public void setTokenUrl(String tokenUrl) {
		this.tokenUrl = tokenUrl;
	}

	private WebServer webServer = null;
	private ResponseGate responseGate = null;
	/**
	 * When false, both wait loops stop the web server after each redirect instead of leaving it
	 * listening for the next launch.
	 */
	private boolean reUseWebServer = true;
	private boolean allowLaunchBrowser = true;
	/**
	 * Used both as the address the server starts on and as the host part of a derived redirect
	 * URI, so the two always agree.
	 */
	private String webServerHost = "localhost";

	
	// Parsers for token responses and for the decoded JWT payload
	private TreeParser jsonParser;
	private TreeParser xmlParser;
	
	/**
	 * 0 means Bearer and 1 means MAC. fetchAuthorizationHeader rejects everything but 0.
	 * setTokenType leaves the index unchanged for any other string, so an unknown token_type keeps
	 * the previous value.
	 */
	private int tokenTypeIndex = 0;

	public void setTokenType(String tokenType) {
		String tokenTypeLc = tokenType.toLowerCase(); 
		if (tokenTypeLc.equals("bearer")) {
			tokenTypeIndex = 0;
			
		} else if (tokenTypeLc.equals("mac")) {
			tokenTypeIndex = 1;
		}
	}
		
	public String getTokenType() {
		switch (tokenTypeIndex) {
			case 0:
				return "Bearer";
			case 1:
				return "MAC";
			default:
				return "Unknown";
		}
	}
	
	
	private String successHtml = "";
	private String failureHtml = "";
	
	/**
	 * Reports expiresIn, the lifetime from the last expires_in reply. It keeps its earlier value
	 * when a reply omits that field.
	 */
	public int getTimeLimit() {
		return expiresIn;
	}
	
	/**
	 * Seconds between device-token polls. requestDeviceCode replaces it when the server sends an
	 * interval.
	 */
	private int pollingInterval = 5;
	/**
	 * In seconds. pollDeviceToken also counts it down by pollingInterval each round, so during
	 * device polling it is the remaining lifetime of the device code.
	 */
	private int expiresIn = 1000;
	/**
	 * Seconds to wait for the browser redirect. Zero or less waits without limit.
	 * browserTimeoutDeadline holds the matching absolute time in milliseconds.
	 */
	private int browserResponseTimeout = 0;
	private long browserTimeoutDeadline = 0;		// calculated when used
	/**
	 * Set by interrupt and checked by every wait loop. It is cleared at the start of
	 * fetchAuthorizationHeader, so an interrupt affects only the call in progress.
	 */
	private boolean cancelled = false;

	private String state = "";
	private String responseType = "";
	private String tokenInfoUrl = "";

	/**
	 * Parallel with tokenInfoFieldValues. validateToken fills both in reply order with lowercased
	 * names, and config reads them by the same index.
	 */
	private Vector tokenInfoFieldNames = new Vector();
	private Vector tokenInfoFieldValues = new Vector();
	
	/**
	 * The signed JWT sent by requestToken. authorizeWithJwt rebuilds it before each request.
	 * requestToken also stores here a certificate-based assertion it builds when no client secret
	 * is set.
	 */
	private String clientAssertion;

	private String jwtPayload = "";
	private int certStoreType = 0;
	private String certStore = "";
	private String certStorePassword = "";
	private String certSubject = "*";
	private String jwtSubject = "";
	private String jwtIssuer = "";
	private String jwtAudience = "";
	private String signatureAlgorithm = "";
	private int jwtValidity = 3600;
	private String jsonKeyFile = "";
	private int serviceProvider = 0;
	/**
	 * Parallel with formVarValues. Every pair is appended to the token form body as &name=value,
	 * with only the value URL-encoded. setResource keeps a resource entry here.
	 */
	private StringList formVarNames = new StringList();
	private StringList formVarValues = new StringList();
	
	private String office365Capability = "";
	private String office365ApiVersion = "";
	private String office365Endpoint = "";
	
	private String tenant = "";
	private boolean adminConsentGranted = false;
	private String adminConsentError = "";
	private String adminConsentErrorDesc = "";

	private boolean includeEmptyRedirectUri = true;
	private boolean adminConsentRequested = false;
	private boolean tokenRequired = true;
	
	private int authMethod = 0;
	private int pkceMethod = 0;

	/**
	 * Empty means the token cache lives only in cacheKeys and cacheValues. Otherwise the entry is
	 * also written to and read back from this path.
	 */
	private String cacheFile = "";

	private boolean usingDefaultServer = false;
    /**
     * Each key is the text from buildCacheText. cacheValues holds four strings per key in the same
     * order: token, refresh token, timestamp in milliseconds and lifetime in seconds. Key index i
     * owns values 4i to 4i+3.
     */
    private List<String> cacheKeys = new ArrayList<String>();  
    private List<String> cacheValues = new ArrayList<String>();          
	
    private String deviceGrantType = "http://oauth.net/grant_type/device/1.0";

	/**
	 * When true, the header value from fetchAuthorizationHeader carries the URL-encoded token
	 * rather than the raw one.
	 */
	private boolean encodeBearerToken = true;

	private boolean createNoWindow = true;
	
	private String successHeading = "";
	private String successMessage = "";
	private String failureHeading = "";
	private String failureMessage = "";

	private String helpUrl = "";
	private String licenseUrl = "";
	private String productUrl = "";
	private String companyUrl = "";
	private String productImage = "";
	private String companyImage = "";

	/**
	 * Read only by clientCredentialsGrant. It chooses between form fields and the inherited HTTP
	 * user and password for the client id and secret.
	 */
	private boolean includeClientCredsInBody = false;

	/**
	 * Both result pages are built here while helpUrl and the image fields are still empty, so they
	 * carry no links or images until a Response* setting clears them. Clearing makes
	 * handleRedirect rebuild them.
	 */
	public DynamicsOAuth (Object obj, Object context) {
		super(obj, context);
		
		if (obj instanceof MetadataWriter) {
			listener = (MetadataWriter) obj;
		}

		webServer = new WebServer(this, context);
		responseGate = new ResponseGate(this, context);
		jsonParser = new TreeParser(this, context);
		xmlParser = new TreeParser(this, context);
		setRequestMode(1);
		successHeading = "Authorization Successful";
		successMessage = "Access to your account was successfully authorized. You may now close this window.";
		failureHeading = "Authorization Failed";
		failureMessage = "Access to your account could not be authorized. Please check your user and connection details and try again.";
		successHtml = buildResultPage(successHeading, successMessage);
		failureHtml = buildResultPage(failureHeading, failureMessage);
		// resetState does not touch the result pages, headings or messages, so the defaults set
		// just above survive it.
		resetState();

	}
	
	protected int getBrowserTimeout() {
		return browserResponseTimeout;
	}
	protected void setBrowserTimeout(int browserResponseTimeout) {
		this.browserResponseTimeout = browserResponseTimeout;
	}

	protected boolean isIncludeEmptyRedirectUri() {
		return includeEmptyRedirectUri;
	}
	protected void setIncludeEmptyRedirectUri(boolean includeEmptyRedirectUri) {
		this.includeEmptyRedirectUri = includeEmptyRedirectUri;
	}
	

	protected String getJwtPayload() {
		return jwtPayload;
	}
	
	protected String getXmlText() {
		return xmlParser.getXText();
	}
	protected String getXmlPath() {
		return xmlParser.getXPath();
	}
	protected void setXmlPath(String xmlPath) {
		xmlParser.setXPath(xmlPath);
	}
	
	protected int getXmlChildCount() {
		return xmlParser.getXChildCount();
	}
	protected String getXmlChildName(int index) {
		return xmlParser.getXChildren().get(index).getName();
	}
	protected String getXmlChildValue(int index) {
		return xmlParser.getXChildren().get(index).getText();
	}
	protected String getXmlElement() {
		return xmlParser.getXElement();
	}
	protected String getXmlParent() {
		return xmlParser.getXParent();
	}
	protected String getXmlSubTree() {
		return xmlParser.getXSubTree();
	}
	

	protected String getUsername() {
		return username;
	}
	
	protected void setUsername(String username) {
		this.username = username;
	}
	
	protected int getPkceMethod() {
		return pkceMethod;
	}
	
	protected void setPkceMethod(int pkceMethod) {
		this.pkceMethod = pkceMethod;
	}
	
	protected boolean isReUseWebServer() {
		return reUseWebServer;
	}
	protected void setReUseWebServer(boolean reUseWebServer) {
		this.reUseWebServer = reUseWebServer;
	}
	
	protected String getWebServerHost() {
		return webServerHost;
	}
	protected void setWebServerHost(String webServerHost) {
		this.webServerHost = webServerHost;
	}
	
	protected boolean isWebServerRunning() {
		return webServer.isRunning();
	}
	
	public String getImageHtml(String src) {
		if (src.startsWith("http://") || src.startsWith("https://")) {
			return "<img src=\"" + src + "\" />";
		}
		File imgFile = new File(src);
		if (imgFile.exists()) {
			BufferedOutput buf = new BufferedOutput();
			// The file is copied in chunks of up to 64 KB into BufferedOutput, so a file of any
			// size ends up whole in memory.
			byte[] b = new byte[65536];
			int len = 0;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(imgFile);
				while ((len = fis.read(b)) > 0) {
					buf.write(b, 0, len);
				}
				fis.close();
			} 
			catch (Exception ex) {
				// Any read failure is reported as error 305 with only the file name, not the full
				// path.
				throw new AsnException(305, "Could not read file (" + imgFile.getName() + ").");
			}	
			finally {
				if (fis != null) {
					try {fis.close();
					}
					catch (Exception e) {
					}
				}
			}
			if (src.endsWith(".svg")) {
				return StringUtil.fromBytes(buf.toBytes());
			}
			String imgBase64 = StringUtil.encodeBase64(buf.toBytes());
			return "<img src=\"data:image/png;base64," + imgBase64 + "\" />";
		}
		return null;
	}


	
	// reset state; client credentials, server URLs, the web server and the listener are kept
	private void resetState() {
		
		accessToken = "";
		authorizationCode = "";
		scope = "";
		authorizationUrl = "";		
		authorizationUrlPending = true;
		parameters.clear();
		refreshToken = "";
		redirectUri = "";
		cancelled = false;
		browserResponseTimeout = 0;
		browserTimeoutDeadline = 0;
		tokenInfoFieldNames.clear();
		tokenInfoFieldValues.clear();
		// The token-info endpoint and the device grant type go back to their defaults here rather
		// than to empty, so validateToken and pollDeviceToken still work after a reset.
		tokenInfoUrl = "https://www.googleapis.com/oauth2/v1/tokeninfo";
		deviceGrantType = "http://oauth.net/grant_type/device/1.0";
		createNoWindow = true;
		certStore = "";
		certStoreType = 0;
		certStorePassword = "";
		certSubject = "*";
		jwtSubject = "";
		jwtIssuer = "";
		jwtAudience = "";
		jwtValidity = 3600;
		// RS256 is the only algorithm buildJwtAssertion accepts, so resetting to it keeps the JWT
		// flows usable.
		signatureAlgorithm = "RS256";
		jwtPayload = "";
		clientAssertion = "";
		serviceProvider = 0;
		formVarNames.clear();
		formVarValues.clear();
		office365Capability = "";
		office365ApiVersion = "";
		office365Endpoint = "";
		
		// grantType is reset directly, skipping the range check in setGrantType. flowType,
		// authMethod, username and tenant keep their values across a reset.
		grantType = 0;
		state = "";
		responseType = "";
		adminConsentRequested = false;
		tokenRequired = true;
		encodeBearerToken = true;
		allowLaunchBrowser = true;
		pkceMethod = 0;
		pkceVerifier = "";
		cacheFile = "";
		// Emptying the in-memory cache makes the next loadCachedToken read cacheFile again.
		// Because cacheFile was just set to empty above, that read does nothing until a new file
		// is configured.
		cacheKeys.clear();
		cacheValues.clear();
		
	}

	
	/**
	 * True when grantType equals flow and flowType is 0 or 3, the two top-level flows that consult
	 * grantType in fetchAuthorizationHeader. matchesFlow(1) selects response_type token in
	 * buildAuthorizationUrl and the fragment handling in handleRedirect.
	 */
	private boolean matchesFlow(int flow) {
		return (flow == grantType && (flowType == 0 || flowType == 3));
	}

	
	private static boolean isEmpty(String s) {
		return (s == null ||  s.length() <= 0);
	}

	
	/**
	 * Returns false when either side is null or empty. For example, an empty error code never
	 * counts as authorization_pending, which ends the device polling loop.
	 */
	private static boolean equalsIgnoreCaseNonEmpty(String a, String b) {
		if (isEmpty(a) || isEmpty(b)) {
			return false;
		}
		return a.equalsIgnoreCase(b);
	}

	
	/**
	 * Looks only at reply fields (isUrlParam false), so an authorization-URL entry of the same
	 * name is skipped. Returns an empty string when the field is absent.
	 */
	private String getParamValue(String name) {
		int i = findParam(name, false);
		if (i < 0) {
			return "";
		}
		return parameters.get(i).getValue();
	}

	
	/**
	 * native_ chooses URL parameters (true) or reply fields (false). The query name is lowercased
	 * and then compared exactly, so it matches only stored names that are already lowercase.
	 */
	private int findParam(String name, boolean native_) {
		String nameLc = name.toLowerCase();
		for (int i = 0; i < parameters.size(); i++) {
			FormParam fp = parameters.get(i); 
			if (fp.isUrlParam() == native_ && fp.getName().equals(nameLc)) {
				return i;
			}
		}
		return -1;
	}


	/**
	 * Adds a URL parameter only when none of that name exists and the value is non-empty. An entry
	 * already present wins over the built-in one, and unset values such as an empty state never
	 * reach the URL.
	 */
	private void addParam(String name, String value) {
		if (findParam(name, true) < 0 && !isEmpty(value)) {
			parameters.add(new FormParam(name, value));
		}
	}

	
	/**
	 * An os.name containing "win" is tested first and gets cmd.exe /C start. One containing "mac"
	 * gets open. Anything else gets xdg-open.
	 */
	private static String getBrowserCommand() {
		String os = "win";
		String command = "xdg-open";
		os = System.getProperty("os.name").toLowerCase();
		if (os.indexOf("win") >= 0) {
			command = "cmd.exe /C start";
		} else if (os.indexOf("mac") >= 0) {
			command = "open";
		} else {
			command = "xdg-open";
		}
		return command;
	}
	
	/**
	 * The command is split on whitespace into separate arguments, and the URL is appended as one
	 * final argument. exec therefore receives, for example, [cmd.exe, /C, start, url] rather than
	 * one string to split.
	 */
	private static void runCommand(String command, String url) throws AsnException {
		String os = "win";
		os = System.getProperty("os.name").toLowerCase();
		try {
			if (os.indexOf("win") >= 0) {
				url = escapeForCmd(url); // windows requires shell metacharacters to be escaped
			}
			List<String> args = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(command);
			while (st.hasMoreTokens()) {
				args.add(st.nextToken());
			}
			args.add(url);
			Runtime.getRuntime().exec(args.toArray(new String[0]));
		} catch (IOException e) {
			throw new AsnException(e);
		}
	}

	/**
	 * Puts a caret before each cmd.exe metacharacter. For example, a=1&b=2 becomes a=1^&b=2, so
	 * start does not treat the & between query parameters as a command separator.
	 */
	private static String escapeForCmd(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if ("^&|<>()%!\"".indexOf(ch) >= 0) {
				sb.append('^');
			}
			sb.append(ch);
		}
		return sb.toString();
	}
	
	
	/**
	 * Appends the pieces to into without clearing it first. Callers that reuse a list, as
	 * handleRedirect does with entries, must clear it themselves.
	 */
	private void splitInto(String s, String separator, StringList into) {
		Tokenizer tk = new Tokenizer(s, separator, false);
		while (tk.hasMoreTokens()) {
			into.add(tk.nextToken());
		}
	}

	/**
	 * Pumps doEvents until the given number of seconds has passed or interrupt sets cancelled. An
	 * interrupt therefore cuts a polling wait short.
	 */
	private void waitSeconds(int interval) {
		DateFormatter until = new DateFormatter().addSeconds(interval);
		while (!cancelled && until.compare(DateFormatter.now()) > 0) {
			doEvents();
		}
	}
	
	
	/**
	 * Posts client_id and the optional scope to the authorization server URL, not the token URL.
	 * It stores device_code in authorizationCode, the lifetime in expiresIn and the interval when
	 * one is given. user_code and the verification address stay in parameters for later settings.
	 */
	private void requestDeviceCode() throws AsnException {
		if (isEmpty(clientId)) {
			throw new AsnException(803, "The ClientId property must be set before calling this method.");
		}
		if (isEmpty(authServerUrl)) {
			throw new AsnException(802, "The ServerAuthURL property must be set before calling this method.");
		}
		TextBuffer content = new TextBuffer();
		content.append("client_id=");
		content.appendUrlEncoded(clientId);
		if (!isEmpty(scope)) {
			content.append("&scope=");
			content.appendUrlEncoded(scope);
		}
		
		// doReport is true, so an error field or a failed request throws here, before any of the
		// fields below are read.
		postTokenRequest(authServerUrl, content.getText(), true);
		authorizationCode = getParamValue("device_code");
		setExpiresIn(getParamValue("expires_in"));
		String interval = getParamValue("interval");
		if (!isEmpty(interval)) {
			pollingInterval = toInt(interval);
		}
	}

	

	/**
	 * The same form body is posted every pollingInterval seconds. Polling ends when a token
	 * arrives, the reply error stops being authorization_pending, the remaining lifetime runs out,
	 * or the call is interrupted.
	 */
	private void pollDeviceToken() throws AsnException {
		if (isEmpty(clientId)) {
			throw new AsnException(803, "The ClientId property must be set before calling this method.");
		}
		if (isEmpty(tokenUrl)) {
			throw new AsnException(810, "The ServerTokenURL property must be set before calling this method.");
		}
		if (isEmpty(authorizationCode)) {
			throw new AsnException(809, "No AuthorizationCode specified. Call GetAuthorizationURL first to populate AuthorizationCode automatically.");
		}
		TextBuffer content = new TextBuffer();
		content.append("code=");
		content.appendUrlEncoded(authorizationCode);
		content.append("&client_id=");
		content.appendUrlEncoded(clientId);
		if (!isEmpty(clientSecret)) {
			content.append("&client_secret=");
			content.appendUrlEncoded(clientSecret);
		}
		content.append("&grant_type=");
		content.append(deviceGrantType);
		
		// The loop starts as if a pending reply had already arrived, so the first poll runs as
		// long as the other conditions hold.
		String errCode = "authorization_pending";
		// Worked example: expiresIn 1800 with pollingInterval 5 allows at most 360 posts. Each
		// round waits 5 seconds and subtracts 5 before posting.
		while (!cancelled && expiresIn > 0 && isEmpty(accessToken) && equalsIgnoreCaseNonEmpty(errCode, "authorization_pending")) {
			waitSeconds(pollingInterval);
			expiresIn -= pollingInterval;
			// doReport is false, so an error reply does not throw. The error field is read on the
			// next line and decides whether to go on.
			postTokenRequest(tokenUrl, content.getText(), false);
			errCode = getParamValue("error");
		}
		// An empty errCode means the last reply carried no error. A leftover authorization_pending
		// after expiry or an interrupt also ends in error 811, as does any other error.
		if (!isEmpty(errCode)) {
			throw new AsnException(811, "Error: " + errCode);
		}
	}
	
	
	
	
	/**
	 * Builds one of three form bodies and posts it to tokenUrl. Flow 4 sends a JWT assertion. A
	 * refresh sends refresh_token. Otherwise the authorization code is redeemed. Form variables
	 * are always appended, and the reply fields land in the token fields via postTokenRequest.
	 */
	private void requestToken(boolean refresh) throws AsnException {

		// The JWT flow carries the client identity inside the assertion, so it skips the client id
		// and code checks.
		if (flowType != 4) {
			if (isEmpty(clientId)) {
				throw new AsnException(803, "The ClientId property must be set before calling this method.");
			}
			if (!refresh && isEmpty(authorizationCode)) {
				throw new AsnException(809, "No AuthorizationCode specified.");
			}
		}

		if (isEmpty(tokenUrl)) {
			throw new AsnException(810, "The ServerTokenURL property must be set before calling this method.");
		}
		TextBuffer content = new TextBuffer();
		// serviceProvider 1 sends a client_credentials grant with the assertion as
		// client_assertion. 0 sends the assertion itself as a jwt-bearer grant. Any other value
		// adds no body fields of its own.
		if (flowType == 4) {
			if (serviceProvider == 1) {
				content.append("scope=");
				content.appendUrlEncoded(scope);
				content.append("&client_id=");
				content.appendUrlEncoded(clientId);
				content.append("&client_assertion_type=");
				content.appendUrlEncoded("urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
				content.append("&client_assertion=");
				content.appendUrlEncoded(clientAssertion);
				content.append("&grant_type=client_credentials");
			} else if (serviceProvider == 0) {
				content.append("grant_type=");
				content.appendUrlEncoded("urn:ietf:params:oauth:grant-type:jwt-bearer");
				content.append("&assertion=");
				content.appendUrlEncoded(clientAssertion);

			}

		} else {
			if (refresh) {
				content.append("refresh_token=");
				content.appendUrlEncoded(refreshToken);
			} else {
				content.append("code=");
				content.appendUrlEncoded(authorizationCode);
	
				// With includeEmptyRedirectUri true, an empty redirect_uri= field is sent even
				// when no redirect URI is set.
				if (redirectUri.length() > 0 || includeEmptyRedirectUri) {				
					content.append("&redirect_uri=");
					content.appendUrlEncoded(redirectUri);
				}
			}
			
			// authMethod 1 moves the client id and secret into the inherited HTTP user and
			// password with auth scheme 0. Any other value sends them as form fields.
			if (authMethod == 1) {
				// client credentials go in the authorization header
				setAuthScheme(0);
				setUser(clientId);
				setPassword(clientSecret);
				
			} else {
				content.append("&client_id=");
				content.appendUrlEncoded(clientId);
				if (!isEmpty(clientSecret)) {
					content.append("&client_secret=");
					content.appendUrlEncoded(clientSecret);
				} else {
					// With no client secret, serviceProvider 1 and a certificate store set, a
					// signed assertion replaces the secret. It is also kept in clientAssertion.
					if (serviceProvider == 1 && !StringUtil.isNullOrEmpty(certStore))
					{
						String assertion = "";
						try {
							assertion = buildJwtAssertion();
						} catch (Exception e) {
							// continue without a client assertion if it cannot be built
						}
						if (assertion.length() > 0)
						{
							clientAssertion = assertion;
							content.append("&client_assertion_type=");
							content.appendUrlEncoded("urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
							content.append("&client_assertion=");
							content.appendUrlEncoded(assertion);
						}
						
					}
				}
			}
			// The verifier is sent whenever grantType is 0 and PKCE is on, which includes refresh
			// requests as well as code redemption.
			if (grantType == 0 && pkceMethod != 0) {
				content.append("&code_verifier=");
				content.appendUrlEncoded(pkceVerifier);
			}
			
			String grantTypeName = refresh ? "refresh_token" : "authorization_code";
			content.append("&grant_type=" + grantTypeName);

		}
		
		// When the service capability and API version are configured and no resource form variable
		// exists yet, the discovery service becomes the resource, so the first token is issued for
		// service discovery.
		if (!isEmpty(office365Capability) && !isEmpty(office365ApiVersion) && isEmpty(getResource())) {
			setResource("https://api.office.com/discovery/");
		}

		// Names go into the body raw and only values are URL-encoded. Each pair starts with &, so
		// it follows whatever body was built above.
		for (int i = 0; i < formVarNames.size(); i++) {
			content.append("&");
			content.append(formVarNames.get(i));
			content.append("=");
			content.appendUrlEncoded(formVarValues.get(i));
		}
		
		
		postTokenRequest(tokenUrl, content.getText(), true);	
		// Only a fresh, non-refresh token triggers discovery. discoverOffice365Service then calls
		// requestToken(true), which cannot come back here, so discovery runs at most once per
		// request.
		if (!refresh && !isEmpty(accessToken) && !isEmpty(office365Capability) && !isEmpty(office365ApiVersion)) {
			discoverOffice365Service();
		}
	}


	/**
	 * Sends the new access token as a bearer header on a GET for the service list, restoring the
	 * earlier Authorization value afterwards. It scans /json/value for the first entry whose
	 * capability and API version match, ignoring case. The match's endpoint is stored and its
	 * resource id is used to refresh the token for that resource.
	 */
	private void discoverOffice365Service() {
		AsnException firstException = null;
		
		String content;
		String authHeader = getAuthorization();
		String resourceId = null;
		try {
			resetHeaders();
			setAuthorization("Bearer " + StringUtil.encode(StringUtil.ENCODING_URL, accessToken));
			setUrl("https://api.office.com/discovery/v2.0/me/services");
			doAction(1);
		} catch (AsnException ax) {
			firstException = ax;
		} finally {
			setAuthorization(authHeader);
		}
		// The body is read even after a failed request, so a JSON error body can still be parsed.
		// The stored exception is rethrown at once only when the body is empty.
		content = HttpClient.toText(getResponseBody());
		if (firstException != null && isEmpty(content)) {
			throw firstException;
		}
		content = content.trim();
		if (content.startsWith("{")) {
			jsonParser.reset();
			jsonParser.setValidate(true);
			jsonParser.setBuildDom(true);
			jsonParser.parse(content);

			String xvalue = "/json/value";
			
			if (jsonParser.hasXPath(xvalue)) {
				jsonParser.setXPath(xvalue);
				int len = jsonParser.getXChildCount(); 
				// Array items are addressed with 1-based indexes, so the first service is
				// /json/value/[1] and the loop runs from 1 to the child count.
				for (int i = 1; i <= len; i++) {
					String item = xvalue + "/[" + i + "]";
					jsonParser.setXPath(item);
					String capability = getJsonField("capability");
					String version = getJsonField("serviceApiVersion");
					if (capability.equalsIgnoreCase(office365Capability) && version.equalsIgnoreCase(office365ApiVersion)) {
						office365Endpoint = getJsonField("serviceEndpointUri");
						resourceId = getJsonField("serviceResourceId");
						break;
					}
				}
			} 
			
			// Once the body has been parsed, a failed request wins over a found match.
			if (firstException != null) {
				throw firstException;
			}
			if (!isEmpty(resourceId)) {
				setResource(resourceId);
				requestToken(true);
				return;
			}
			// Error 812 means the list parsed but no entry had both the configured capability and
			// API version.
			throw new AsnException(812, "An Office 365 service matching the specified capability and API version could not be found.");

		} else {
			throw new AsnException(811, "Unexpected response: " + content);
		}
		
	}


	/**
	 * Reads a child of the current node by relative path and steps back up with "..". The cursor
	 * stays on the array item, so the next field lookup starts from the same place. A missing
	 * field yields an empty string.
	 */
	private String getJsonField(String xpath) {
		String r = "";
		if (jsonParser.hasXPath(xpath)) {
			jsonParser.setXPath(xpath);
			r = jsonParser.getXText();
			jsonParser.setXPath("..");
		}
		return r;
	}

	/**
	 * Posts content as a form body (doAction 2) and parses the reply even when the request failed,
	 * because token endpoints report errors in a JSON body. The stored exception is rethrown
	 * immediately only for an empty body. With doReport, it is rethrown after the reply fields
	 * have been copied.
	 */
	private void postTokenRequest(String url, String content, boolean doReport) throws AsnException {
		AsnException firstException = null;
		try { 
			setPostData(StringUtil.toBytes(content));	
			setContentType("application/x-www-form-urlencoded");
			setUrl(url);
			doAction(2);
		} catch (AsnException ax) {
			firstException = ax; 
		}
		content = HttpClient.toText(getResponseBody());
		if (firstException != null && isEmpty(content)) {
			throw firstException;
		}
		
		// Empty out the list
		parameters.clear();
		
		// A reply that does not start with {, such as an HTML error page, is rejected with 811
		// whatever doReport says. The clearing above has already dropped the authorization-URL
		// parameters, which addParam adds again on the next build.
		content = content.trim();
		if (content.startsWith("{")) {

			jsonParser.reset();
			jsonParser.setValidate(true);
			jsonParser.setBuildDom(true);
			jsonParser.parse(content);
			jsonParser.setXPath("/");
			
			// Each top-level member becomes a reply field, in order, with the name as sent.
			// getParamValue later finds only names sent in lowercase.
			TreeNode node = jsonParser.currentNode.getFirstChild();
			while (node != null) {
				parameters.add(new FormParam(node.getName(), node.getText(), false));
				node = node.getNextSibling();
			}
			
			// Only four fields update state: access_token, refresh_token, token_type and
			// expires_in. Names are compared lowercased. Any other field stays in parameters only.
			for (int i = 0; i < parameters.size(); i++) {
				FormParam fp = parameters.get(i); 
				if (!fp.isUrlParam()) {
					String name = fp.getName().toLowerCase();
					if (name.equals("access_token")) {
						setAccessToken(fp.getValue());
						// A token with exactly three dot-separated parts is treated as a JWT. Its
						// middle part is decoded into jwtPayload and parsed into xmlParser, which
						// the JWTX* settings and the getXml* methods read.
						String[] segs = StringUtil.split(accessToken, ".");	
						if (segs.length == 3) {
							if (StringUtil.isValidBase64(StringUtil.toBytes(segs[1]))) {
								// restore the base64 padding of the payload segment
								if (segs[1].length() % 4 == 2) {
									segs[1] = segs[1] + "==";
								} else if (segs[1].length() % 4 == 3) {
									segs[1] = segs[1] + "=";
								}
								try {
									jwtPayload = StringUtil.fromBytes(StringUtil.decodeBase64(segs[1]));
								} catch (Exception e) {
									// A decode failure skips only the rest of this field's
									// handling. jwtPayload keeps its previous value, and the loop
									// goes on to the next reply field.
									continue;
								}
								xmlParser.reset();
								xmlParser.setValidate(true);
								xmlParser.setBuildDom(true);
								xmlParser.parse(jwtPayload);
							}
						}
						
					} else if (name.equals("refresh_token")) {
						setRefreshToken(fp.getValue());
					} else if (name.equals("token_type")) {
						setTokenType(fp.getValue());
					} else if (name.equals("expires_in")) {
						setExpiresIn(fp.getValue());
					} 
				}
			}

			// Without doReport, as during device polling, neither a failed request nor an error
			// field throws here. The caller inspects the error field itself.
			if (doReport) {
				if (firstException != null) {
					throw firstException;
				}
				String em = getParamValue("error");
				if (!isEmpty(em)) {
					// Only for grant type 4 is error_description added to the message, for example
					// "Error: invalid_client, description: ...".
					if (grantType == 4) {
						String edm = getParamValue("error_description");
						throw new AsnException(811, "Error: " + em + (edm.length() > 0 ? ", description: " + edm : ""));
					} else {
						throw new AsnException(811, "Error: " + em);
					}
				}
			}
		} else {
			throw new AsnException(811, "Unexpected response: " + content);
		}
		
	}

	/**
	 * An empty or missing value keeps the previous lifetime instead of resetting it.
	 */
	private void setExpiresIn(String expiresIn) {
		if (!isEmpty(expiresIn)) {
			this.expiresIn = toInt(expiresIn);
		}
	}




	public String getJsonKeyFile() {
		return jsonKeyFile;
	}
	
	// the value is either the path of a JSON key file or the JSON text itself
	public void loadJsonKey(String jsonKeyFile) {
		this.jsonKeyFile = jsonKeyFile;
		String json = jsonKeyFile;
		FileInputStream fis = null;
		try {
			File file = new File(json);
			// An existing path is read as the JSON. Otherwise the argument itself is parsed, so
			// inline JSON works as long as no file has that name.
			if (file.exists()) {
				fis = new FileInputStream(file);
				byte[] b = new byte[fis.available()];
				fis.read(b, 0, b.length);
				json = StringUtil.fromBytes(b);
			}
			TreeParser jp = new TreeParser(null, new Object());
			jp.setValidate(true);
			jp.setBuildDom(true);
			jp.parse(json);
			// private_key, client_email, client_id, token_uri, auth_uri
			String val = getJsonString(jp, "/json/private_key");
			// The private key becomes a PEM key blob store with no password and any subject, which
			// buildJwtAssertion and signJwt then open.
			if (val.length() > 0) {
				certStore = val;
				certStoreType = Certificate.PEM_KEY_BLOB;
				certStorePassword = "";
				certSubject = "*";
			}
			val = getJsonString(jp, "/json/client_email");
			if (val.length() > 0) {
				jwtIssuer = val;
			}
			val = getJsonString(jp, "/json/client_id");
			if (val.length() > 0) {
				clientId = val;
			}
			val = getJsonString(jp, "/json/token_uri");
			// The token endpoint serves both as the URL the assertion is posted to and as the
			// assertion's aud claim.
			if (val.length() > 0) {
				tokenUrl = val;
				jwtAudience = val;
			}
			val = getJsonString(jp, "/json/auth_uri");
			if (val.length() > 0) {
				authServerUrl = val;
			}
		} catch (Exception ef) {
			// Read and parse failures alike surface as AsnException. The stream is closed in
			// finally whether or not the parse succeeded.
			throw new AsnException(ef);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception eg) {
				}
			}
		}
	}

	public boolean isWebServerSecure() {
		return webServer.isSsl();
	}
	public void setWebServerSecure(boolean webServerSecure) {
		webServer.setSsl(webServerSecure);
	}

	public int getWebServerPort() {
		return webServer.getPort();
	}
	public void setWebServerPort(int webServerPort) {
		((WebServerBase) webServer).setPort(webServerPort);
	}

	public void setCertificate(Certificate cert) {
		webServer.setCertificate(cert);
	}
	
	public void setState(String state) {
		this.state = state;
	}
	
	public void setSuccessResponse(String successResponse) {
		this.successHtml = successResponse;
	}
	
	public boolean isTokenRequired() {
		return tokenRequired;
	}
	
	/**
	 * Returns the stored page, which is empty after any Response* setting has cleared it.
	 * handleRedirect rebuilds an empty page before sending it.
	 */
	public String getSuccessResponse() {
		return successHtml;
	}
	
	public String getFailureResponse() {
		return failureHtml;
	}
	public void setFailureResponse(String failureResponse) {
		this.failureHtml = failureResponse;
	}

	/**
	 * Reads the image file each time it is called, so a missing or unreadable file surfaces here,
	 * from inside buildResultPage.
	 */
	public String getProductImageHtml() {
		return getImageHtml(productImage);
	}
	
	public String getCompanyImageHtml() {
		return getImageHtml(companyImage);
	}
	
	/**
	 * True for both nonzero methods. Method 1 sends the verifier itself as the challenge, and 2
	 * sends its SHA-256 hash.
	 */
	public boolean isPkceEnabled() {
		return pkceMethod != 0;
	}
	
	public void setPkceEnabled(boolean enabled) {
		// Enabling always selects method 2, the hashed S256 challenge. Disabling sets 0, which
		// stops both the challenge and the code_verifier.
		pkceMethod = enabled ? 2 : 0;
	}

	/**
	 * Starts the embedded server when no redirect URI is set, or always when ignoreExisting is
	 * true, and derives the redirect URI from scheme, host and port. It then builds or reuses the
	 * URL, lets the listener rewrite URL and command, launches the browser, and pumps events until
	 * handleRedirect ends the wait, an interrupt cancels, or the timeout passes.
	 */
	private void launchBrowserAndWait(boolean noError, boolean ignoreExisting) {
		if (!isAllowLaunchBrowser()) {
			throw new AsnException(816, "AllowLaunchBrowser is false, launch browser failed.");
		}

		if (isEmpty(redirectUri) || ignoreExisting) {
			if (!webServer.isRunning()) {
				startWebServer();
			}
			if (isEmpty(redirectUri)) {
				redirectUri = (isWebServerSecure() ? "https" : "http") + "://" + webServerHost + ":" + webServer.getPort();
			}
		}
		
		if (authorizationUrlPending) {
			authorizationUrl = buildAuthorizationUrl();
		}
		authorizationUrlPending = true;
		String[] localCmd = new String[1];
		localCmd[0] = getBrowserCommand();


	    // Flow 3 blanks the command so no browser is started. The listener below can still supply
	    // one.
	    if (flowType == 3) {
		    localCmd[0] = "";
	    }

		// Single-element arrays act as in/out arguments, so notifyLaunchCommand can replace both
		// the URL and the command before they are used.
		String[] urlOut = {authorizationUrl};
		notifyLaunchCommand(urlOut, localCmd);
		authorizationUrl = urlOut[0];
		
		if(!isEmpty(localCmd[0])) 
		{
			log("Launching a browser with the authorization URL: " + authorizationUrl);
			runCommand(localCmd[0], authorizationUrl);
		}
		

		// Wait for the redirect back to the embedded web server
		if (webServer.isRunning()) {
			webServer.setWaiting(true);
			if (browserResponseTimeout > 0) {
				// The timeout is given in seconds and converted with msPerSecond to an absolute
				// deadline in milliseconds.
				browserTimeoutDeadline = System.currentTimeMillis() + (browserResponseTimeout * msPerSecond);
			}
			while (webServer.isWaiting() == true && !cancelled) {
				doEvents();
				webServer.doEvents();
				if (cancelled) {
					webServer.setWaiting(false);
				}
				// A timeout stops the server even when reUseWebServer is true, then throws error
				// 201.
				if (browserResponseTimeout > 0 && System.currentTimeMillis() > browserTimeoutDeadline) {
					webServer.setWaiting(false);
					stopWebServer();
					throw new AsnException(201, "Timeout.");
				}
			}
			if (!reUseWebServer) {
				stopWebServer();
			}

		} else if (!noError) {
			throw new AsnException(809, "The AuthorizationCode property must be set before calling this method.");
		}
	}
	
	/**
	 * The authorization-code path. A held token ends it at once, a held code skips the browser,
	 * and otherwise the browser is launched and the code from the redirect is redeemed.
	 */
	private void ensureAuthorized() throws AsnException {
		if (!isEmpty(accessToken)) {
			return;
		}
		

		if (isEmpty(authorizationCode)) {
			launchBrowserAndWait(false, false);
		}
		requestToken(false);
	}
	
	/**
	 * Flow 1 never launches a browser. Without a code it builds the URL for the caller to open and
	 * throws 809. The caller must then set AuthorizationCode and call again to redeem it.
	 */
	private void authorizeWithDevice() {
		if (!isEmpty(accessToken)) {
			return;
		}
		if (isEmpty(authorizationCode)) {
			if (authorizationUrlPending) {
				authorizationUrl = buildAuthorizationUrl();
			}
			authorizationUrlPending = true;
			throw new AsnException(809, "The AuthorizationCode property must be set before calling this method.");
		}
		requestToken(false);
	}
	
	
	/**
	 * A new assertion, with a fresh iat and exp, is built every time no token is held.
	 */
	private void authorizeWithJwt() {
		if (!isEmpty(accessToken)) {
			return;
		}
		clientAssertion = buildJwtAssertion();
		requestToken(false);
	}
	
	
	/**
	 * Builds header and payload as compact JSON, base64url-encodes each, and signs
	 * "header.payload" with the certificate's private key. Empty string claims are left out by
	 * appendJsonField. Worked example: iat 1000 with jwtValidity 3600 gives exp 4600.
	 */
	private String buildJwtAssertion() throws AsnException {
		
		String issuer = jwtIssuer;
		String sub = jwtSubject;
		// For serviceProvider 1, an unset issuer or subject falls back to the client id.
		if (serviceProvider == 1) {
			if (StringUtil.isNullOrEmpty(issuer)) {
				issuer = clientId;
			}
			if (StringUtil.isNullOrEmpty(sub)) {
				sub = clientId;
			}
		}
		
		String header = "";
		StringBuffer sb = new StringBuffer();
		appendJsonOpen(sb);
		appendJsonField("typ", "JWT", sb);
		appendJsonField("alg", signatureAlgorithm, sb);

		if (serviceProvider == 1) {
			// SHA-1 thumbprint of the signing certificate
			Certificate jwtCert = new Certificate(certStoreType, certStore, certStorePassword, certSubject);
			// The x5t value is standard base64 of the SHA-1 hash of the encoded certificate, not
			// base64url.
			String base64 = StringUtil.encodeBase64(StringUtil.sha1(jwtCert.getEncoded()));
			appendJsonField("x5t", base64, sb);
		}

		appendJsonClose(sb);
		header = sb.toString();


		String payload = "";
		long epochSeconds = DateFormatter.now().getTimeInMillis() / 1000;
		sb = new StringBuffer();
		appendJsonOpen(sb);
		appendJsonField("iss", issuer, sb);
		appendJsonField("scope", scope, sb);
		appendJsonField("aud", jwtAudience, sb);
		appendJsonField("iat", epochSeconds, sb);
		appendJsonField("exp", epochSeconds + jwtValidity, sb);
		appendJsonField("sub", sub, sb);
		appendJsonClose(sb);
		payload = sb.toString();
		
		// Each part is encoded separately and joined with a dot. The signature covers exactly this
		// joined string.
		header = StringUtil.encode(StringUtil.ENCODING_BASE64URL, header);
		payload = StringUtil.encode(StringUtil.ENCODING_BASE64URL, payload);

		String toSign = header + "." + payload;
		
		StringBuilder jwt = new StringBuilder();
		jwt.append(toSign);
		
		// The check runs after the header has been built. RS256 in any letter case is the only
		// algorithm accepted, and any other ends with error 814.
		if (isEmpty(signatureAlgorithm) || !StringUtil.equalsIgnoreCase(signatureAlgorithm, "RS256")) {
			throw new AsnException(814, "Invalid JWT signature algorithm.");
		}
		byte[] signature = signJwt(toSign, certStoreType, certStore, certStorePassword, certSubject);
		byte[] signatureEncoded = StringUtil.encodeBytes(StringUtil.ENCODING_BASE64URL, signature);	
		jwt.append(".");
		jwt.append(StringUtil.fromBytes(signatureEncoded));
		return jwt.toString();
	}


	/**
	 * Used for grant type 1, whose token arrives in the URL fragment. It behaves like
	 * launchBrowserAndWait(true, false), except that it returns at once when a token is already
	 * held.
	 */
	private void launchBrowserForAuth() {
		if (!isEmpty(accessToken)) {
			return;
		}
		if (!isAllowLaunchBrowser()) {
			throw new AsnException(816, "AllowLaunchBrowser is false, launch browser failed.");
		}

		if (isEmpty(redirectUri)) {
			if (!webServer.isRunning()) {
				startWebServer();
			}
			redirectUri = (isWebServerSecure() ? "https" : "http") + "://" + webServerHost + ":" + webServer.getPort();
		}
		
		if (authorizationUrlPending) {
			authorizationUrl = buildAuthorizationUrl();
		}
		authorizationUrlPending = true;
		String[] localCmd = new String[1];
		localCmd[0] = getBrowserCommand();


	    if (flowType == 3) {
		    localCmd[0] = "";
	    }

		String[] urlOut = {authorizationUrl};
		notifyLaunchCommand(urlOut, localCmd);
		authorizationUrl = urlOut[0];
		
		if(!isEmpty(localCmd[0])) 
		{
			log("Launching a browser with the authorization URL: " + authorizationUrl);
			runCommand(localCmd[0], authorizationUrl);
		}
		

		// Wait for the redirect back to the embedded web server
		if (webServer.isRunning()) {
			webServer.setWaiting(true);
			if (browserResponseTimeout > 0) {
				browserTimeoutDeadline = System.currentTimeMillis() + (browserResponseTimeout * msPerSecond);
			}
			while (webServer.isWaiting() == true && !cancelled) {
				doEvents();
				webServer.doEvents();
				if (cancelled) {
					webServer.setWaiting(false);
				}
				if (browserResponseTimeout > 0 && System.currentTimeMillis() > browserTimeoutDeadline) {
					webServer.setWaiting(false);
					stopWebServer();
					throw new AsnException(201, "Timeout.");
				}
			}
			if (!reUseWebServer) {
				stopWebServer();
			}

		}
	}

	
	/**
	 * With a username set, both client_id and username are sent, and the HTTP credentials are
	 * username and secret. Without one, the client id stands in as username. The password field
	 * always carries clientSecret, and the HTTP credentials are cleared in finally so later
	 * requests do not carry them.
	 */
	private void passwordGrant() {

		TextBuffer content = new TextBuffer();
		content.append("grant_type=password");
		if (username.length() > 0) {
			content.append("&client_id=");
			content.appendUrlEncoded(clientId);
			content.append("&username=");
			content.appendUrlEncoded(username);
		} else {
			content.append("&username=");
			content.appendUrlEncoded(clientId);
		}

		content.append("&password=");
		content.appendUrlEncoded(clientSecret);
		
		if (scope.length() > 0) {
			content.append("&scope=");
			content.appendUrlEncoded(scope);
		}

		for (int i = 0; i < formVarNames.size(); i++) {
			content.append("&");
			content.append(formVarNames.get(i));
			content.append("=");
			content.appendUrlEncoded(formVarValues.get(i));
		}
		
		try {
			setUser(username.length() > 0 ? username : clientId);
			setPassword(clientSecret);
			postTokenRequest(tokenUrl, content.getText(), true);	
		} finally {
			setUser("");
			setPassword("");
		}			

	}
	
	/**
	 * Sends a client_credentials grant. The id and secret go either in the body or into the
	 * inherited HTTP credentials, and the credentials are cleared in finally either way.
	 */
	private void clientCredentialsGrant() {

		TextBuffer content = new TextBuffer();
		content.append("grant_type=client_credentials");

		if (scope.length() > 0) {
			content.append("&scope=");
			content.appendUrlEncoded(scope);
		}

		for (int i = 0; i < formVarNames.size(); i++) {
			content.append("&");
			content.append(formVarNames.get(i));
			content.append("=");
			content.appendUrlEncoded(formVarValues.get(i));
		}
		
		try {
			if (includeClientCredsInBody) {
				content.append("&client_id=");
				content.appendUrlEncoded(clientId);
				content.append("&client_secret=");
				content.appendUrlEncoded(clientSecret);
			} else {
				this.setUser(clientId);
				this.setPassword(clientSecret);
			}
			postTokenRequest(tokenUrl, content.getText(), true);	
		} finally {
			setUser("");
			setPassword("");
		}
		
	}
	
	/**
	 * Builds the admin-consent URL and sets pending to false so launchBrowserAndWait uses that URL
	 * instead of building another. ignoreExisting forces the local server to start. The pending
	 * flag is restored afterwards, and the tenant must have come back through handleRedirect.
	 */
	private void adminConsentGrant() {
		authorizationUrl = buildAuthorizationUrl();
		boolean pending = authorizationUrlPending;
		try {
			authorizationUrlPending = false;
			launchBrowserAndWait(false, true);
		} finally {
			authorizationUrlPending = pending;
		}

		if (tenant.length() == 0) {
			throw new AsnException(812, "Failed to get tenant");
		}
	
	}

	/**
	 * Any failure, whether opening the certificate, getting its private key or signing, becomes
	 * error 815 with the cause's description.
	 */
	private static byte[] signJwt(String toSign, int certStoreType, String certStore, String certStorePassword, String certSubject) {
		Certificate selectedCert = null;
		byte[] jwtSigData = null;
		try {
			selectedCert = new Certificate(certStoreType, certStore, certStorePassword, certSubject);
			byte[] jwtSignData = StringUtil.toBytes(toSign);
			jwtSigData = CryptoUtil.sign(FileUtil.getPrivateKey(selectedCert), jwtSignData, "sha256");
		} catch (Exception ex) {
			throw new AsnException(ex, 815, "The JWT signature operation failed: " + AsnException.describe(ex));
		}
		return jwtSigData;
	}

	/**
	 * Skips null and empty strings. Strings are quoted and escaped, while numbers are written
	 * bare. Every field ends with a comma that appendJsonClose removes, for example ("iat", 1000L)
	 * gives "iat":1000, in the buffer.
	 */
	private static void appendJsonField(String key, Object val, StringBuffer sb) {
		if (val == null || val instanceof String && "".equals(val)) {
			return;
		}
		sb.append("\"").append(key).append("\":");
		if (val instanceof String) {
			sb.append("\"");
		}
		sb.append(escapeJson(val == null ? "" : val.toString()));
		if (val instanceof String) {
			sb.append("\"");
		}
		sb.append(",");
	}
	private static void appendJsonOpen(StringBuffer sb) {
		sb.append("{");
	}
	private static void appendJsonClose(StringBuffer sb) {
		// Drops one trailing comma, so {"a":"b", closes as {"a":"b"} and a bare { closes as {}.
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) ==  ',') {
			sb.setLength(sb.length() - 1);
		}
		sb.append("}");
	}
	/**
	 * Escapes quote, backslash, forward slash, newline, return, tab, backspace and form feed, and
	 * copies other characters unchanged. For example, a/b becomes a\/b.
	 */
	private static String escapeJson(String from) {
		String to = "";
		for (int i = 0; i < from.length(); i++) {
        	char ch = from.charAt(i);
			if (ch == '\"') {
				to += "\\\"";
			} else if (ch == '\n') {
				to += "\\n";
			} else if (ch == '\r') {
				to += "\\r";
			} else if (ch == '\t') {
				to += "\\t";
			} else if (ch == '\b') {
				to += "\\b";
			} else if (ch == '\f') {
				to += "\\f";
			} else if (ch == '/') {
				to += "\\/";
			} else if (ch == '\\') {
				to += "\\\\";
			} else {
				to += ch;
			}
		}
		return to;
	}
	
	/**
	 * Returns an empty string both for a missing path and for any failure while moving the cursor,
	 * so callers cannot tell the two apart.
	 */
	private static String getJsonString(TreeParser jp, String xpath) {
		String r = "";
		try {
			if (!jp.hasXPath(xpath)) {
				return r;
			}
			jp.setXPath(xpath);
			r = jp.getXText();
		} catch (Exception ex) {
		}
		return r;
	}

	
	/**
	 * RS256 is reported under the name RSA-SHA256. Any other stored value is returned as it is.
	 */
	private String getSignatureAlgorithmName() {
		if (equalsIgnoreCaseNonEmpty(signatureAlgorithm, "RS256")) {
			return "RSA-SHA256";
		}
		return signatureAlgorithm;
	}

	/**
	 * RSA-SHA256 in any case is stored as RS256. Other names are stored unchanged and only
	 * rejected when an assertion is signed.
	 */
	private void setSignatureAlgorithm(String passedSignatureAlgo) {
		if (equalsIgnoreCaseNonEmpty(passedSignatureAlgo, "RSA-SHA256")) {
			signatureAlgorithm = "RS256";
		} else {
			signatureAlgorithm = passedSignatureAlgo;	
		}
	}
	
	/**
	 * Flow 2 runs in two calls. With no device code, buildAuthorizationUrl requests one, stores it
	 * in authorizationCode, and returns the verification URL into authorizationUrl, then 809 is
	 * thrown so the caller can show it and user_code. The next call polls.
	 */
	private void waitForDeviceUserCode() {
		if (!isEmpty(accessToken)) {
			return;
		}
		if (isEmpty(authorizationCode)) {
			authorizationUrl = buildAuthorizationUrl();
			throw new AsnException(809, "DeviceUserCode must be set before calling this method.");
		}
		pollDeviceToken();
	}
	
	/**
	 * Keeps a single form variable named exactly resource. It overwrites the value when present,
	 * else appends a new pair to both lists.
	 */
	private void setResource(String resource) {
		int i = formVarNames.indexOf("resource");
		if (i > -1) {
			formVarValues.set(i, resource);
		} else {
			formVarNames.add("resource");
			formVarValues.add(resource);
		}
	}
	
	
	
	private String getResource() {
		int i = formVarNames.indexOf("resource");
		if (i > -1) {
			return formVarValues.get(i);
		}
		return "";
	}
	

	
	/**
	 * 32 random bytes encode to 44 base64 characters ending in one "=". Cutting at "=" leaves 43,
	 * and replacing + and / yields a base64url verifier. Method 1 returns it as the challenge, and
	 * method 2 hashes its ASCII bytes with SHA-256 and encodes them the same way. Each call makes
	 * a new verifier.
	 */
	private String buildCodeChallenge() {

		pkceVerifier = StringUtil.encodeBase64(CryptoUtil.randomBytes(32));
		pkceVerifier = StringUtil.split(pkceVerifier, "=")[0];
		pkceVerifier = pkceVerifier.replace("+", "-");
		pkceVerifier = pkceVerifier.replace("/", "_");
		if (pkceMethod == 1) {
			return pkceVerifier;
		} else if (pkceMethod == 2) {
			String challenge = "";
			try {
				challenge = StringUtil.encodeBase64(CryptoUtil.hash("SHA256", StringUtil.asciiBytes(pkceVerifier)));
				challenge = StringUtil.split(challenge, "=")[0];
				challenge = challenge.replace("+", "-");
				challenge = challenge.replace("/", "_");
			} catch (Exception ex) {
				// A hashing failure yields an empty challenge, which addParam then leaves out of
				// the URL.
				challenge = "";
			}
			return challenge;
		}
		return "";
	}
	
	
	/**
	 * A held refresh token takes priority over every flow. Otherwise flowType and grantType choose
	 * the path. The result is checked for a token and for the Bearer type, and returned as "Bearer
	 * " plus the token.
	 */
	public String fetchAuthorizationHeader() {

		cancelled = false;
		
		if (isEmpty(refreshToken)) {


			switch (flowType) {
				case 0:
				case 3:
					switch (grantType) {
						case 4:		// exits here
							adminConsentGrant();
							// Admin consent produces no token, so it returns an empty string and
							// skips the token checks below.
							return "";

						case 3:
							clientCredentialsGrant();
							break;

						case 2:
							passwordGrant();
							break;

						case 1:
							launchBrowserForAuth();
							break;

						default:
							ensureAuthorized();
							break;
					}

					break;

				case 4:
					authorizeWithJwt();
					break;

				case 1:
					authorizeWithDevice();
					break;

				case 2:
					waitForDeviceUserCode();
					break;

			}
			
		} else {
			requestToken(true);
		}
		
		// tokenRequired is true after resetState, so any path that ends without a token fails with
		// 801.
		if (isTokenRequired() && isEmpty(accessToken)) {
			throw new AsnException(801, "The server did not return an access token.");
		}

		// The type comes from the last token_type field, and MAC ends in error 806 even when a
		// token was received.
		if(tokenTypeIndex != 0) {
			throw new AsnException(806, "Unsupported token type. Only the Bearer token type is allowed.");
		}
		
		return "Bearer " + (encodeBearerToken ? StringUtil.encode(StringUtil.ENCODING_URL, accessToken) : accessToken);
	}
	
	
	/**
	 * Requires a client id. Grant type 4 uses a fixed admin-consent base URL. Flow 2 requests a
	 * device code and returns the verification address. Otherwise the URL parameters are appended
	 * to authServerUrl. Every branch adds its parameters to the shared list through addParam.
	 */
	public String buildAuthorizationUrl() {

		if (isEmpty(clientId)) { //Make sure there is a client id
			throw new AsnException(803, "The ClientId property must be set before calling this method.");
		}
		TextBuffer url = new TextBuffer();
		
		if (grantType == 4) {
			url.setText("https://login.microsoftonline.com/common/adminconsent?");
			addParam("client_id", clientId);
			addParam("redirect_uri", redirectUri);			
			addParam("state", state);			
			// client_id is always in the list at this point, so at least one trailing & exists for
			// the next step to remove.
			for (int i = 0; i < parameters.size(); i++) {
				FormParam pa = parameters.get(i);
				if (pa.isUrlParam()) {
					url.appendUrlEncoded(pa.getName());
					url.append('=');
					url.appendUrlEncoded(pa.getValue());
					url.append('&');
				} 
			}
			url.setLength(url.length() - 1); // drop the trailing separator			
			
			return url.getText();

		}

		if (isEmpty(authServerUrl)) { 
			throw new AsnException(802, "The ServerAuthURL property must be set before calling this method.");
		}

		
		if (flowType == 2) {
			requestDeviceCode();
			// verification_url is preferred when present, and verification_uri is the fallback.
			if (StringUtil.isNullOrEmpty(getParamValue("verification_url"))) {
				return getParamValue("verification_uri");
			} else {
				return getParamValue("verification_url");
			}
		} else {
			
			url.setText(authServerUrl);


			url.append(authServerUrl.indexOf("?") < 0 ? '?' : '&');
			addParam("client_id", clientId);
			if (StringUtil.isNullOrEmpty(responseType)) {
				// response_type defaults to token only for grant type 1 under flows 0 and 3, and
				// to code everywhere else.
				addParam("response_type", matchesFlow(1) ? "token" : "code");
			} else { 
				addParam("response_type", responseType);
			}

			addParam("redirect_uri", redirectUri);			
			addParam("scope", scope);			
			addParam("state", state);			
			// The challenge is added only for grant type 0. Method 2 also sends S256, and method 1
			// sends no method parameter.
			if (grantType == 0 && pkceMethod != 0) {
				addParam("code_challenge", buildCodeChallenge());
				if (pkceMethod == 2) {
					addParam("code_challenge_method", "S256");
				}
			}
			
			for (int i = 0; i < parameters.size(); i++) {
				FormParam pa = parameters.get(i);
				if (pa.isUrlParam()) {
					url.appendUrlEncoded(pa.getName());
					url.append('=');
					url.appendUrlEncoded(pa.getValue());
					url.append('&');
				} 
			}
			url.setLength(url.length() - 1); // drop the trailing separator
			
			return url.getText();
		}
	}



	public boolean isUsingDefaultServer() {
		return usingDefaultServer;
	}

	public boolean isAllowLaunchBrowser() {
		return allowLaunchBrowser;
	}
	
	public void setAllowLaunchBrowser(boolean allowLaunchBrowser) {
		this.allowLaunchBrowser = allowLaunchBrowser;
	}
	
	/**
	 * The whole call holds syncLock. It loads the cached entry for the current settings, lets
	 * onTokenCacheRead adjust it, and returns a cached token still within 90% of its lifetime.
	 * Otherwise it refreshes or runs a full flow, stores the result, and stops the local server if
	 * it was started here.
	 */
	public String getOAuthToken(boolean needAuth) {
		synchronized (syncLock) {
	        String[] token = {""};
	        String[] refreshToken = {""};
	        long[] tokenTimestamp = {0};
	        long[] tokenExpiresIn = {0};
	        
	        loadCachedToken(token, refreshToken, tokenTimestamp, tokenExpiresIn);

	        onTokenCacheRead(getGrantType(), getClientId(), getClientSecret(), getAuthServerUrl(), getTokenUrl(), 
	        		getScope(), token, refreshToken, tokenTimestamp, tokenExpiresIn);
	        
	        // Reuse the cached token while it is within 90% of its lifetime
	        if (token[0].length() > 0 && System.currentTimeMillis() < tokenTimestamp[0] + tokenExpiresIn[0] * 1000L * 0.9) {
	        	return token[0];
	        }
	        else if(needAuth) {
	        	if(isUsingDefaultServer()) {
	        		setRedirectUri("https://oauth.vendor.example/oauth");
	        		startWebServer(); 
	        		setState(StringUtil.encodeBase64(StringUtil.toBytes("http://localhost:" + getWebServerPort())));        		
	        	}
	        	else {
		            if(!getRedirectUri().equals("")) {
		            	startWebServer(); 
		            	setState(StringUtil.encodeBase64(StringUtil.toBytes("http://localhost:" + getWebServerPort())));
		            }
	        	}
	        }
	        // Reached only without a fresh token. A cached refresh token is then handed over so
	        // fetchAuthorizationHeader takes its refresh branch.
	        if (refreshToken[0].length() > 0 && (token[0].length() == 0 || System.currentTimeMillis() >= tokenTimestamp[0] + tokenExpiresIn[0] * 1000L * 0.9)) {
	            log("Refreshing OAuth token.");
	            // Fetch a new token using the cached refresh token
	            setRefreshToken(refreshToken[0]);
	        } else {
	            log("Getting OAuth token.");
	            
	        }
	        try {
	        	token[0] = fetchAuthorizationHeader();
	        } catch (RuntimeException e) {
	        	// A server started for this call is stopped before the error propagates.
	        	if (needAuth && webServer.isRunning()) {
	        		stopWebServer();
	        	}
	        	throw e;
	        }

	        // The cache holds the token without the scheme prefix. It is still URL-encoded when
	        // encodeBearerToken is true.
	        if (token[0].startsWith("Bearer ")) {
		         token[0] = token[0].substring("Bearer ".length());
		    }
	        
	        tokenTimestamp[0] = System.currentTimeMillis();
	        // The lifetime is the last expires_in seen, or whatever expiresIn held before when the
	        // reply omitted it.
	        tokenExpiresIn[0] = getTimeLimit();
	        log(TextBuffer.format("OAuth token obtained. (timestamp=%lld, expire=%lld)", tokenTimestamp[0], tokenExpiresIn[0]));

	        // local true also writes the entry to cacheFile when one is configured.
	        storeToken(getCacheKey(), token[0], getRefreshToken(), tokenTimestamp[0], tokenExpiresIn[0], true);
	        
	        onTokenCacheWrite(getGrantType(), getClientId(), getClientSecret(), getAuthServerUrl(), getTokenUrl(), 
	        		getScope(), token[0], getRefreshToken(), tokenTimestamp[0], tokenExpiresIn[0]);
	        
	        if(needAuth) {
	        	if (webServer.isRunning()) {
	        		stopWebServer();
	        	}	
	        }
	        
			return token[0];
	    }
	}
	
	/**
	 * An existing entry is removed first. Its four values are removed from the highest index down,
	 * so earlier positions do not shift, for example values 7, 6, 5, 4 for key index 1. The new
	 * entry is then appended at the end of both lists.
	 */
	private void storeToken(String cacheKey, String token, String refreshToken, long tokenTimestamp, long tokenExpiresIn, boolean local) {
		int index = cacheKeys.indexOf(cacheKey);
		if(index >= 0) { 
			//Blow away the existing items if they are there
			cacheKeys.remove(index);
			cacheValues.remove(index*4+3);
			cacheValues.remove(index*4+2);
			cacheValues.remove(index*4+1);
			cacheValues.remove(index*4+0);
		}
		cacheKeys.add(cacheKey);
		cacheValues.add(token);
		cacheValues.add(refreshToken);
		cacheValues.add(tokenTimestamp + "");
		cacheValues.add(tokenExpiresIn + "");	
		
        // readCacheFile stores with local false, so loading a file never writes it back.
        if (local) {
        	writeCacheFile(cacheKey);
        }
	}

	/**
	 * Only the entry for cacheKey is written. The text is the six key lines followed by four
	 * OauthToken* lines, so the file always describes a single entry.
	 */
	private void writeCacheFile(String cacheKey) { 
		
		if(cacheFile.length() == 0) {
			return;
		}


        // Write the token and refresh token to file
        boolean locked = false;
        log("Writing OAuth token information to file '" + cacheFile + "'.");
        try {
        	
	        int index = cacheKeys.indexOf(cacheKey);
	        String cacheValuesString = cacheKey 
	        			+ ("OauthToken" + "=" + cacheValues.get(index*4+0) + "\r\n")
	        			+ ("OauthRefreshToken" + "=" + cacheValues.get(index*4+1) + "\r\n")
	        			+ ("OauthTokenTimestamp" + "=" + cacheValues.get(index*4+2) + "\r\n")
	                    + ("OauthTokenExpiresIn" + "=" + cacheValues.get(index*4+3));
	        
	        // The write happens inside the lock. If it throws, finally still removes the lock
	        // file.
	        lockFile(cacheFile);
	        locked = true;
	        writeBytes(StringUtil.toBytes(cacheValuesString), cacheFile);
	        unlockFile(cacheFile);
	        locked = false;
        } catch (Exception ex) {
            throw new AsnException(304, "Failed to write OAuth token information to file '" + cacheFile + "'. " + AsnException.describe(ex));
        } finally {
            if(locked) {
                unlockFile(cacheFile);		
            }
        }
    }
    
    
	/**
	 * Any error is wrapped in AsnException, and the file is closed in every case.
	 */
	private static void writeBytes(byte[] b, String fileName) throws AsnException {
		RandomAccessFile raf = null;
        try {
            raf = FileAccess.open(fileName, 0L);
            raf.write(b, 0, b.length);
        } catch (Exception e) {
            throw new AsnException(e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ie) {
                }
            }
        }		
	}


	/**
	 * The lock is the lock file itself. createNewFile makes it in one step and fails when it
	 * exists. Attempts repeat for up to 2 seconds, after which the first error seen or an "already
	 * locked" message is thrown.
	 */
	private void lockFile(String path) {
		
		String lockPath = path + ".lock";

        long timeoutAt = System.currentTimeMillis() + 2000L;
        String errorMessage = null;
        while (System.currentTimeMillis() < timeoutAt) {
        	File file = new File(lockPath);
            if (!file.exists()) {
                try {

            		if (file.createNewFile()) {
            			log("Locked file '" + path + "' successfully.");
                        return;
                    } else {
                    	if (errorMessage == null) {
                    		errorMessage = "Lock file '" + path + "' failed.";
                    	}
                    }
                } catch (IOException e) {
                	if (errorMessage == null) {
                		errorMessage = AsnException.describe(e);
                	}
                }
            } else {
                // Remove a lock file older than 2 seconds
                // so that a failed lock file does not stay locked for too long
                if (file.lastModified() < System.currentTimeMillis() - 2000L) {
                    try {
                    	file.delete();		
                    } catch (Exception e) {
                    }
                }
            }
            // Events keep being pumped between attempts, so the caller's UI or event processing
            // continues while waiting.
            doEvents();
        }
        if (errorMessage == null) {
            errorMessage = "The file '" + path + "' is already locked by another process.";
        }
        throw new AsnException(0, errorMessage);
    }
    
    
    
	/**
	 * Deletes the lock file and retries for up to 2 seconds. An already missing lock file counts
	 * as unlocked.
	 */
	private void unlockFile(String path) {
		
        String lockPath = path + ".lock";
        String errMsg = null;
        long timeoutAt = System.currentTimeMillis() + 2000L;
        while (System.currentTimeMillis() < timeoutAt) {
        	File file = new File(lockPath);
            if (!file.exists()) {
                return;
            }

            try {
				if (file.delete()) {
					log("Unlocked file '" + path + "' successfully.");
					return;
				}
            } catch (Exception e) {
            	if (errMsg == null) {
            		errMsg = AsnException.describe(e);
            	}
            }
            doEvents();
        }
        if (errMsg == null) {
            errMsg = "Unlocking file '" + path + "' failed.";
        }
        throw new AsnException(0, errMsg);    	
    }


	private String getCacheKey() {

		return buildCacheText(getGrantType(), getClientId(), getClientSecret(), getAuthServerUrl(), getTokenUrl(), getScope());
	}


	/**
	 * Produces six Name=value lines, each ending in CRLF, for example OauthGrantType=0 then
	 * OauthClientID=abc. The same text is the cache key and the head of the file, and
	 * readCacheFile rebuilds keys with it so they match getCacheKey.
	 */
	private String buildCacheText(int grantType, String clientId, String clientSecret, String authServerUrl, String tokenUrl, String scope) {
		String cacheText = ("OauthGrantType=" + grantType + "\r\n") 
				+ ("OauthClientID"              + "=" + clientId + "\r\n")
				+ ("OauthClientSecret"          + "=" + clientSecret + "\r\n")
				+ ("OauthServerAuthURL"         + "=" + authServerUrl + "\r\n")
				+ ("OauthServerTokenURL"        + "=" + tokenUrl + "\r\n")
				+ ("OauthAuthorizationScope"    + "=" + scope + "\r\n");
		
        return cacheText;
	}

	/**
	 * The file is read only while the in-memory cache is empty. When no entry matches the current
	 * settings, the outputs keep the defaults the caller passed in.
	 */
	private void loadCachedToken(String[] token, String[] refreshToken, long[] tokenTimestamp, long[] tokenExpiresIn) {
		if(cacheKeys.size() == 0) {
			readCacheFile();
		}
        int index = cacheKeys.indexOf(getCacheKey());
        if(index < 0) {
        	return;
        }

		token[0] = cacheValues.get(index*4+0);
		refreshToken[0] = cacheValues.get(index*4+1);				
		tokenTimestamp[0] = Long.parseLong(cacheValues.get(index*4+2));
		tokenExpiresIn[0] = Long.parseLong(cacheValues.get(index*4+3));				

		return;
	}
	
	
    /**
     * Reads the file under its lock and parses Name=value lines. It requires the six key fields
     * except scope, plus a token or a refresh token, and stores the entry without writing it back.
     */
    private void readCacheFile(){
		
        cacheKeys.clear();
        cacheValues.clear();

        if(cacheFile.length() == 0) {
        	return;
        }       
        
		// Read the token and refresh token from file
        boolean locked = false;
        log("Reading OAuth token information from file '" + cacheFile + "'.");
        try {
            File secretFile = new File(cacheFile);
            if (!secretFile.exists() || !secretFile.isFile()) {
                log("File '" + cacheFile + "' doesn't exist.");
                return;
            }
            lockFile(cacheFile);
            locked = true;
            byte[] bytes = FileUtil.readFile(cacheFile);
            unlockFile(cacheFile);
            locked = false;

            String grantType = "";
            String clientId = "";
            String clientSecret = "";
            String authServerUrl = "";
            String tokenUrl = "";
            String scope = "";
            String token = "";
            String refreshToken = "";
            String tokenTimestamp = "";
            String tokenExpiresIn = "";

            String[] lines = StringUtil.split(StringUtil.fromBytes(bytes), "\r\n", true);

            for (int i = 0; i < lines.length; i++) {
				// A line ending in = gets a space added so that it still splits into two parts.
				// For example, OauthRefreshToken= is read with the value " ".
				if (lines[i].length() > 0 && lines[i].endsWith("=")) {
                    lines[i] = lines[i] + " ";
                }
            	String[] keyvalue = StringUtil.split(lines[i], "=", true, true);
                // Lines that do not split into exactly a name and a value, such as an empty line,
                // are logged and skipped.
                if (keyvalue.length != 2) {
                    log("Invalid OAuth cache file line '" + lines[i] + "', ignoring it.");
                    continue;
                }
				if (keyvalue[0].equals("OauthGrantType")) {
                    grantType = keyvalue[1];
                } 
                if (keyvalue[0].equals("OauthClientID")) {
                    clientId = keyvalue[1];
                } 
                if (keyvalue[0].equals("OauthClientSecret")) {
                    clientSecret = keyvalue[1];
                }
                if (keyvalue[0].equals("OauthServerAuthURL")) {
                    authServerUrl = keyvalue[1];
                } 
				if (keyvalue[0].equals("OauthServerTokenURL")) {
                    tokenUrl = keyvalue[1];
                }
				if (keyvalue[0].equals("OauthAuthorizationScope")) {
                    scope = keyvalue[1];
                } 
				if (keyvalue[0].equals("OauthToken")) {
                    token = keyvalue[1];
                }
				if (keyvalue[0].equals("OauthRefreshToken")) {
                    refreshToken = keyvalue[1];
                } 
				if (keyvalue[0].equals("OauthTokenTimestamp")) {
                    tokenTimestamp = keyvalue[1];
                } 
				if (keyvalue[0].equals("OauthTokenExpiresIn")) {
                    tokenExpiresIn = keyvalue[1];
                }
    
            }
            if (grantType.length() == 0) {
                throw new Exception("'OauthGrantType' is missing.");
            }
            if (clientId.length() == 0) {
                throw new Exception("'OauthClientID' is missing.");
            }
            if (clientSecret.length() == 0) {
                throw new Exception("'OauthClientSecret' is missing.");
            }
            if (authServerUrl.length() == 0) {
                throw new Exception("'OauthServerAuthURL' is missing.");
            }
            if (tokenUrl.length() == 0) {
                throw new Exception("'OauthServerTokenURL' is missing.");
            }
            if (tokenTimestamp.length() == 0) {
                throw new Exception("'OauthTokenTimestamp' is missing.");
            }
            if (tokenExpiresIn.length() == 0) {
                throw new Exception("'OauthTokenExpiresIn' is missing.");
            }
            if (token.length() == 0 && refreshToken.length() == 0) {
                throw new Exception("'OauthToken' and'OauthRefreshToken' is missing.");
            }
            // The key is rebuilt from the file's own values, so the entry is found by
            // loadCachedToken only when all six match the current settings exactly.
            storeToken(buildCacheText(Integer.parseInt(grantType), clientId, clientSecret, authServerUrl, tokenUrl, scope), 
            		token, refreshToken, Long.parseLong(tokenTimestamp), Long.parseLong(tokenExpiresIn), false);
            log("Loaded OAuth cache file '" + cacheFile + "' successfully.");
        } catch (Exception ex) {
        	// Failures are reported through fireError instead of being thrown. The cache stays
        	// empty, and getOAuthToken goes on to fetch a new token.
        	this.fireError(305, "Failed to read OAuth token information from file '" + cacheFile + "'. " + AsnException.describe(ex));
        } finally {
            if (locked) {
                unlockFile(cacheFile);
            }
        }      
    }

	/**
	 * An empty hook. An override can change the cached values through the one-element arrays
	 * before getOAuthToken checks them.
	 */
	public void onTokenCacheRead(int grantType, String clientId, String clientSecret, String authServerUrl, String tokenUrl,
			String scope, String[] token, String[] refreshToken, long[] tokenTimestamp, long[] tokenExpiresIn) {
	}
	/**
	 * An empty hook called after each new token has been cached, with the same settings that form
	 * the cache key.
	 */
	public void onTokenCacheWrite(int grantType, String clientId, String clientSecret, String authServerUrl, String tokenUrl,
			String scope, String token, String refreshToken, long tokenTimestamp, long tokenExpiresIn) {
	}
	/**
	 * Starts on webServerHost with the port currently set on the server.
	 */
	public void startWebServer() {
		webServer.start(webServerHost, getWebServerPort());
	}
	public void stopWebServer() {
		webServer.stop();
	}

	/**
	 * Besides resetState, restores the default user agent and runs the inherited action 4.
	 */
	@Override
	public void reset() {
		resetState();
		setUserAgent(defaultUserAgent);
		super.doAction(4);
	}
	
	@Override
	public void interrupt() throws AsnException {                                                                                             
		// Setting cancelled first ends the browser wait and device polling loops on their next
		// check.
		cancelled = true;
		super.interrupt();
	}

	/**
	 * Sends a GET to tokenInfoUrl with the raw token as access_token and collects every top-level
	 * reply field, lowercased and in order. A failed request with a JSON body throws with the same
	 * code and the reply's error field as message. A successful request is not checked for an
	 * error field.
	 */
	public void validateToken() {
		tokenInfoFieldValues.clear();
		tokenInfoFieldNames.clear();
		String content;
		AsnException firstException = null;
		try { 
			setUserAgent(defaultUserAgent);
			setUrl(tokenInfoUrl + "?access_token=" + getAccessToken2());
			doAction(1);
		} catch (AsnException ax) {
			firstException = ax;
		}
		content = HttpClient.toText(getResponseBody());
		if (firstException != null && isEmpty(content)) {
			throw firstException;
		}
		
		String errCode = "";
		content = content.trim();
		// Anything that is not JSON is rejected with 811, even after a successful request.
		if (content.startsWith("{")) {

			jsonParser.reset();
			jsonParser.setValidate(true);
			jsonParser.setBuildDom(true);
			jsonParser.parse(content);
			jsonParser.setXPath("/");

			TreeNode node = jsonParser.currentNode.getFirstChild();
			while (node != null) {
				String name = node.getName().toLowerCase();
				String value = node.getText();
				if (name.equals("error")) {
					errCode = value;
				}
				tokenInfoFieldNames.add(name);
				tokenInfoFieldValues.add(value);
				
				node = node.getNextSibling();
			}

			if (firstException != null) {
				throw new AsnException(firstException.getCode(), errCode);
			}
		} else {
			throw new AsnException(811, "Unexpected response: " + content);
		}
	}

	
	@Override
	protected String config(ConfigProperty cfgProp) throws AsnException {
		if (cfgProp.isNamed("AuthorizationURL")) {
			if (cfgProp.isGet()) {
				return authorizationUrl;
			} else {
				authorizationUrl = cfgProp.getValue();
				// A non-empty supplied URL stops automatic rebuilding, and setting an empty one
				// turns it back on.
				authorizationUrlPending = isEmpty(authorizationUrl);
			}
		} else if (cfgProp.isNamed("WebServerHost")) {
			if (cfgProp.isGet()) {
				return webServerHost;
			} else {
				webServerHost = cfgProp.getValue();
			}

		} else if (cfgProp.isNamed("ReUseWebServer")) {
			if (cfgProp.isGet()) {
				return reUseWebServer + "";
			} else {
				reUseWebServer = cfgProp.getBoolean();
			}

		} else if (cfgProp.isNamed("AuthorizationTokenType")) {
			if (cfgProp.isGet()) {
				return getTokenType();
			} else {
				setTokenType(cfgProp.getValue());
			}

		} else if (cfgProp.isNamed("WebServerResponse")) {
			if (cfgProp.isGet()) {
				return getSuccessResponse();
			} else {
				setSuccessResponse(cfgProp.getValue());
			}
			
		} else if (cfgProp.isNamed("WebServerFailedResponse")) {
			if (cfgProp.isGet()) {
				return getFailureResponse();
			} else {
				setFailureResponse(cfgProp.getValue());
			}

		} else if (cfgProp.isNamed("PollingInterval")) {
			if (cfgProp.isGet()) {
				return pollingInterval + "";
			} else {
				pollingInterval = cfgProp.getInt();
			}

		} else if (cfgProp.isNamed("BrowserResponseTimeout")) {
			if (cfgProp.isGet()) {
				return browserResponseTimeout + "";
			} else {
				browserResponseTimeout = cfgProp.getInt();
			}
			
		} else if (cfgProp.isNamed("DeviceUserCode") && cfgProp.isGet()) {
			return getParamValue("user_code");

			
		} else if (cfgProp.isNamed("TokenInfoURL")) {
			if (cfgProp.isGet()) {
				return tokenInfoUrl + "";
			} else {
				tokenInfoUrl = cfgProp.getRawValue();
			}

		} else if (cfgProp.isNamed("ValidateToken")) {
			// Runs the token-info request on both get and set, and returns an empty string.
			validateToken();
			
		} else if (cfgProp.isNamed("TokenInfoFieldCount")) {
			if (cfgProp.isGet()) {
				return tokenInfoFieldNames.size() + "";
			}
			
		} else if (cfgProp.isNamed("TokenInfoFieldName")) {
			if (cfgProp.isGet()) {
				return tokenInfoFieldNames.get(cfgProp.getIndex()) + "";
			}

		} else if (cfgProp.isNamed("TokenInfoFieldValue")) {
			if (cfgProp.isGet()) {
				return tokenInfoFieldValues.get(cfgProp.getIndex()) + "";
			}
			
		} else if (cfgProp.isNamed("JWTCertStoreType")) {
			if (cfgProp.isGet()) {
				return certStoreType + "";
			} else {
				certStoreType = cfgProp.getInt();
			}

		} else if (cfgProp.isNamed("JWTCertStore")) {
			if (cfgProp.isGet()) {
				return certStore;
			} else {
				certStore = cfgProp.getValue();
			}

		} else if (cfgProp.isNamed("JWTCertStorePassword")) {
			if (cfgProp.isGet()) {
				return certStorePassword;
			} else {
				certStorePassword = cfgProp.getValue();
			}
			
		} else if (cfgProp.isNamed("JWTCertSubject")) {
			if (cfgProp.isGet()) {
				return certSubject;
			} else {
				certSubject = cfgProp.getValue();
			}
			
		} else if (cfgProp.isNamed("JWTIssuer")) {
			if (cfgProp.isGet()) {
				return jwtIssuer;
			} else {
				jwtIssuer = cfgProp.getValue();
			}

		} else if (cfgProp.isNamed("JWTAudience")) {
			if (cfgProp.isGet()) {
				return jwtAudience;
			} else {
				jwtAudience = cfgProp.getValue();
			}
			
		} else if (cfgProp.isNamed("JWTSubject")) {
			if (cfgProp.isGet()) {
				return jwtSubject;
			} else {
				jwtSubject = cfgProp.getValue();
			}

		} else if (cfgProp.isNamed("JWTSignatureAlgorithm")) {
			if (cfgProp.isGet()) {
				return getSignatureAlgorithmName();
			} else {
				setSignatureAlgorithm(cfgProp.getValue());
			}
			
		} else if (cfgProp.isNamed("JWTValidityTime")) {
			if (cfgProp.isGet()) {
				return jwtValidity + "";
			} else {
				jwtValidity = cfgProp.getInt();
			}

		} else if (cfgProp.isNamed("JWTJSONKey")) {
			if (cfgProp.isGet()) {
				return getJsonKeyFile();
			} else {
				loadJsonKey(cfgProp.getValue());
			}
			
		} else if (cfgProp.isNamed("JWTServiceProvider")) {
			if (cfgProp.isGet()) {
				return serviceProvider + "";
			} else {
				serviceProvider = cfgProp.getInt();
			}
			
		} else if (cfgProp.isNamed("JWTPayload")) {
			if (cfgProp.isGet()) {
				return jwtPayload;
			}
			
		} else if (cfgProp.isNamed("JWTXPath")) {
			if (cfgProp.isGet()) {
				return xmlParser.getXPath();
			} else {
				xmlParser.setXPath(cfgProp.getValue());
			}
			
		} else if (cfgProp.isNamed("JWTXText")) {
			if (cfgProp.isGet()) {
				return xmlParser.getXText();
			}
			
		} else if (cfgProp.isNamed("JWTXChildCount")) {
			if (cfgProp.isGet()) {
				return xmlParser.getXChildCount() + "";
			}
			
		} else if (cfgProp.isNamed("JWTXChildName")) {
			if (cfgProp.isGet()) {
				int i = cfgProp.getIndex(); 
				// An index outside the current children returns an empty string instead of
				// throwing.
				if (i >= 0 && i < xmlParser.getXChildCount()) {
					return xmlParser.getXChildren().get(i).getName();
				}
			}
			
		} else if (cfgProp.isNamed("JWTXChildXText")) {
			if (cfgProp.isGet()) {
				int i = cfgProp.getIndex(); 
				if (i >= 0 && i < xmlParser.getXChildCount()) {
					return xmlParser.getXChildren().get(i).getText();
				}
			}
			
		} else if (cfgProp.isNamed("JWTXElement")) {
			if (cfgProp.isGet()) {
				return xmlParser.getXElement();
			}
			
		} else if (cfgProp.isNamed("JWTXParent")) {
			if (cfgProp.isGet()) {
				return xmlParser.getXParent();
			}
			
		} else if (cfgProp.isNamed("JWTXSubTree")) {
			if (cfgProp.isGet()) {
				return xmlParser.getXSubTree();
			}
			
		} else if (cfgProp.isNamed("FormVarCount")) {
			if (cfgProp.isGet()) {
				return formVarNames.size() + "";
			} else {
				// Resizes both lists together so they stay parallel.
				int i = cfgProp.getInt();
				formVarNames.setSize(i);
				formVarValues.setSize(i);
			}
			
		} else if (cfgProp.isNamed("FormVarValue")) {
			int i = cfgProp.getIndex(); 
			// An index past the end returns an empty string for a get and ignores a set.
			if (i >= formVarValues.size()) {
				return "";
			}
			if (cfgProp.isGet()) {
				return formVarValues.get(i);
			} else {
				formVarValues.set(i, cfgProp.getValue());
			}
			return "";

		} else if (cfgProp.isNamed("FormVarName")) {
			int i = cfgProp.getIndex(); 
			if (i >= formVarNames.size()) {
				return "";
			}
			if (cfgProp.isGet()) {
				return formVarNames.get(i);
			} else {
				formVarNames.set(i, cfgProp.getValue());
			}
			return "";
			
		} else if (cfgProp.isNamed("Office365Resource")) {
			if (cfgProp.isGet()) {
				return getResource();
			} else {
				setResource(cfgProp.getValue());
			}
			return "";
			
		} else if (cfgProp.isNamed("Office365ServiceCapability")) {
			if (cfgProp.isGet()) {
				return office365Capability;
			} else {
				office365Capability = cfgProp.getValue();
			}
			return "";

		} else if (cfgProp.isNamed("Office365ServiceAPIVersion")) {
			if (cfgProp.isGet()) {
				return office365ApiVersion;
			} else {
				office365ApiVersion = cfgProp.getValue();
			}
			return "";

		} else if (cfgProp.isNamed("Office365ServiceEndpoint")) {
			if (cfgProp.isGet()) {
				return office365Endpoint;
			}
			return "";
			
		} else if (cfgProp.isNamed("IncludeEmptyRedirectURI")) {
			if (cfgProp.isGet()) {
				return includeEmptyRedirectUri ? "True" : "False";
			} else {
				includeEmptyRedirectUri = cfgProp.getBoolean();
			}
					
		} else if (cfgProp.isNamed("AccessTokenExp") && cfgProp.isGet()) {
			return getTimeLimit() + "";
			
		} else if (cfgProp.isNamed("AuthMethod")) {
			if (cfgProp.isGet()) {
				return authMethod + "";
			} else {
				authMethod = cfgProp.getInt();
			}
			
		} else if (cfgProp.isNamed("CodeChallengeMethod") || cfgProp.isNamed("PKCEChallengeEncoding")) {
			// Both names set the same method value: 0 off, 1 plain verifier, 2 SHA-256 challenge.
			if (cfgProp.isGet()) {
				return pkceMethod + "";
			} else {
				pkceMethod = cfgProp.getInt();
			}
			
		} else if (cfgProp.isNamed("DeviceGrantType")) {
			if (cfgProp.isGet()) {
				return deviceGrantType;
			} else {
				deviceGrantType = cfgProp.getValue();
			}
		} else if (cfgProp.isNamed("CreateNoWindow")) {
			if (cfgProp.isGet()) {
				return createNoWindow + "";
			} else {
				createNoWindow = cfgProp.getBoolean();
			}
			
		} else if (cfgProp.isNamed("EncodeBearerToken")) {
			if (cfgProp.isGet()) {
				return encodeBearerToken ? "True" : "False";
			} else {
				encodeBearerToken = cfgProp.getBoolean();
			}
			
		} else if (cfgProp.isNamed("ResponseSuccessHeading")) {
			if (cfgProp.isGet()) {
				return successHeading;
			} else {
				successHeading = cfgProp.getRawValue();
				// Emptying the page makes handleRedirect rebuild it with the new heading,
				// replacing any custom WebServerResponse text.
				successHtml = ""; // force rebuild as needed
			} 

		} else if (cfgProp.isNamed("ResponseSuccessMessage")) {
			if (cfgProp.isGet()) {
				return successMessage;
			} else {
				successMessage = cfgProp.getRawValue();
				successHtml = ""; // force rebuild as needed
			} 
			
		} else if (cfgProp.isNamed("ResponseFailureHeading")) {
			if (cfgProp.isGet()) {
				return failureHeading;
			} else {
				failureHeading = cfgProp.getRawValue();
				failureHtml = ""; // force rebuild as needed
			} 
			
		} else if (cfgProp.isNamed("ResponseFailureMessage")) {
			if (cfgProp.isGet()) {
				return failureMessage;
			} else {
				failureMessage = cfgProp.getRawValue();
				failureHtml = ""; // force rebuild as needed
			} 
			
		} else if (cfgProp.isNamed("ResponseHelpURL")) {
			if (cfgProp.isGet()) {
				return helpUrl;
			} else {
				helpUrl = cfgProp.getRawValue();
				// Both pages are cleared because the links and images appear in each. They are
				// rebuilt on the next redirect.
				clearPageHtml();
			} 
		
		} else if (cfgProp.isNamed("ResponseLicenseURL")) {
			if (cfgProp.isGet()) {
				return licenseUrl;
			} else {
				licenseUrl = cfgProp.getRawValue();
				clearPageHtml();
			} 
			
		} else if (cfgProp.isNamed("ResponseCompanyURL")) {
			if (cfgProp.isGet()) {
				return companyUrl;
			} else {
				companyUrl = cfgProp.getRawValue();
				clearPageHtml();
			} 
			
		} else if (cfgProp.isNamed("ResponseProductURL")) {
			if (cfgProp.isGet()) {
				return productUrl;
			} else {
				productUrl = cfgProp.getRawValue();
				clearPageHtml();
			} 
			
		} else if (cfgProp.isNamed("ResponseProductImage")) {
			if (cfgProp.isGet()) {
				return productImage;
			} else {
				productImage = cfgProp.getRawValue();
				clearPageHtml();
			} 

		} else if (cfgProp.isNamed("ResponseCompanyImage")) {
			if (cfgProp.isGet()) {
				return companyImage;
			} else {
				companyImage = cfgProp.getRawValue();
				clearPageHtml();
			} 
			
		} else if (cfgProp.isNamed("Microsoft365AdminConsentTenant") && cfgProp.isGet()) {
			return tenant;
			
		} else if (cfgProp.isNamed("Microsoft365AdminConsentError") && cfgProp.isGet()) {
			return adminConsentError;

		} else if (cfgProp.isNamed("Microsoft365AdminConsentErrorDesc") && cfgProp.isGet()) {
			return adminConsentErrorDesc;
		} else if (cfgProp.isNamed("Username") || cfgProp.isNamed("PasswordGrantUsername")) {
			if (cfgProp.isGet()) {
				return username;
			} else {
				username = cfgProp.getRawValue();
			}
		} else if (cfgProp.isNamed("IncludeClientCredsInBody")) {
			if (cfgProp.isGet()) {
				return includeClientCredsInBody + "";
			} else {
				includeClientCredsInBody = cfgProp.getBoolean();
			}
		} else if (cfgProp.isNamed("PKCEVerifier")) {
			if (cfgProp.isGet()) {
				return getPkceVerifier();
			} else {
				setPkceVerifier(cfgProp.getValue());
			}			
			
		} else {
			return super.config(cfgProp);
		}
		return "";
	}

	@Override
	void pause(int secondssize) throws AsnException {
		// The release sits in finally, so it also runs when the inherited pause throws.
		try {
			super.pause(secondssize);
		} finally {
			// on the owner thread, release a redirect hand-off that is still pending
			if (ThreadUtil.current() == ownerThread && !responseGate.isDone()) {
				responseGate.release();
			}
		}
	}
	
	
	/**
	 * Runs on a web-server thread after it has posted to responseGate. It signals syncLock, waits
	 * in 20 ms slices until the owner thread marks the gate done, and signals again on exit.
	 */
	private void waitForRedirect() {
		synchronized(syncLock) {
			ThreadUtil.signal(syncLock);
			while (!responseGate.isDone()) {
				ThreadUtil.await(syncLock, 20);
			}
			ThreadUtil.signal(syncLock);
		}
	}
	
	
	private void clearPageHtml() {
		this.successHtml = "";
		this.failureHtml = "";
	}
	
	/**
	 * Inserts heading and message as given, so they may carry HTML. Help and license links appear
	 * only when their URLs are set, and each image block only when its image is set.
	 */
	private String buildResultPage(String heading, String message) {
		
		String helpHtml = "";
		String licenseHtml = "";
		String productImageHtml = "";
		String companyHtml = "";

		// For example, helpUrl "/help" adds a Help link to the right-hand footer. An empty one
		// leaves that slot empty.
		if (helpUrl.length() > 0) {
			helpHtml = "            <a href=\"" + helpUrl + "\" target=\"_blank\">Help</a>\n";
		}
		
		if (licenseUrl.length() > 0) {
			licenseHtml = "            <a href=\"" + licenseUrl + "\" target=\"_blank\">License</a>\n";
		}
		
		if (productImage.length() > 0) {
			productImageHtml = "            <div class=\"product-icon\">\n" +
						  "              <a href=\"" + productUrl + "\">\n" + 
							"                " + getProductImageHtml() + "\n" +
						  "              </a>\n" +
						  "            </div>\n";
		}

		if (companyImage.length() > 0) {
			companyHtml = "            <div class=\"logo\">\n" + 
						"              <a href=\"" + companyUrl + "\">\n" +
						"                " + getCompanyImageHtml() + "\n" + 
						"              </a>\n" + 
						"            </div>\n";
		}

		String result = "<!DOCTYPE html>\n" + 
				"<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" + 
				"<head>\n" + 
				"  <title>" + heading + "</title>\n" + 
				"  <style>\n" + 
				"      body {\n" + 
				"        font: 16px \"Segoe UI\", \"Helvetica Neue\", Tahoma, Arial, Verdana, sans-serif;\n" + 
				"        color: #373f43;\n" + 
				"        margin: 0;\n" + 
				"        padding: 0;\n" + 
				"        width: 100%;\n" + 
				"        height: 100%;\n" + 
				"      }\n" + 
				"      img {\n" + 
				"        width: 100%;\n" + 
				"      }\n" + 
				"      #header_container {\n" + 
				"        height: 70px;\n" + 
				"        position: fixed;\n" + 
				"        top: 0;\n" + 
				"        border-bottom: solid 1px gainsboro;\n" + 
				"        background-color: #fff;\n" + 
				"        z-index: 900;\n" + 
				"      }\n" + 
				"      #main .container {\n" + 
				"        width: 100vw;\n" + 
				"        height: 100vh;\n" + 
				"        text-align: center;\n" + 
				"      }\n" + 
				"      .menu-row {\n" + 
				"        display: flex;\n" + 
				"        align-items: center;\n" + 
				"        justify-content: space-between;\n" + 
				"        flex-flow: wrap;\n" + 
				"        min-height: 70px;\n" + 
				"        padding: 0 15px;\n" + 
				"        position: relative;\n" + 
				"      }\n" + 
				"      .row *,\n" + 
				"      .row ::after,\n" + 
				"      .row ::before {\n" + 
				"        -webkit-box-sizing: border-box;\n" + 
				"        -moz-box-sizing: border-box;\n" + 
				"        box-sizing: border-box;\n" + 
				"      }\n" + 
				"      .section-menu {\n" + 
				"        width: 100%;\n" + 
				"      }\n" + 
				"      .section-menu .row,\n" + 
				"      #submenu_container .row {\n" + 
				"        margin: 0;\n" + 
				"      }\n" + 
				"      .menu-logo-column {\n" + 
				"        width: 20% \\9;\n" + 
				"      }\n" + 
				"      a {\n" + 
				"        color: #177cb8;\n" + 
				"        text-decoration: none;\n" + 
				"      }\n" + 
				"      #footer {\n" + 
				"        position: absolute;\n" + 
				"        bottom: 0;\n" + 
				"        width: 100%;\n" + 
				"        height: 2.5rem;\n" + 
				"      }\n" + 
				"      .fixed-footer {\n" + 
				"        width: 100%;\n" + 
				"        position: fixed;\n" + 
				"        bottom: 0;\n" + 
				"        border-top: solid 1px #f1f1f1;\n" + 
				"        padding: 1em 0;\n" + 
				"      }\n" + 
				"      .result {\n" + 
				"        width: calc(100% - 40px);\n" + 
				"        max-width: 500px;\n" + 
				"        left: 0;\n" + 
				"        right: 0;\n" + 
				"        margin-left: auto;\n" + 
				"        margin-right: auto;\n" + 
				"        position: absolute;\n" + 
				"        top: calc(50% - 50px);\n" + 
				"        -ms-transform: translateY(-50%);\n" + 
				"        transform: translateY(-50%);\n" + 
				"        padding: 20px;\n" + 
				"      }\n" + 
				"      @media screen and (max-width: 901px) {\n" + 
				"        .result {\n" + 
				"          top: 50%;\n" + 
				"        }\n" + 
				"      }\n" + 
				"      .result-container {\n" + 
				"        width: 100%;\n" + 
				"        height: 100%;\n" + 
				"        border-radius: 5px;\n" + 
				"        border: 1px #cecece solid;\n" + 
				"      }\n" + 
				"      .result-header {\n" + 
				"        padding: 15px 30px;\n" + 
				"        border-bottom: 1px #cecece solid;\n" + 
				"        text-align: center;\n" + 
				"        font-weight: bolder;\n" + 
				"      }\n" + 
				"      .result-body {\n" + 
				"        padding: 50px 30px 30px;\n" + 
				"      }\n" + 
				"      .product-icon {\n" + 
				"        width: 150px;\n" + 
				"        height: auto;\n" + 
				"        margin: 30px auto 60px;\n" + 
				"      }\n" + 
				"      .result-body p {\n" + 
				"        font-size: 15px;\n" + 
				"        text-align: center;\n" + 
				"        margin: 0 0 5px 0;\n" + 
				"      }\n" + 
				"      .result-legal {\n" + 
				"        padding: 10px;\n" + 
				"        font-size: 13px;\n" + 
				"      }\n" + 
				"      .result-legal .left {\n" + 
				"        float: left;\n" + 
				"      }\n" + 
				"      .result-legal .left .logo {\n" + 
				"        width: 120px;\n" + 
				"        display: block;\n" + 
				"      }\n" + 
				"      .result-legal .left .logo > svg {\n" + 
				"        width: 100%;\n" + 
				"      }\n" + 
				"      .result-legal .right {\n" + 
				"        text-align: right;\n" + 
				"      }\n" + 
				"      .result-legal .right a {\n" + 
				"        color: #aeaeae;\n" + 
				"        margin: 0 5px;\n" + 
				"      }\n" + 
				"    </style>\n" + 
				"</head>\n" + 
				"<body>\n" + 
				"  <div id=\"main\">\n" + 
				"    <div class=\"container\">\n" + 
				"      <div class=\"result\">\n" + 
				"        <div class=\"result-container\">\n" + 
				"          <div class=\"result-header\">" + heading + "</div>\n" + 
				"          <div class=\"result-body\">\n" + 
				productImageHtml +
				"            <div class=\"result-text\">\n" + 
				"              <p>" + message + "</p>\n" + 
				"            </div>\n" + 
				"          </div>\n" + 
				"        </div>\n" + 
				"        <div class=\"result-legal\">\n" + 
				"          <div class=\"left\">\n" + 
				companyHtml +
				"          </div>\n" + 
				"          <div class=\"right\">\n" + 
				helpHtml + 
				licenseHtml + 
				"          </div>\n" + 
				"        </div>\n" + 
				"      </div>\n" + 
				"    </div>\n" + 
				"  </div>\n" + 
				"</body>\n" + 
				"</html>";
		
		return result;
	}
	
	
	// Handles a request to the embedded web server that carries the OAuth redirect;
	// requests from other threads are handed to the owner thread.
	void handleRedirect(String conntempx, String path) {
		// Calls from any thread other than the owner are posted to responseGate and block in
		// waitForRedirect. The owner thread then handles them through the branch below.
		if (ownerThread != null && ThreadUtil.current() != ownerThread) {
			responseGate.post(conntempx, path);
			waitForRedirect();
			
		} else {
			String queryString = "";
			String resource = path;
			// For example, "/?code=abc&state=x" splits into resource "/" and query
			// "code=abc&state=x". A "?" at index 0 leaves the whole path as the resource.
			int index = path.indexOf("?");
			if (index > 0) { //make sure input has ?
				resource = path.substring(0, index);
				queryString = path.substring(index + 1);
			}
		
			boolean success = false;	
			StringList tokens = new StringList();
		    splitInto(queryString, "&", tokens); //tokens have key=value
	    
		    // Clearing also drops the authorization-URL parameters. The list then holds only this
		    // redirect's fields.
		    parameters.clear();
			
			StringList entries = new StringList();
			for (int i = 0; i < tokens.size(); i++) {
				entries.clear();
				splitInto(tokens.get(i), "=", entries); //entries has key value
				// Only tokens that split into exactly two pieces are kept, so a bare flag with no
				// = is dropped. Only the value is URL-decoded, not the name.
				if (entries.size() == 2) {
			        //Apply URL Decoding on the querystring prior to comparison.
					entries.set(1, StringUtil.urlDecode(entries.get(1)));
					parameters.add(new FormParam(entries.get(0), entries.get(1), false));
				}
			}
			// Admin consent reads tenant, admin_consent, error and error_description. Success
			// requires admin_consent equal to true in any case.
			if (grantType == 4) {

				for (int i = 0; i < this.parameters.size(); i++) {
					String name = this.parameters.get(i).getName().toLowerCase();
					String value = this.parameters.get(i).getValue();
					if (name.equals("tenant")) {
						tenant = value;
					} else if (name.equals("admin_consent")) {
						success = StringUtil.equalsIgnoreCase(value, "true");
						adminConsentGranted = success;
					} else if (name.equals("error")) {
						adminConsentError = value;
					} else if (name.equals("error_description")) {
						adminConsentErrorDesc = value;
					}
				}
				
			} else if (!matchesFlow(1)) {
				for (int i = 0; i < this.parameters.size(); i++) {
					if (equalsIgnoreCaseNonEmpty(this.parameters.get(i).getName(), "code")) {
						authorizationCode = this.parameters.get(i).getValue();
						success = true;
						break;
					}
				}
				
		  } else {
				// The fragment never reaches the server, so the first request gets a script page
				// that calls this resolver path with the fragment as its query. The second request
				// lands here, and the token fields are read from it. The resource is reset to "/"
				// so the normal result page is sent.
				if (resource.equals("/nsoftwareURLFragmentResolver")) { 
					resource = "/";
					for (int i = 0; i < this.parameters.size(); i++) {
						String name = this.parameters.get(i).getName().toLowerCase();
						String value = this.parameters.get(i).getValue();
						if (name.equals("access_token")) { //AccessToken
							this.setAccessToken(value);
							success = true;
						} else if (name.equals("refresh_token")) { //RefreshToken
							this.setRefreshToken(value);
						} else if (name.equals("token_type")) { //Token Type
							this.setTokenType(value);
						} else if (name.equals("expires_in")) { //timeLimit
							this.setExpiresIn(value);
						} else if (name.equals("code")) { //AuthorizationCode
							this.setAuthorizationCode(value);
						}
					}
				} else {

					// page that sends the URL fragment back to the embedded web server as a query string
					StringBuilder divHtml = new StringBuilder();
					
					divHtml.append("<!DOCTYPE html>\n" + 
								"<html lang=\"en\">\n" +
								"    <HEAD>\n" + 
								"      <script>\n" + 
								"          window.onload = function(e) {\n" + 
								"              var url = window.location.href\n" + 
								"              var pos = url.indexOf('#')\n" + 
								"              var para = url.substring(pos + 1)\n" + 
								"              var getUrl = '")
								.append(webServer.isSsl() ?"https://" : "http://")
								.append(webServer.getHost())
								.append(":")
								.append(webServer.getPort())
								.append("")
								.append("/nsoftwareURLFragmentResolver")
								.append("?' + para\n")
								.append("              var http = new(this.XMLHttpRequest || ActiveXObject)('MSXML2.XMLHTTP.3.0');\n" +
								"              http.open('GET', getUrl, true);\n" + 
								"              http.send(null);\n" + 
								"          }\n" + 
								"      </script>\n" + 
								"    </HEAD>\n" +
								"    <body><h3 style='color:green;margin:30px'>OAuth Get Authorization Successful!</h3></body>\n" +
								"</HTML>");
					
					// This reply neither closes the connection nor ends the wait, so the loop
					// keeps waiting for the script's second request.
					String respLine = "HTTP/1.1 200 OK\r\nContent-Length: " + divHtml.length() +"\r\nContent-Type: text/html\r\n";
					String sampleReply = respLine + "\r\n" + divHtml.toString();

					webServer.send(conntempx, StringUtil.toBytes(sampleReply));
					return;

					}
				}

			boolean notFound = false;
			// Any path other than "/" gets a 404 and does not end the wait. For example, a
			// browser's request for an icon leaves the loop running.
			if (resource != null && !resource.equals("/")) {
				notFound = true;
			}

			// result page
			if (successHtml.length() == 0) {
				successHtml = buildResultPage(successHeading, successMessage);
			}
			if (failureHtml.length() == 0) {
				failureHtml = buildResultPage(failureHeading, failureMessage);
			}
			// Held in one-element arrays so that notifyRedirect can replace the headers and body.
			String[] respHeaders = new String[]{"Content-Type: text/html\r\n"};
			String[] respBody = new String[]{success ? successHtml : failureHtml};
			if (notFound) {
				respHeaders[0] = "HTTP/1.1 404 Not Found\r\nConnection: Close\r\n";
				respBody[0] = "Not Found";
			}
			
			log("Redirecting to the embedded web server with the QueryString: " + queryString);
			notifyRedirect(resource, queryString, respHeaders, respBody);

		
			// Normalizes headers the listener may have replaced: a status line is prepended when
			// missing, a final CRLF ensured, and Content-Length added. For example, "Content-Type:
			// text/html\r\n" with a 120-character body gets "HTTP/1.1 200 OK\r\n" in front and
			// "Content-Length: 120\r\n" at the end.
			String realHeaders = respHeaders[0];
			if (!realHeaders.startsWith("HTTP/")) {
				realHeaders = "HTTP/1.1 200 OK\r\n" + realHeaders;
			}
			if (!realHeaders.endsWith("\r\n")) {
				realHeaders = realHeaders + "\r\n";
			}
			if (realHeaders.indexOf("Content-Length") < 0) {
				realHeaders = realHeaders + "Content-Length: " + respBody[0].length() + "\r\n";
			}
			String fullResponse = realHeaders + "\r\n" + respBody[0];
			webServer.send(conntempx, StringUtil.toBytes(fullResponse));
			webServer.closeConnection(conntempx);
			// The success and failure pages both end the wait. Only a 404 keeps the loop
			// listening.
			if (!notFound) {
				webServer.setWaiting(false);
				webServer.finishListening();
			}
		}
	}


	public void notifyRedirect(String resource, String queryString,
			String[] respHeaders, String[] respBody) {
		if (listener != null) {
			listener.writeEntries(resource, queryString, respHeaders, respBody);
		}
	}

	/**
	 * The arrays are passed through, so the listener can change the URL and command that
	 * launchBrowserAndWait and launchBrowserForAuth then use.
	 */
	public void notifyLaunchCommand(String[] args, String[] args2) {
		if (listener != null) {
			listener.writeNames(args, args2);
		}
	}

	@Override
	public void fireDisconnected(int code, String resp) {
		// The base class is notified first, and the listener second.
		super.fireDisconnected(code, resp);
		if (listener != null) {
			listener.writeSection(code, resp);
		}
	}
	@Override
	public void fireHeader(String resp, String respHeaders) {
		if (listener != null) {
			listener.writeAttribute(resp, respHeaders);
		}
	}
	@Override
	public void fireSetCookie(String respLine, String respBody, String contentType,
			String charset, String contentEncoding, boolean wsactive) {
		if (listener != null) {
			listener.writeRecord(respLine, respBody, contentType, charset, contentEncoding, wsactive);
		}
	}
	@Override
	public void fireEndTransfer(int code) {
		// Only code 1 is forwarded, as in the two transfer callbacks below. Other codes are
		// ignored.
		if (code == 1) {
			if (listener != null) {
				listener.writeHeader(code);
			}
		}
	}
	@Override
	public void fireTransfer(int code, long uploadSize, int dataLength,
			byte[] lastBlockReadBuffer) {
		if (code == 1) {
			if (listener != null) {
				listener.writeData(code, uploadSize, dataLength, lastBlockReadBuffer);
			}
		}
	}
	@Override
	public void fireStartTransfer(int code) {
		if (code == 1) {
			if (listener != null) {
				listener.writeFooter(code);
			}
		}
	}
	@Override
	public void fireConnected(int code, String info) {
		if (listener != null) {
			listener.writeProperty(code, info);
		}
	}
	@Override
	public void fireStatus(String cmd, int count, String cmdOptions, String cmdId) {
		if (listener != null) {
			listener.writeMapping(cmd, count, cmdOptions);
		}
	}
	@Override
	public void fireRedirect(String chcphd, boolean[] valueOnAbort) {
		if (listener != null) {
			listener.writeFlags(chcphd, valueOnAbort);
		}
	}
	@Override
	public void fireError(int httpStatusCode, String respCookies) {
		// Also reached from readCacheFile with error 305 when the cache file cannot be read.
		if (listener != null) {
			listener.writeBlock(httpStatusCode, respCookies);
		}
	}
	@Override
	public void fireConnectionStatus(String filenameX, int cmdType, String cmdText) {
		if (listener != null) {
			listener.writeItem(filenameX, cmdType, cmdText);
		}
	}
	@Override
	public void fireLog(int dataLength, String errorCode, String message) {
		// Levels 1 and below, including zero and negative levels, go to logMessage with only the
		// second argument. The listener receives all three arguments at every level.
		if (dataLength <= 1) {
			logMessage(errorCode);
		} else if (dataLength == 2) {
			logInfo(dataLength, errorCode);
		} else {
			logDebug(dataLength, errorCode, message);
		}
		if (listener != null) {
			listener.writeNamedItem(dataLength, errorCode, message);
		}
	}

	// Log events by level, for subclasses to take: fireLog hands each log line to one of them
	// (level 1 to logMessage, level 2 to logInfo, the finer levels to logDebug with their type).

	public void logMessage(String message) {
	}

	public void logInfo(int level, String message) {
	}

	public void logDebug(int level, String message, String data) {
	}



}
