/*
 * Wraps the inherited OAuth flow with an OAuthTokenCache that holds client credentials and tokens
 * between calls. configure clears everything and stores credentials in the cache. refreshToken
 * copies the cached settings into the base class, asks it for a token, prefixes the token with
 * "Bearer " and writes the token, authorization code and refresh token back to the cache. config
 * reads and writes the extra settings named in isOAuthSetting and passes any other name to the
 * base class. Log calls go, with an "[OAuth] " prefix, to the LogSink given at construction, if
 * there is one.
 */
package ObroVo;

public class CrmOAuthClient extends DynamicsOAuth 
{
	private boolean automaticRefresh = true;
	/**
	 * Bearer-prefixed token from the last refreshToken call; it is emptied by the constructor and
	 * by reset.
	 */
	private String accessToken2;
 	private boolean forceRefresh = false;
 	private LogSink logger;
 	/**
 	 * Cache shared by configure, refreshToken and reset; the constructor builds it around this
 	 * client.
 	 */
 	private OAuthTokenCache oauthClient;
	/**
	 * The cert store fields are combined into a CertificateInfo only when
	 * OAuthWebServerCertSubject is set through config.
	 */
	private int certStoreType2 = 0;
	private byte[] certStore2 = DEFAULT_CERT_STORE;
	private String certStorePassword2 = "";
	private String certSubject2 = "";

	public CrmOAuthClient (Object obj, Object context, Object loggerObj)
	{
		super (obj, context);
		// A logger that is not a LogSink is ignored, so logger stays null and the log methods do
		// nothing.
		if ((loggerObj instanceof LogSink))
		{
			this.logger = (LogSink)loggerObj;
		}
		//reset access token
		this.accessToken2 = "";
		this.oauthClient = new OAuthTokenCache (this);
		this.automaticRefresh = true;
	}
	
	public void configure(String clientId, String clientSecret, String refreshToken)
	{
		// reset runs first so the cache is cleared before the new credentials are stored.
		reset();
		this.oauthClient.storeClientId(clientId);
		this.oauthClient.storeClientSecret(clientSecret);
		this.oauthClient.storeRefreshToken(refreshToken);  
	}
	
	public boolean hasRefreshToken ()
	{
		// True when the cache holds a non-empty client id.
		return (!CoreUtils.isNullOrEmpty(this.oauthClient.getClientId()));
	}
	
	public boolean isAutomaticRefresh() 
	{
		return this.automaticRefresh;
	}
	
	public String resetState()
	{
		// Returns the stored access token, with its "Bearer " prefix after a successful
		// refreshToken, or an empty string after reset.
		return this.accessToken2;
	}

	@Override
	public void reset ()
	{
		this.oauthClient.reset();
		this.automaticRefresh = true;
		this.forceRefresh = false;
		this.accessToken2 = "";
		super.reset();
		// The PKCE settings are applied after super.reset, so they are the values in effect when
		// reset returns.
		setPkceEnabled(true);
		setPkceMethod(2);
	}

	public void refreshToken (boolean allowBrowser) 
	{
		// The base class is reloaded from the cache on each call, so values stored in the cache
		// take effect here.
		setAllowLaunchBrowser(allowBrowser);
		setAccessToken(this.oauthClient.getAccessToken());
		setScope (this.oauthClient.getScope());
		setClientId(this.oauthClient.getClientId());
		setClientSecret(this.oauthClient.getClientSecret());
		setRedirectUri(this.oauthClient.getRedirectUri());
		setGrantType(this.oauthClient.getGrantType());
		setRefreshToken(this.oauthClient.getRefreshToken());
		setRedirectUri(this.oauthClient.getCallbackUrl());
		setAuthServerUrl(this.oauthClient.getAuthServerUrl());
		setTokenUrl (this.oauthClient.getTokenUrl());			
		// The authorization code is copied only when the flow type is 1.
		if (getFlowType() == 1)
		{
			setAuthorizationCode (this.oauthClient.getAuthorizationCode());
		}
		try
		{
			this.accessToken2 = getOAuthToken (this.forceRefresh);
		}
		catch (ProtocolException e)
		{
			// When no browser is allowed, error 816 from the base class becomes error 701. Every
			// other error, and 816 when a browser is allowed, is rethrown unchanged.
			if ((!allowBrowser) && (e.getCode() == 816))
			{
				throw new ProtocolException (701, "Access token is not set or expired.");
			}
			else
			{
				throw e;
			}
		}
		// The prefix is added once: a raw token "abc" is stored as "Bearer abc", and a token that
		// already starts with "Bearer " is kept as it is.
		if (!this.accessToken2.startsWith ("Bearer "))
		{
			this.accessToken2 = "Bearer " + this.accessToken2;
		}
		// Writing these back afterwards keeps the cache in step with values the base class changed
		// while getting the token.
		this.oauthClient.storeAuthorizationCode (getAuthorizationCode());
		this.oauthClient.storeAccessToken (getAccessToken2());
		//In case we performed automatic refresh
		this.oauthClient.storeLatestRefreshToken (getRefreshToken());
	}

	public boolean isOAuthSetting (ConfigProperty property)
	{
		// These names are the ones config handles locally; keep the two lists in step when adding
		// a setting.
		if (property.isNamed ("OAuthAccessTokenExpiration") ||
				property.isNamed ("OAuthAuthorizationTokenType") ||
				property.isNamed ("OAuthAutomaticRefresh") ||
				property.isNamed ("OAuthBrowserResponseTimeout") ||
				property.isNamed ("OAuthIncludeEmptyRedirectURI") ||
				property.isNamed ("OAuthJWTPayload") ||
				property.isNamed ("OAuthJWTXPath") ||
				property.isNamed ("OAuthJWTXText") ||
				property.isNamed ("OAuthJWTXChildCount") ||
				property.isNamed ("OAuthJWTXChildName") ||
				property.isNamed ("OAuthJWTXChildXText") ||
				property.isNamed ("OAuthJWTXElement") ||
				property.isNamed ("OAuthJWTXParent") ||
				property.isNamed ("OAuthJWTXSubTree") ||
				property.isNamed ("OAuthParamCount") ||
				property.isNamed ("OAuthParamName") ||
				property.isNamed ("OAuthParamValue") ||
				property.isNamed ("OAuthPasswordGrantUsername") ||
				property.isNamed ("OAuthPKCEChallengeEncoding") ||
				property.isNamed ("OAuthReUseWebServer") ||
				property.isNamed ("OAuthUsePKCE") ||
				property.isNamed ("OAuthWebServerFailedResponse") ||
				property.isNamed ("OAuthWebServerHost") ||
				property.isNamed ("OAuthWebServerPort") ||
				property.isNamed ("OAuthWebServerResponse") ||
				property.isNamed ("OAuthWebServerCertStore") ||
				property.isNamed ("OAuthWebServerCertStorePassword") ||
				property.isNamed ("OAuthWebServerCertStoreType") ||
				property.isNamed ("OAuthWebServerCertSubject") ||
				property.isNamed ("OAuthWebServerSSLEnabled") ||
				property.isNamed ("OAuthWebServerActive") ||
				property.isNamed ("OAuthSSLProvider"))
		{
			return true;
		}
		else
		{
			return false;
		}		
	}

	@Override
	public String config(ConfigProperty property) 
	{
		// The getter check is part of this condition, so setting OAuthAccessTokenExpiration falls
		// through every branch to super.config.
		if (property.isNamed ("OAuthAccessTokenExpiration") && property.isGet())
		{
			return "" + getTimeoutValue();
		}
		else if (property.isNamed ("OAuthAuthorizationTokenType"))
		{
			if (property.isGet())
			{
				return (getTokenType());
			}
			else
			{
				setTokenType (property.getValue());
			}
		}
		else if (property.isNamed ("OAuthAutomaticRefresh"))
		{
			if (property.isGet())
			{
				// Boolean settings are returned as "True" or "False".
				return (this.automaticRefresh ? "True" : "False");
			}
			else
			{
				this.automaticRefresh = property.getBoolean();
			}
		}
		else if (property.isNamed ("OAuthBrowserResponseTimeout"))
		{
			if (property.isGet())
			{
				return "" + getBrowserTimeout();
			}
			else
			{
				setBrowserTimeout(property.getInt());
			}
		}
		else if (property.isNamed ("OAuthIncludeEmptyRedirectURI"))
		{
			if (property.isGet())
			{
				return (isIncludeEmptyRedirectUri() ? "True" : "False");
			}
			else
			{
				setIncludeEmptyRedirectUri(property.getBoolean());
			}
		}
		else if (property.isNamed ("OAuthJWTPayload"))
		{
			// Read-only settings such as this one ignore a set and return an empty string.
			if (property.isGet())
			{
				return (getJwtPayload());
			}
		}
		else if (property.isNamed ("OAuthJWTXPath"))
		{
			if (property.isGet())
			{
				return (getXmlPath());
			}
			else
			{
				setXmlPath(property.getValue());
			}
		}
		else if (property.isNamed ("OAuthJWTXText"))
		{
			if (property.isGet())
			{
				return (getXmlText());
			}
		}
		else if (property.isNamed ("OAuthJWTXChildCount"))
		{
			if (property.isGet())
			{
				return "" + getXmlChildCount();
			}
		}
		else if (property.isNamed ("OAuthJWTXChildName"))
		{
			if (property.isGet())
			{
				int idx = property.getIndex();
				// An index outside 0 to child count minus 1 returns an empty string instead of
				// failing.
				if ((idx >= 0) && (idx < getXmlChildCount()))
				{
					return getXmlChildName (idx);
				}
			}
		}
		else if (property.isNamed ("OAuthJWTXChildXText"))
		{
			if (property.isGet())
			{
				int idx = property.getIndex();
				if ((idx >= 0) && (idx < getXmlChildCount()))
				{
					return getXmlChildValue (idx);
				}
			}
		}
		else if (property.isNamed ("OAuthJWTXElement"))
		{
			if (property.isGet())
			{
				return getXmlElement();
			}
		}
		else if (property.isNamed ("OAuthJWTXParent"))
		{
			if (property.isGet())
			{
				return getXmlParent();
			}
		}
		else if (property.isNamed ("OAuthJWTXSubTree"))
		{
			if (property.isGet())
			{
				return getXmlSubTree();
			}
		}
		else if (property.isNamed ("OAuthParamCount"))
		{
			if (property.isGet())
			{
				return "" + getParameters().size();
			}
			else
			{
				// Setting the count only grows the list with empty FormParam entries. With two
				// entries, a count of 4 adds two; a count of 1 or 0 changes nothing.
				int count = property.getInt();
				while((count > 0) && (getParameters().size() < count))
				{
					getParameters().add (new FormParam());
				}
			}
		}
		else if (property.isNamed ("OAuthParamName"))
		{
			int idx = property.getIndex();
			// An index at or past the list size returns an empty string for both get and set, so
			// OAuthParamCount must be set first.
			if(idx >= getParameters().size())
			{
				return "";
			}
			
			if (property.isGet())
			{
				return (getParameters().get (idx).getName());
			}
			else
			{
				getParameters().get (idx).setName(property.getValue());
			}
		}
		else if (property.isNamed ("OAuthParamValue"))
		{
			int idx = property.getIndex();
			if(idx >= getParameters().size())
			{
				return "";
			}
			
			if (property.isGet())
			{
				return (getParameters().get (idx).getValue());
			}
			else
			{
				getParameters().get (idx).setValue(property.getValue());
			}
		}
		else if (property.isNamed ("OAuthPasswordGrantUsername"))
		{
			if (property.isGet())
			{
				return (getUsername());
			}
			else
			{
				setUsername (property.getValue());
			}
		}
		else if (property.isNamed ("OAuthPKCEChallengeEncoding"))
		{
			if (property.isGet())
			{
				return "" + getPkceMethod();
			}
			else
			{
				setPkceMethod (property.getInt());
			}
		}
		else if (property.isNamed ("OAuthReUseWebServer"))
		{
			if (property.isGet())
			{
				return (isReUseWebServer() ? "True" : "False");	
			}
			else
			{
				setReUseWebServer (property.getBoolean());
			}
		}
		else if (property.isNamed ("OAuthUsePKCE"))
		{
			if (property.isGet())
			{
				return (isPkceEnabled() ? "True" : "False");	
			}
			else
			{
				setPkceEnabled (property.getBoolean());
			}
		}
		else if (property.isNamed ("OAuthWebServerFailedResponse"))
		{
			if (property.isGet())
			{
				return (getFailureResponse());
			}
			else
			{
				setFailureResponse(property.getValue());
			}
		}
		else if (property.isNamed ("OAuthWebServerHost"))
		{
			if (property.isGet())
			{
				return (getWebServerHost());
			}
			else
			{
				setWebServerHost (property.getValue());
			}
		}
		else if (property.isNamed ("OAuthWebServerPort"))
		{
			if (property.isGet())
			{
				return "" + getWebServerPort();
			}
			else
			{
				setWebServerPort(property.getInt());
			}
		}
		else if (property.isNamed ("OAuthWebServerResponse"))
		{
			if (property.isGet())
			{
				return (getSuccessResponse());
			}
			else
			{
				setSuccessResponse(property.getValue());
			}
		}
		else if (property.isNamed ("OAuthWebServerCertStore"))
		{
			if (property.isGet())
			{
				return (CoreUtils.bytesToString (this.certStore2));
			}
			else
			{
				// The store is held as bytes converted from the string value. It reaches the base
				// class only through the OAuthWebServerCertSubject setter.
				this.certStore2 = CoreUtils.stringToBytes (property.getValue());
			}
		}
		else if (property.isNamed ("OAuthWebServerCertStorePassword"))
		{
			if (property.isGet())
			{
				return (this.certStorePassword2);
			}
			else
			{
				this.certStorePassword2 = property.getValue();
			}
		}
		else if (property.isNamed ("OAuthWebServerCertStoreType"))
		{
			if (property.isGet())
			{
				return "" + this.certStoreType2;
			}
			else
			{
				this.certStoreType2 = property.getInt();
			}
		}
		else if (property.isNamed ("OAuthWebServerCertSubject"))
		{
			if (property.isGet())
			{
				return (this.certSubject2);
			}
			else
			{
				// Setting the subject builds the certificate from the current type, store and
				// password, so those must be set before the subject. Later changes to them take
				// effect only after the subject is set again.
				this.certSubject2 = property.getValue();
				setCertificate(new CertificateInfo(this.certStoreType2, this.certStore2, this.certStorePassword2, 
															this.certSubject2));
			}
		}
		else if (property.isNamed ("OAuthWebServerSSLEnabled"))
		{
			if (property.isGet())
			{
				return (isWebServerSecure() ? "True" : "False");
			}
			else
			{
				setWebServerSecure (property.getBoolean());
			}
		}
		else if (property.isNamed ("OAuthWebServerActive"))
		{
			if (property.isGet())
			{
				return (isWebServerRunning() ? "True" : "False");	
			}
			else
			{
				// Setting true starts the local web server; setting false stops it.
				if(property.getBoolean())
				{
					startWebServer();
				}
				else
				{
					stopWebServer();					
				}
			}
		}
		else if (property.isNamed ("OAuthSSLProvider"))
		{
			if (property.isGet())
			{
				return "" + getSslProvider();
			}
			else
			{
				setSslProvider (property.getInt());
			}
		}
		else
		{
			return super.config(property);
		}		
		// Every locally handled set, and every get that matched no value, ends here with an empty
		// string.
		return "";
	}

	@Override
	public void logDebug (int level, String msg, String data) 
	{
		// Without a LogSink from the constructor, logging is skipped; each forwarded message gets
		// an "[OAuth] " prefix.
		if (this.logger != null)
		{
			this.logger.logDebug (level, "[OAuth] " + msg, data);
		}
	}

	@Override
	public void logInfo (int level, String msg) 
	{
		if (this.logger != null)
		{
			this.logger.logInfo (level, "[OAuth] " + msg);
		}
	}

	@Override
	public void logMessage (String msg)
	{
		if (this.logger != null)
		{
			this.logger.logMessage ("[OAuth] " + msg);
		}
	}
	
}
