/*
 * Drives the client side of an SSH connection on top of SshTransport. setConnected(true) runs
 * doConnect, which clears the remembered host key, lets the base class open the transport, and
 * then runs authenticate for the "ssh-connection" service before resuming the receiver. While
 * kexState is not 4, handlePacket routes packets to handleKexPacket, which moves plain,
 * group-exchange and GSS key exchanges through onDhGroup, onDhReply and the GSS context after
 * onKexInit has sent the client's opening message. onDhReply decides whether to accept the
 * server's host key from several settings and a callback, and every later exchange must present
 * that same key. authenticate loops over the methods the server offers until it gets a success
 * reply, receive and tryReconnect retry the connection after failures when auto reconnect is on,
 * and the event hooks forward to eventListener or callbacks when those are set.
 */
package ObroVo;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Hashtable;
import java.util.Vector;

/**
 * SSH client connection: key exchange, server host key checks, user authentication and channel requests.
 */
public class SshClient extends SshTransport {

	private static final byte[] PAD_BYTE = new byte[] { 42 };

	/**
	 * When non-null, onDhReply replaces the initial acceptAnyServerCert verdict with whether this
	 * key's PublicKey equals the server's, provided both keys yield one.
	 */
	private Certificate knownHostKey = null;
	/**
	 * Only the starting verdict of the first host key check. A fingerprint, CA or callback
	 * decision can change it, and for X.509 host key algorithms the certificate validation result
	 * overwrites it.
	 */
	private boolean acceptAnyServerCert = false;
	/**
	 * Comma-separated list of fingerprints. The server key is accepted if any entry equals,
	 * ignoring case, its fingerprint under the configured hash or under any of the other hashes
	 * tried in onDhReply.
	 */
	private String acceptedFingerprint = "";
	/**
	 * Text in the "algorithm base64 comment" form read by parseSignedCert. Setting it through
	 * setServerCaKey also rewrites the host key algorithm list.
	 */
	private String serverCaKey = "";
	/**
	 * When non-empty, public key authentication sends the algorithm and blob parsed from this text
	 * instead of ones built from the current key.
	 */
	private String signedCert = "";
	private String userName = "";
	private String password = "";
	/**
	 * The host key accepted during the first key exchange of a connection. Renegotiations must
	 * present the same public key, and doConnect clears it so each new connection checks the key
	 * again.
	 */
	private Certificate serverHostKey = null;
	/**
	 * Lowercased and matched against each lowercased, trimmed keyboard-interactive prompt. On a
	 * match the prompt's answer is pre-filled with the password before the callback runs.
	 */
	private String passwordPrompt = "";
	/**
	 * Read by authenticate: 6 runs the custom challenge loop ahead of every other method, and 5 is
	 * required before gssapi-with-mic is attempted.
	 */
	private int authMode = 2;
	/**
	 * When true the first userauth request names the "none" method, so the server answers with its
	 * list of methods. Otherwise an empty method name and a false flag are sent.
	 */
	private boolean useNoneAuth = true;
	/**
	 * When true, each method's tried flag is set after its attempt, so it is not chosen again.
	 * When false, the same method can be picked on every pass of the authentication loop.
	 */
	private boolean doNotRepeatAuthMethods = true;
	private String kerberosRealm = null;
	private boolean kerberosDelegation = true;
	/**
	 * When true, a failure reply to a signed public key request whose last byte is zero is
	 * replaced by an empty success packet.
	 */
	private boolean allowRejectedSignature = false;
	private int gssapiMechanisms = 0;
	private String kerberosModuleOptions = null;
	private String kerberosKdc = null;
	private boolean autoSetKerberosProps = false;
	/**
	 * A value above 0 lets receive start reconnect attempts after the connection is lost, but only
	 * while reconnecting is true.
	 */
	private int autoReconnect = 0;
	private int maxRetryCount = 0;
	private int retryInterval = 5;
	private String fingerprintHashAlgorithm = "SHA256";
	/**
	 * Non-null only while onServerAuthentication runs, so the SSHFingerPrint* config queries
	 * return a fingerprint only from inside that callback and return "" otherwise.
	 */
	private Certificate fingerprintHostKey = null;
	/**
	 * Time in milliseconds, as from System.currentTimeMillis, before which tryReconnect makes no
	 * new attempt.
	 */
	private long nextRetryTime = 0;
	private int retryCount = 0;
	/**
	 * Set after a successful connect and cleared by logoff, an abort from onReconnectAttempt, code
	 * 301, or reaching maxRetryCount. receive reconnects only while it is true.
	 */
	private boolean reconnecting = false;
	/**
	 * Guards tryReconnect against re-entry while connectOnce is running.
	 */
	private boolean reconnectInProgress = false;
	private int enablePageantAuth = 0;
	private boolean fallbackKeyboardAuth = false;
	private boolean waitForChannelClose = true;
	private boolean waitForServerDisconnect = false;
	/**
	 * True only while the logoff part of setConnected(false) runs, and reset in a finally block.
	 */
	protected boolean loggingOff = false;
	private boolean tryAllAuthMethods = false;
	/**
	 * Also makes the password method eligible with an empty password, and forces a prompt through
	 * onKeyboardInteractive before the password is sent.
	 */
	private boolean fallbackPasswordAuth = false;
	/**
	 * The latest GSS token from gssContext, sent in the GSS key exchange init and in each reply to
	 * a server token.
	 */
	private byte [] kerberosToken = null;
	/**
	 * The last token received from the server during GSS key exchange. getGssMic passes it back
	 * into the context.
	 */
	private byte [] gssServerToken = null;
	/**
	 * Created by initGssKeyExchange, which must run before handleKexPacket's GSS branches or
	 * getGssMic use it.
	 */
	private GssContext gssContext = null;

	/**
	 * May stay null. Every hook that uses it checks for null first, and then the requested answer
	 * arrays keep their initial values.
	 */
	private AuthCallbacks callbacks = null;
	private SshEventListener eventListener = null;

	/**
	 * Creates a new instance of SshClient.
	 * @param apiEfCallbacks    listener that may implement SshEventListener and/or AuthCallbacks
	 * @param callbacks         passed on to the transport
	 */
	public SshClient (Object apiEfCallbacks, Object callbacks) {
		// The listener object is given to the base class as its first argument. The roles found
		// below are kept here as well, so hooks can call them without casting.
		super(apiEfCallbacks, null, callbacks);
		if (apiEfCallbacks instanceof SshEventListener) {
			this.eventListener = (SshEventListener) apiEfCallbacks;
		}
		if (apiEfCallbacks instanceof AuthCallbacks) {
			this.callbacks = (AuthCallbacks) apiEfCallbacks;
		}
		// Puts all fields into their defaults and sets the client version and preferred DH group
		// size.
		resetState();
	}

	/**
	 * Restores connection and authentication settings. fingerprintHashAlgorithm, the fallback,
	 * wait and try-all flags, enablePageantAuth, the GSS state and the listeners are not touched
	 * and keep their values.
	 */
	private void resetState(){
		this.knownHostKey = null;
		this.acceptAnyServerCert = false;
		this.acceptedFingerprint = "";
		this.serverCaKey = "";
		this.signedCert = "";
		this.userName = "";
		this.password = "";
		this.serverHostKey = null;
		this.passwordPrompt = "";
		this.authMode = 2;
		this.useNoneAuth = true;
		this.doNotRepeatAuthMethods = true;
		this.kerberosRealm = null;
		this.kerberosDelegation = true;
		this.allowRejectedSignature = false;
		this.gssapiMechanisms = 0;
		this.kerberosModuleOptions = null;
		this.kerberosKdc = null;
		this.autoSetKerberosProps = false;
		this.autoReconnect = 0;
		this.maxRetryCount = 0;
		this.retryInterval = 5;
		this.nextRetryTime = 0;
		this.retryCount = 0;
		this.reconnecting = false;
		this.reconnectInProgress = false;
		setClientVersion("SSH-2.0-IPWorks SSH Client 2022");
		// Preferred group size, in bits, sent in the group exchange request between the fixed
		// minimum of 1024 and maxDhGroupBits.
		this.preferredDhGroupBits = 2048;
	}

	@Override
	public void setListener(Object apiEfCallbacks) {
		// A listener that implements only one of the two interfaces replaces only that role. The
		// other role keeps its previous object.
		if (apiEfCallbacks instanceof SshEventListener) {
			this.eventListener = (SshEventListener) apiEfCallbacks;
		}
		if (apiEfCallbacks instanceof AuthCallbacks) {
			this.callbacks = (AuthCallbacks) apiEfCallbacks;
		}
		super.setListener(apiEfCallbacks);
	}


	/**
	 * Returns whether the user has been authenticated.
	 */
	public boolean isAuthenticated() { return authenticated; }


	/**
	 * Returns the auto reconnect mode; 0 disables reconnecting.
	 */
	public int getAutoReconnect() { return this.autoReconnect; }


	/**
	 * Returns the maximum number of reconnect attempts; 0 or less means no limit.
	 */
	public int getMaxRetryCount() { return this.maxRetryCount; }


	/**
	 * Returns the number of seconds to wait between reconnect attempts.
	 */
	public int getRetryInterval() { return this.retryInterval; }

	/**
	 * Specifies whether the host key of the server is accepted by default.
	 */
	public boolean isAcceptAnyServerCert() {
		return this.acceptAnyServerCert;
	}


	/**
	 * The user name that will be used for authentication.
	 */
	public String getUserName() {
		return this.userName;
	}


	/**
	 * The password to be used for authentication.
	 */
	public String getPassword() {
		return this.password;
	}


	/**
	 * The authentication mode that will be used (default 2).
	 * 5 selects GSS-API with MIC authentication, 6 custom authentication.
	 */
	public int getAuthMode() { return this.authMode; }


	/**
	 * The mechanisms to be used when authenticating with GSS-API.
	 */
	public int getGssapiMechanisms() {
		return this.gssapiMechanisms;
	}



	public String getServerCaKey() {

		return  this.serverCaKey;
	}

	/**
	 * Sets the auto reconnect mode.
	 */
	public void setAutoReconnect(int autoReconnect) {
		this.autoReconnect = autoReconnect;

	}


	/**
	 * Sets whether the host key of the server is accepted by default.
	 */
	public void setAcceptAnyServerCert(boolean acceptAnyServerCert) {
		this.acceptAnyServerCert = acceptAnyServerCert;

	}


	/**
	 * Sets the user name that will be used for authentication.
	 */
	public void setUserName(String userName) {
		this.userName = userName;

	}


	/**
	 * Sets the password to be used for authentication.
	 */
	public void setPassword(String password) {
		this.password = password;

	}


	/**
	 * Sets the authentication mode that will be used.
	 */
	public void setAuthMode(int authMode) {
		this.authMode = authMode;

	}

	/**
	 * Sets the mechanisms to be used when authenticating with GSS-API.
	 */
	public void setGssapiMechanisms(int gssapiMechanisms) {
		this.gssapiMechanisms = gssapiMechanisms;

	}


	public void setServerCaKey(String fromServerCaKey) {

		this.serverCaKey = fromServerCaKey;
		// The returned list is rebuilt below and stored again.
		String [] arr1 = getHostKeyAlgorithms();
		Vector result = new Vector();
		// With a CA key set, an extra host key algorithm is offered first.
		if(!StringUtil.isEmpty(fromServerCaKey)) {
			result.add("");
		}
		for(int i=0; i < arr1.length; i++) {
			if (!arr1[i].equalsIgnoreCase("")) result.add(arr1[i]);
		}
		String[] publicKeysCa = new String[result.size()];
		for(int i =0; i < result.size(); i++) publicKeysCa[i] = (String) result.get(i);
		setHostKeyAlgorithms(publicKeysCa);
	}

	/**
	 * Sets the hash algorithm used for host key fingerprints (default "SHA256").
	 */
	public void setFingerprintHashAlgorithm(String fingerprintHashAlgorithm ) {
		this.fingerprintHashAlgorithm = fingerprintHashAlgorithm;
	}


	public String getFingerprintHashAlgorithm() { return this.fingerprintHashAlgorithm; }


	@Override
	public void reset() {
		// The base reset runs first, so the defaults set by resetState win for any fields both
		// touch.
		super.reset();
		resetState();
	}

	/**
	 * Called when a connection has been restored.
	 */
	protected void onReconnected() {
	}

	/**
	 * Called when a reconnect attempt has failed.
	 *
	 * @param errorCode    The error code.
	 * @param description  The error message.
	 * @param retryAttempt The number of this attempt.
	 * @param retryLimit   The attempts left, or -1 when there is no limit.
	 */
	protected void onReconnectionError( int errorCode, String description,  int retryAttempt,  int retryLimit) {
	}


	/**
	 * Makes one reconnect attempt.
	 */
	protected void connectOnce() {

		// Already connected: the attempt counts as done, and no callback is made and no counter is
		// changed.
		if(isConnected()){
			return;
		}

		boolean[] doAbort = {false};
		// Attempts left after this one, or -1 without a limit. For example, maxRetryCount 5 and
		// retryCount 1 give 5 - 1 - 1 = 3.
		int lastRetryAttempt = this.getMaxRetryCount() <= 0 ? -1 : this.getMaxRetryCount() - this.retryCount - 1;
		onReconnectAttempt(this.getRemoteHost(), this.getRemotePort(), (this.retryCount + 1), lastRetryAttempt, this.getMaxRetryCount(), this.getRetryInterval(), 0, 0, doAbort);
		// An abort clears reconnecting, so later receive calls stop trying until the next
		// successful connect sets it again.
		if (doAbort[0]) {
			this.reconnecting = false;
			return;
		}

		// setConnected also locks connectionLock. Java monitors are reentrant, so the nested lock
		// taken when this runs from receive does not block.
		synchronized (connectionLock) {
			try {
				// Runs the full doConnect sequence, including authentication. Any failure comes
				// out as an exception handled below.
				setConnected(true);

				if(isConnected()) {
					this.retryCount = 0;
					onReconnected();
				}
			} catch (Exception e) {

				// Errors are reported only if the connection really stayed down. The exception is
				// then rethrown, so tryReconnect counts the failure.
				if(!isConnected()){
					this.onError(AsnException.codeOf(e), AsnException.describe(e));
					this.onReconnectionError(AsnException.codeOf(e), AsnException.describe(e), this.retryCount + 1, lastRetryAttempt);
				}

				throw new AsnException(e);
			}
		}

	}

	protected void tryReconnect() {

		// Three guards apply in order: an attempt already running, the retry limit already
		// reached, and the wait interval not yet over. Each returns without changing state.
		if(this.reconnectInProgress) return;
		if(this.getMaxRetryCount() > 0 && this.retryCount >= this.getMaxRetryCount()) return;
		if (System.currentTimeMillis() < this.nextRetryTime) return;

		try {
			this.reconnectInProgress = true;
			connectOnce();
			// A successful attempt, including the case where connectOnce returned because the
			// client was already connected, restarts the count.
			retryCount = 0;
		} catch (Exception e) {
			retryCount++;
			// An AsnException with code 301 stops reconnecting and clears the counter instead of
			// counting as a failed attempt.
			if (e instanceof AsnException && (((AsnException) e).getCode() == 301)) {
				this.reconnecting = false;
				retryCount = 0;
			}
		} finally {
			// Reaching the limit stops reconnecting, and the error is reported only when the
			// connection is still down. For example, with maxRetryCount 3 the third failure sets
			// retryCount to 3 and ends the attempts.
			if(this.reconnecting && this.getMaxRetryCount() > 0 && this.retryCount >= this.getMaxRetryCount()) {
				this.reconnecting = false;

				if(!isConnected()) {
					onError(1037, "Reconnection attempts stopped. MaxRetryCount reached.");
				}
			}
			// The interval is set after success and failure alike. For example, retryInterval 5
			// delays the next attempt by 5000 ms.
			this.nextRetryTime = System.currentTimeMillis() + retryInterval * 1000;
			reconnectInProgress = false;
		}

	}

	@Override
	void receive( int intHandle) throws AsnException {
		// Handles reconnection when the connection is lost.
		Exception except = null;

		try{
			// The exception is held, not thrown at once, so the reconnect path below can handle it
			// instead.
			super.receive(intHandle);
		}catch(Exception e){
			except = e;
		}

		// While reconnecting with auto reconnect on, an error is reported and the socket closed,
		// but the exception is not rethrown. tryReconnect is called on every pass, and it returns
		// quickly while the client is connected.
		if(!reconnectInProgress && reconnecting && getAutoReconnect() > 0){
			if(except != null) {
				onError(AsnException.codeOf(except), AsnException.describe(except));
				closeSocket();
			}

			synchronized (connectionLock) {
				tryReconnect();
			}
		}
		else if (except != null) {
			// Without the reconnect path, the failure reaches the caller wrapped in an
			// AsnException.
			throw new AsnException(except);
		}
	}


	/**
	 * Sets or returns the value of one of the class's configuration settings.
	 * @param config The configuration setting to process.
	 */
	@Override
	protected String config(ConfigProperty config) {
		// Each branch handles a get by returning the value as text and a set by storing it. Sets
		// reach the final return of "". Names not matched here go to the base class.
		if (config.isNamed("UseNone")) {
			if(config.isGet()) {
				return "" + useNoneAuth;
			} else {
				useNoneAuth = config.getBoolean();
			}
		} else if(config.isNamed("AcceptAnyServerCert")|| config.isNamed("SSHAcceptAnyServerHostKey")) {
			if(config.isGet()) {
				return "" + isAcceptAnyServerCert();
			} else {
				setAcceptAnyServerCert(config.getBoolean());
			}
		} else if(config.isNamed("SSHAcceptServerHostKeyFingerPrint")) {
			if(config.isGet()) {
				return acceptedFingerprint;
			} else {
				acceptedFingerprint = config.getValue();
			}
		} else if(config.isNamed("SSHAcceptServerCAKey")) {
			if(config.isGet()) {
				return getServerCaKey();
			} else {
				setServerCaKey(config.getValue());
			}
		} else if(config.isNamed("DoNotRepeatAuthMethods")) {
			if(config.isGet()) {
				return "" + doNotRepeatAuthMethods;
			} else {
				doNotRepeatAuthMethods = config.getBoolean();
			}
		} else if(config.isNamed("ClientSSHVersion") || config.isNamed("ClientSSHVersionString")) {
			if (config.isGet()){
				return getClientVersion();
			} else {
				setClientVersion(config.getValue());
			}
		} else if((config.isNamed("ServerSSHVersion") || config.isNamed("ServerSSHVersionString")) && config.isGet()) {
			return getServerVersionString();
		} else if(config.isNamed("KerberosRealm")) {
			if(config.isGet()) {
				return kerberosRealm;
			} else {
				kerberosRealm = config.getRawValue();
			}
		} else if(config.isNamed("KerberosModuleOptions")) {
			if(config.isGet()) {
				return kerberosModuleOptions;
			} else {
				kerberosModuleOptions = config.getValue();
			}
		} else if(config.isNamed("KerberosKDC")) {
			if(config.isGet()) {
				return kerberosKdc;
			} else {
				kerberosKdc = config.getValue();
			}
		} else if(config.isNamed("AutoSetKerberosProps")) {
			if(config.isGet()) {
				return "" + autoSetKerberosProps;
			} else {
				autoSetKerberosProps = config.getBoolean();
			}
		} else if(config.isNamed("KerberosDelegation")) {
			if(config.isGet()) {
				return "" + kerberosDelegation;
			} else {
				kerberosDelegation = config.getBoolean();
			}
		} else if(config.isNamed("GSSAPIMechanisms")) {
			if(config.isGet()) {
				return "" + getGssapiMechanisms();
			} else {
				setGssapiMechanisms(config.getInt());
			}
		} else if(config.isNamed("PreferredDHGroupBits")) {
			if(config.isGet()) {
				return "" + preferredDhGroupBits;
			} else {
				// The value is passed through KexAlgorithms' clamp before it is stored, so
				// out-of-range sizes are not kept as given.
				preferredDhGroupBits = KexAlgorithms.clampPreferredGroupBits(config.getInt());
			}
		} else if(config.isNamed("MaxDHGroupBits")) {
			if(config.isGet()) {
				return "" + maxDhGroupBits;
			} else {
				maxDhGroupBits = KexAlgorithms.clampMaxGroupBits(config.getInt());
			}
		} else if (config.isNamed("AllowRejectedSignature")) {
			// A get returns early, and a set falls through to the shared return of "".
			if (config.isGet()) return "" + allowRejectedSignature;
			allowRejectedSignature = config.getBoolean();
		} else if (config.isNamed("UpdateTerminalSize") && !config.isGet()) {
			// Value: channel,width,height,inPixels
			String[] arr = StringUtil.split(config.getValue(), ",");
			// Exactly four comma-separated parts are required, and anything else is ignored
			// without an error. For example, "1,80,24,false" resizes channel "1" to 80 by 24
			// characters, while "true" as the last part sends the sizes as pixels.
			if (arr.length == 4) {
				changeWindowSize(getChannel(arr[0]), (int)StringUtil.parseLong(arr[1]), (int)StringUtil.parseLong(arr[2]),
						compareIgnoreCase(arr[3], "true") == 0);
			}
		} else if(config.isNamed("SignedSSHCert")) {
			if(config.isGet()) {
				return "" + signedCert;
			} else {
				signedCert = config.getValue();
			}
		} else if (config.isNamed("SSHPubKeyAuthSigAlgorithms")) {
			if (config.isGet()) {
				return getPubKeyAuthSigAlgorithms();
			}
			setPubKeyAuthSigAlgorithms(config.getValue());
		} else if (config.isNamed("PasswordPrompt")) {
			if (config.isGet()) {
				return passwordPrompt;
			} else {
				passwordPrompt = config.getValue();
			}
		} else if (config.isNamed("AutoReconnect")) {
			if (config.isGet()) {
				return "" + autoReconnect;
			} else {
				autoReconnect = config.getInt();
			}
		} else if (config.isNamed("MaxRetryCount")) {
			if (config.isGet()) {
				return "" + maxRetryCount;
			} else {
				maxRetryCount = config.getInt();
			}
		} else if (config.isNamed("RetryInterval")) {
			if (config.isGet()) {
				return "" + retryInterval;
			} else {
				retryInterval = config.getInt();
			}
		} else if (config.isNamed("SSHFingerprintHashAlgorithm")) {
			if (config.isGet()) {
				return getFingerprintHashAlgorithm();
			} else {
				setFingerprintHashAlgorithm(config.getValue());
			}
		} else if (config.isNamed("EnablePageantAuth")) {
			if (config.isGet()) {
				return "" + enablePageantAuth;
			} else {
				enablePageantAuth = config.getInt();
			}
		} else if (config.isNamed("FallbackKeyboardAuth")) {
			if (config.isGet()) {
				return "" + fallbackKeyboardAuth;
			} else {
				fallbackKeyboardAuth = config.getBoolean();
			}
		}  else if (config.isNamed("FallbackPasswordAuth")) {
			if (config.isGet()) {
				return "" + fallbackPasswordAuth;
			} else {
				fallbackPasswordAuth = config.getBoolean();
			}
		} else if (config.isNamed("WaitForServerDisconnect")) {
			if (config.isGet()) {
				return "" + waitForServerDisconnect;
			} else {
				waitForServerDisconnect = config.getBoolean();
			}
		} else if (config.isNamed("WaitForChannelClose")) {
			if (config.isGet()) {
				return "" + waitForChannelClose;
			} else {
				waitForChannelClose = config.getBoolean();
			}
		} else if (config.isNamed("TryAllAvailableAuthMethods")) {
			if (config.isGet()) {
				return "" + tryAllAuthMethods;
			} else {
				tryAllAuthMethods = config.getBoolean();
			}
		} else if (config.isNamed("SSHFingerPrintMD5") && config.isGet()) {
			// Each of the three fingerprint names asks the key for a different hash name. Outside
			// the server authentication callback the key is null and the result is "".
			if (fingerprintHostKey != null) {
				return fingerprintHostKey.getFingerprint("");
			}
		} else if (config.isNamed("SSHFingerPrintSHA1") && config.isGet()) {
			if (fingerprintHostKey != null) {
				return fingerprintHostKey.getFingerprint("SHA1");
			}
		} else if (config.isNamed("SSHFingerPrintSHA256") && config.isGet()) {
			if (fingerprintHostKey != null) {
				return fingerprintHostKey.getFingerprint("SHA256");
			}
		} else if (config.isNamed("SendExtInfoC")) {
			if (config.isGet()) {
				return "" + sendExtInfo;
			}
			sendExtInfo = config.getBoolean();
		} else {
			return super.config(config);
		}
		// Shared result of every set, and of fingerprint queries made when no key is present.
		return "";
	}

	/**
	 * Opens or closes the connection.
	 * @param connect when true, connect to the remote host; when false, log off and disconnect.
	 */
	@Override
	public void setConnected(boolean connect) {
		synchronized (connectionLock) {

			if (connect) {
				// A second connect is refused with code 104 instead of replacing the live session.
				if(isConnected()) throw new AsnException(104, "Already connected. If you want to reconnect, close the current connection first.");
				try{
					doConnect();
					// Only a completed doConnect, which includes authentication, makes the
					// connection eligible for auto reconnect.
					reconnecting = true;
				}catch(Exception ex){
					// A failed connect closes the transport first. An AsnException keeps its own
					// code, and any other exception is wrapped with code 1036.
					super.setConnected(false);
					if (ex instanceof AsnException) throw new AsnException(ex);
					String msg = "SSH connection failed: " + AsnException.describe(ex);
					throw new AsnException(ex, 1036, msg);
				}
			} else {
				// Disconnecting when not connected does nothing. Otherwise the order is: hook,
				// stop auto reconnect so receive does not reconnect during logoff, close channels,
				// send the disconnect message, then wait as configured.
				if (isConnected()) {
					beforeLogoff();
					reconnecting = false;
					loggingOff = true;
					try {
						Hashtable channels = getChannels();
						//close all channels
						ValueCursor ChannelCursor = HashUtil.cursor(channels);
						while (ChannelCursor.hasNext()) {
							String key = (String) ChannelCursor.next();
							// Each channel's close is tried on its own, so one failing close does
							// not leave the others open.
							try { // Continue with the remaining channels even after an error.
								((SshChannel) HashUtil.get(channels, key)).close();
							}
							catch (Exception ignored) {

							}
						}
						//close the connection
						sendDisconnect(11, "logoff");
						// Blocking applies only in async mode with at least one wait enabled. The
						// receiver is suspended here and resumed in the finally block, so each
						// suspend is paired with a resume even when a wait throws.
						boolean clientRequestedBlocking = asyncMode && (waitForChannelClose || waitForServerDisconnect);
						try {

							if (clientRequestedBlocking) suspendReceiver();

							if (waitForChannelClose) {
								// Runs doEvents until the channel table is empty or the connection
								// ends. There is no timeout.
								while (isConnected() && HashUtil.size(channels) > 0) {
									doEvents();
								}
							}
						} finally {
							// The table is cleared whether or not the wait finished, so no channel
							// stays listed after logoff.
							channels.clear();

							// When waiting for the server, the loop runs until the server closes
							// the connection. Otherwise the base class closes it at once.
							if (waitForServerDisconnect) {
								while (isConnected()) {
									doEvents();
								}
							}
							else {
								super.setConnected(false);
							}

							if (clientRequestedBlocking) resumeReceiver();
						}
					} finally {
						loggingOff = false;
					}
				}
			}
		}
	}

	// Hook run before the channels are closed on logoff.
	private void beforeLogoff() {
	}


	/**
	 * Connects to the remote host and authenticates for the "ssh-connection" service.
	 */
	@Override
	protected void doConnect() {
		// Any socket from an earlier session is closed first. serverHostKey is cleared so that
		// onDhReply treats the next host key as new and runs the full acceptance check.
		closeSocket(); // Ensure socket is closed before connecting.
		serverHostKey = null;
		setClientVersionString(clientVersion);
		setClientSide(true);
		super.configureTransport(true, true);
		super.doConnect();
		// Authentication happens inside connect, so a connection that reports success is already
		// authenticated for "ssh-connection".
		authenticate("ssh-connection");
		// The receiver resumes only after authentication, whose synchronous sendAndReceive calls
		// read the replies directly.
		resumeReceiver();
	}


	/**
	 * Disconnects from the remote host.
	 */
	public void disconnect() {
		setConnected(false);
	}


	@Override
	protected void setDefaultPort() {
		setRemotePort(22); // SSH Port
	}

	@Override
	protected String chooseAlgorithm( String[] ciphers,  String[] macs) {
		return chooseFirstMatch(ciphers, macs);
	}

	@Override
	public void setClientPublicValue(BigInteger n) {
		// Stores the client's DH public value. onKexInit and onDhGroup send it to the server.
		this.clientPublicValue = n;

	}

	/**
	 * Sets the DH public value received from the server.
	 * @param dhPublicValue DH public value from server.
	 */
	public void setDhPublicValue(BigInteger dhPublicValue) {
		// Stores the server's DH public value, taken from the reply or the GSS completion message.
		// Both shared secret computations and the exchange hash read it.
		this.serverPublicValue = dhPublicValue;
	}

	/**
	 * Sets the local key exchange public key bytes.
	 * @param exchangeHashBytes the bytes to set.
	 */
	public void setExchangeHashBytes(byte[] exchangeHashBytes) {
		// Stores the client's ephemeral key exchange public key. sendEcdhInit sets it, and
		// onKexInit sends it with the GSS token for GSS-ECDH.
		this.localKexPublicKey = exchangeHashBytes;
	}

	/**
	 * Sets the server's key exchange public key bytes.
	 * @param fromServerPublicBytes the bytes received from the server.
	 */
	public void setServerPublicBytes(byte[] fromServerPublicBytes) {
		// Stores the server's ECDH public key bytes, which the agreement step wraps in an
		// EcKeyPair of the same curve.
		this.remoteKexPublicKey = fromServerPublicBytes;
	}

	private void computeSharedSecretWithProvider(){
		// ECDH and GSS-ECDH agree on a secret with the server's key on the local curve. Every
		// other algorithm uses the DH prime and generator through DhUtil, and a DH failure becomes
		// error 1038.
		if(KexAlgorithms.isEcdh(kexAlgorithm)|| KexAlgorithms.isGssEcdh(kexAlgorithm)){
			byte[] mTmp1 = null;

			EcKeyPair zOtherKeyPair = new EcKeyPair(this.ecdhKeyPair.curveType, this.remoteKexPublicKey);
			try {
				mTmp1 = CryptoUtil.agree(this.ecdhKeyPair, zOtherKeyPair);
			}catch(Exception e){
				this.onError(1038, AsnException.describe(e));
			}
			// The 1 makes the bytes count as an unsigned big-endian number, so a leading byte 0xFF
			// gives 255 and not -1.
			this.sharedSecret = new BigInteger(1, mTmp1);

		}else{
			try {
				this.sharedSecret = new BigInteger(1, DhUtil.computeSharedSecret(this.dhPrivateExponent, this.serverPublicValue, dhPrime, dhGenerator));
			}catch(Exception e){
				throw new AsnException(1038, "Diffie Hellman failed. " + e.getMessage());
			}
		}
	}

	/**
	 * Calculates the shared secret.
	 */
	@Override
	public void calculateSharedSecret() {
		// useDhProvider chooses between the provider-backed computation and the in-class one
		// below. Both store the result in sharedSecret.
		if(useDhProvider){
			computeSharedSecretWithProvider();
			return;
		}

		if(KexAlgorithms.isEcdh(kexAlgorithm)|| KexAlgorithms.isGssEcdh(kexAlgorithm)){
			byte[] mTmp1 = null;
			EcKeyPair zOtherKeyPair = new EcKeyPair(this.ecdhKeyPair.curveType, this.remoteKexPublicKey);
			try{
				mTmp1 = CryptoUtil.agree(this.ecdhKeyPair, zOtherKeyPair);
			}catch(Exception e){
				this.onError(1038, AsnException.describe(e));
			}
			this.sharedSecret = new BigInteger(1, mTmp1);
		}else{
			// The shared secret is the server's value raised to the private exponent modulo the
			// prime. For example, prime 23, exponent 6 and server value 19 give 19^6 mod 23 = 2.
			this.sharedSecret = this.serverPublicValue.modPow(this.dhPrivateExponent, this.dhPrime);
		}
	}

	@Override
	public void setClientVersionString(String x) { this.clientVersionString = x; }

	@Override
	public void setServerVersionString(String y) { this.serverVersionString = y; }

	/**
	 * Returns the server's version string.
	 */
	public String getServerVersionString() { return serverVersionString; }

	@Override
	public void setClientKexInit(byte[] z) { this.clientKexInit = z; }

	@Override
	public void setServerKexInit(byte[] A) { this.serverKexInit = A; }

	/**
	 * Starts the key exchange chosen from the exchanged KEXINIT packets.
	 */
	@Override
	protected void onKexInit(HeaderBlock block) {
		// The base class handles the KEXINIT exchange and sets kexAlgorithm. The algorithm's
		// family then decides which first message the client sends.
		super.onKexInit(block);
		if(KexAlgorithms.isGroupExchange(this.kexAlgorithm)){
			// For group exchange, only the size request goes out here. The DH key pair is made
			// later in onDhGroup, once the server has sent the group.
			sendDhGroupExchangeRequest();
		}else if(KexAlgorithms.isEcdh(this.kexAlgorithm)){
			sendEcdhInit();
		}else if(KexAlgorithms.isGss(this.kexAlgorithm)){
			byte[] extrabytes;

			if(KexAlgorithms.isGssEcdh(this.kexAlgorithm)) {
				// For GSS-ECDH this only creates and stores the local key, because sendEcdhInit
				// does not send anything for GSS algorithms.
				sendEcdhInit();
				extrabytes = this.localKexPublicKey;
			}else {
				generateDhKeyPair();
				// BigInteger.toByteArray gives the shortest two's-complement bytes, with a leading
				// zero when the top bit is set.
				extrabytes = getClientPublicValue().toByteArray();
			}

			// Must run before the packet is built, because it sets kerberosToken, the first field
			// written.
			initGssKeyExchange();

			HeaderBlock message = newPacket((byte)30);
			message.writeBytes(this.kerberosToken);
			message.writeBytes(extrabytes);

			sendPacket(message, true);
		}else{
			generateDhKeyPair();

			trace("Sending Diffie-Hellman key exchange initialization request.");
			HeaderBlock message = newPacket((byte)30);
			message.writeBytes(getClientPublicValue().toByteArray());
			sendPacket(message, true);
		}
	}

	/**
	 * Requests a Diffie-Hellman group from the server.
	 */
	protected void sendDhGroupExchangeRequest() {
		trace("Sending Diffie-Hellman Group key exchange initialization request.");
		HeaderBlock message = newPacket((byte)34);
		// The minimum is fixed at 1024 bits. The preferred and maximum sizes come from fields that
		// config clamps.
		message.writeInt(1024);  // min
		message.writeInt(this.preferredDhGroupBits);
		message.writeInt(this.maxDhGroupBits);	//max
		sendPacket(message, true);
	}

	/**
	 * Generates the ECDH key pair and sends the client's public key.
	 */
	protected void sendEcdhInit() {
		trace("Sending ECDH key exchange initialization request.");

		try {
			HeaderBlock message = newPacket((byte)30);
			SlotHolder parms = CryptoUtil.getCurveParameters("");

			// Each recognised name selects a curve index and the digest used for the exchange
			// hash. A name that matches no branch leaves both as they were before this call.
			if(kexAlgorithm.equals("ecdh-sha2-nistp256") || kexAlgorithm.equals(KexAlgorithms.NISTP256_ALIAS) || kexAlgorithm.startsWith("gss-nistp256-")) {
				CryptoUtil.selectCurve(parms, 0x00);
				kexDigest = CryptoUtil.getDigest("SHA256");
			} else if(kexAlgorithm.equals("ecdh-sha2-nistp384")) {
				CryptoUtil.selectCurve(parms, 0x01);
				kexDigest = CryptoUtil.getDigest("SHA384");
			} else if(kexAlgorithm.equals("ecdh-sha2-nistp521")) {
				CryptoUtil.selectCurve(parms, 0x02);
				kexDigest = CryptoUtil.getDigest("SHA512");
			}
			else if(kexAlgorithm.equals("curve25519-sha256")|| kexAlgorithm.equals("")|| kexAlgorithm.equals(KexAlgorithms.CURVE25519_ALIAS)|| kexAlgorithm.startsWith("gss-curve25519-")) {
				CryptoUtil.selectCurve(parms, 0x05);
				kexDigest = CryptoUtil.getDigest("SHA256");
			}

			this.ecdhKeyPair = CryptoUtil.generateKeyPair(parms, true);

			byte[] tmpkey;
			// The curve25519 family sends the raw public key bytes. The other curves send the
			// uncompressed encoding from encodePublicKey(false).
			if (kexAlgorithm.equals("curve25519-sha256")|| kexAlgorithm.equals("")|| kexAlgorithm.equals(KexAlgorithms.CURVE25519_ALIAS)|| kexAlgorithm.startsWith("gss-curve25519-")) {
				tmpkey = this.ecdhKeyPair.rawPublicKey;
			} else {
				tmpkey = this.ecdhKeyPair.encodePublicKey(false);
			}

			setExchangeHashBytes(tmpkey);
			// For GSS key exchange the key is sent with the GSS token instead.
			if (!KexAlgorithms.isGss(kexAlgorithm)) {
				message.writeBytes(tmpkey);
				sendPacket(message, true);
			}
		} catch (CryptoException e) {
			// Crypto failures while choosing the curve or generating the key become error 1038.
			throw new AsnException(1038, AsnException.describe(e));
		}
	}

	/**
	 * Handles the group sent by the server and sends the client's DH value.
	 */
	protected void onDhGroup(HeaderBlock block) {
		// Prime and generator are read as unsigned values in the order the server sends them.
		this.dhPrime = new BigInteger(1, block.readBytes());
		this.dhGenerator = new BigInteger(1, block.readBytes());

		int coreBits = this.dhPrime.bitLength();
		try {
			// Only the SHA-256 group exchange name selects SHA-256. Every other group exchange
			// name uses SHA-1 for the exchange hash.
			if (kexAlgorithm.equals(KexAlgorithms.DH_GEX_SHA256)) {
				kexDigest = CryptoUtil.getDigest("SHA256");
			} else {
				kexDigest = CryptoUtil.getDigest("SHA1");
			}
		} catch (CryptoException e) {
			String msg = "Cannot set diffie-hellman group: " + AsnException.describe(e);
			throw new AsnException(1034, msg);
		}
		// The exponent has coreBits / 8 random bytes, truncated. For example, a 2048-bit prime
		// gives 256 bytes and a 2047-bit prime gives 255. The packet below carries
		// clientPublicValue, which must match this new exponent.
		this.setPrivateExponent(new BigInteger(1, CryptoUtil.randomBytes(coreBits / 8)));

		trace("Sending Diffie-Hellman group exchange init message. Server selected safe prime with order of " + coreBits + " bits.");
		// Message type 32 is the group exchange init, answered by the type 33 reply that
		// handleKexPacket passes to onDhReply.
		HeaderBlock gra = newPacket((byte)32);
		gra.writeBytes(clientPublicValue.toByteArray());
		sendPacket(gra, true);
	}

	/**
	 * Handles the server's key exchange reply: checks the host key and its signature.
	 */
	protected void onDhReply(HeaderBlock block) {
		trace("Verifying server's Diffie-Hellman key exchange response.");

		// The first field is the host key blob. It is stored as given because the exchange hash
		// uses these exact bytes.
		byte[] pubKc = block.readBytes();

		setServerHostKeyBlob(pubKc);
		boolean keyVerified = false;
		// In the signed-key branch this holds the CA key blob from verifySignedHostKey until it is
		// replaced by the exchange signature read later.
		byte[] signature = this.emptyBytes;
		String pubKeyAlgorithm = "";
		String pubKeyAlgorithmAlt = "";
		Certificate cert;
		if (hostKeyAlgorithm.equalsIgnoreCase("")) {
			// Signed host key: check it against its CA and use the plain key it holds.
			Hashtable resultTable = verifySignedHostKey(pubKc);
			cert = new Certificate(Certificate.SSH_PUBLIC_KEY_BLOB, (byte[]) HashUtil.get(resultTable, "HostKey"), "", "");
			signature = (byte[]) HashUtil.get(resultTable, "CAKey");
			keyVerified = StringUtil.equalsIgnoreCase("true", (String) HashUtil.get(resultTable, "Result"));
		}else{
			// X.509 host key algorithms are parsed as certificates so their key algorithms can be
			// passed to the callback. Other algorithms are parsed as a plain SSH public key blob.
			if (isX509Algorithm(hostKeyAlgorithm)){
				cert = new Certificate(pubKc);
				pubKeyAlgorithm = cert.getKeyAlgorithm();
				pubKeyAlgorithmAlt = cert.getAlternateKeyAlgorithm();
			} else {
				cert = new Certificate(Certificate.SSH_PUBLIC_KEY_BLOB, pubKc, "", "");
			}
		}

		// The first key exchange checks the host key; later ones must present the same key.
		if (this.serverHostKey == null) {

			// The key is stored before the verdict. If it is rejected, the connection fails, and
			// doConnect clears it again on the next connect.
			serverHostKey = cert;

			boolean[] marr = new boolean[1];
			// A one-element array so the callback below can change the verdict in place.
			marr[0] = acceptAnyServerCert;

			if (this.knownHostKey != null) {
				PublicKey publickey1 = knownHostKey.getPublicKey();
				PublicKey publickey2 = serverHostKey.getPublicKey();

				// If either key yields no PublicKey, the acceptAnyServerCert verdict stays
				// unchanged.
				if (publickey1 != null && publickey2 != null) {
					marr[0] = publickey1.equals(publickey2);
				}
			}

			// Computed with the configured hash and passed to the callback, whatever the outcome
			// of the fingerprint list check.
			String fp = serverHostKey.getFingerprint(getFingerprintHashAlgorithm());
			if (acceptedFingerprint != null && acceptedFingerprint.length() > 0) {
				String[] comms = StringUtil.split(acceptedFingerprint, ",", true, false);
				if(comms != null && comms.length > 0) {
					// The loop stops at the first entry that matches, ignoring case.
					for (int i = 0; marr[0] == false && i < comms.length; i++) {
						marr[0] |= fp.equalsIgnoreCase(comms[i]);
					}
					if (marr[0] == false) {
						String [] arr = { "SHA256", "SHA1", "" };  // Try the other fingerprint hashes as well.
						// For example, with SHA256 configured and a list that holds only a SHA1
						// fingerprint, the first pass fails, SHA256 is skipped here, the SHA1
						// fingerprint matches and the loop breaks.
						for(int idxarr = 0; idxarr < arr.length; idxarr++ ) {
							// skip the hash already checked.
							if(StringUtil.equalsIgnoreCase(arr[idxarr], getFingerprintHashAlgorithm())) continue;
							String fp2 =  serverHostKey.getFingerprint(arr[idxarr]);
							for (int i = 0; marr[0] == false && i < comms.length; i++) {
								marr[0] |= fp2.equalsIgnoreCase(comms[i]);
							}
							if (marr[0] == true) {
								break;
							}
						}
					}
				}
			}

			if (marr[0] == false && keyVerified && signature.length > 0) { // a verified signed host key from the configured CA is accepted
				// Acceptance through the CA needs all of these: a verified signed key, a non-empty
				// CA blob, and a configured serverCaKey whose decoded blob equals that CA blob
				// byte for byte.
				if (!StringUtil.isEmpty(this.serverCaKey) && StringUtil.bytesEqual(signature, parseSignedCert(serverCaKey, (String[])null))) {
					marr[0] = true;
				}
			}

			String path = "";

			if(isX509Algorithm(hostKeyAlgorithm)) {

				String type[] = new String[1];
				String result[] = new String[1];

				// A validation error leaves the key rejected unless the callback below accepts it.
				int code = -1;
				try{
					// For X.509 host keys the verdict is replaced by the validation result: code 0
					// accepts and any other code rejects, whatever any earlier check decided.
					code = FileUtil.validateHostCertificate(serverHostKey, new Vector(), "", "", 0, "", "", type, result);
				}catch(Exception e){

				}
				marr[0] = code == 0;
				// The path reported by validation is passed to the callback as its cif argument.
				if (!StringUtil.isEmpty(result[0])) path = result[0];

			}

			fingerprintHostKey = serverHostKey;
			// The callback sees the verdict so far and may set it either way. Without callbacks
			// the verdict stands as computed.
			onServerAuthentication(pubKc, fp, hostKeyAlgorithm, pubKeyAlgorithm, pubKeyAlgorithmAlt, path, marr);
			fingerprintHostKey = null;

			// A rejected key ends the key exchange with error 1030, before any signature check or
			// key derivation.
			if (marr[0] == false) {
				throw new AsnException(1030, "Server's host key has been rejected by user.");
			}
		} else {
			trace("Verifying that server's host key matches original.");
			// Compare the public keys, not the encoded bytes.

			PublicKey oldPublicKey = cert.getPublicKey();
			// cert is the key from this reply and serverHostKey the one from the first exchange.
			// If either yields no PublicKey, the check fails.
			PublicKey newPublicKey = serverHostKey.getPublicKey();

			boolean [] marr = new boolean[1];
			marr[0] = false;

			if (oldPublicKey != null && newPublicKey != null) {
				marr[0] = oldPublicKey.equals(newPublicKey);
			}

			if (marr[0] == true) {
				trace("Verified server's host key matched original.");
			} else {
				throw new AsnException(1030, "Server's host key was different during key renegotiation.");
			}
		}

		// After the host key comes the server's ephemeral value: raw bytes for ECDH, otherwise an
		// unsigned DH integer.
		if (KexAlgorithms.isEcdh(this.kexAlgorithm)) {
			setServerPublicBytes(block.readBytes());
		} else {
			setDhPublicValue(new BigInteger(1, block.readBytes()));
		}

		signature = block.readBytes();
		// The exchange hash is computed only now, once the host key blob and both public values
		// are stored.
		computeExchangeHash();

		// The literal that selected the signed-host-key branch is verified as ssh-rsa, matching
		// the plain ssh-rsa key that verifySignedHostKey rebuilds.
		if (hostKeyAlgorithm.equals("")) {
			pubKeyAlgorithm = "ssh-rsa";
		}else{
			pubKeyAlgorithm = hostKeyAlgorithm;
		}

		// The signature is checked against serverHostKey. On a renegotiation this is the key that
		// was accepted first and just matched.
		if (!verifySignature(serverHostKey, pubKeyAlgorithm, signature, getExchangeHash())) {
			throw new AsnException(1031, "Cannot verify server host key.");
		}

		trace("Diffie-Hellman key exchange complete. Calculating key sets.");
		deriveKeys();
		// When skipNewKeys is set, keys are derived but no NEWKEYS message is sent from here.
		if (!skipNewKeys)
			sendNewKeys();
	}

	/**
	 * Sends NEWKEYS and switches to the client keys.
	 */
	@Override
	protected void sendNewKeys(){
		trace("Sending new key packet to server. Setting client keys.");
		sendPacket(newPacket((byte)21), true);
		// Outgoing keys switch right after NEWKEYS is sent, so every later client packet uses the
		// new keys. Incoming keys switch separately in onNewKeys when the server's NEWKEYS
		// arrives.
		setOutgoingKeys(clientCipher, clientCipherKey,
				clientIv, clientMac,
				clientMacKey, clientCompression);
	}

	@Override
	protected void onNewKeys() throws AsnException {
		trace("Received new key packet from server. Setting server keys.");
		super.setIncomingKeys(serverCipher, serverCipherKey,
				serverIv, serverMac,
				serverMacKey, serverCompression);
	}

	/**
	 * Chooses the signature algorithm for public key authentication from the client's
	 * configured list and the algorithms the server announced.
	 */
	private String selectSignatureAlgorithm() {
		// The configured list gets a trailing comma and is split. An empty list becomes a single
		// empty entry, so the loop runs once and the empty-list fallbacks below apply.
		String ret = ",";
		String publickeyAlgorithms = getPubKeyAuthSigAlgorithms();
		if (publickeyAlgorithms != null) {
			ret = publickeyAlgorithms + ret;
		}
		String[] messtert = StringUtil.isEmpty(publickeyAlgorithms) ? new String[] { "" } : StringUtil.split(ret, ",", true, true);
		String[] signatureAlgorithms = (serverSigAlgorithms.length() > 0) ? StringUtil.split(serverSigAlgorithms, ",", true, true) : null;

		// Configured algorithms are tried in order, and the first one that fits the client key
		// type is returned. With no match, error 1032 is thrown.
		for (int ci = 0; ci < messtert.length; ci++) {
			String alg = messtert[ci].trim();

			if(getClientKeyType() == 1) {
				if (signatureAlgorithms != null) {
					// For key type 1 with server-sig-algs known, mutual support is checked across
					// both whole lists, not just the current entry, and rsa-sha2-256 wins over
					// rsa-sha2-512. For example, client "rsa-sha2-512,rsa-sha2-256" against server
					// "rsa-sha2-256,rsa-sha2-512" returns rsa-sha2-256.
					if (StringUtil.contains(messtert, "rsa-sha2-256") && StringUtil.contains(signatureAlgorithms, "rsa-sha2-256")) {
						return "rsa-sha2-256";
					} else if (StringUtil.contains(messtert, "rsa-sha2-512") && StringUtil.contains(signatureAlgorithms, "rsa-sha2-512")) {
						return "rsa-sha2-512";
					}
				}

				if (StringUtil.isEmpty(publickeyAlgorithms) || StringUtil.equalsIgnoreCase(alg, "ssh-rsa")) {
					return "ssh-rsa";
				} else if (StringUtil.equalsIgnoreCase(alg, "rsa-sha2-256")) {
					return "rsa-sha2-256";
				} else if (StringUtil.equalsIgnoreCase(alg, "rsa-sha2-512")) {
					return "rsa-sha2-512";
				} else if (StringUtil.equalsIgnoreCase(alg, "")) {
					return "";
				} else if (StringUtil.equalsIgnoreCase(alg, "")) {
					return "";
				}
			}
			if (getClientKeyType() == 2) {
				if (StringUtil.isEmpty(publickeyAlgorithms) || StringUtil.equalsIgnoreCase(alg, "")) {
					return "";
				}
			}
			if (getClientKeyType() == 3) {
				if (StringUtil.isEmpty(publickeyAlgorithms) || StringUtil.equalsIgnoreCase(alg, "ecdsa-sha2-nistp256") ||
						StringUtil.equalsIgnoreCase(alg, "ecdsa-sha2-nistp384") ||
						StringUtil.equalsIgnoreCase(alg, "ecdsa-sha2-nistp521")) {
					// The algorithm name is the first string of the key blob.
					byte[] derfobarr = getPublicKeyBlob(getCurrentKey());
					HeaderBlock vestbee = new HeaderBlock(derfobarr);
					// For key type 3, the name comes from the key itself, so the ecdsa curve of
					// the key decides it and not the configured entry that matched.
					return vestbee.readString();
				}
			}
			// The ed448 check must come before the general type 4 branch, which would otherwise
			// return ssh-ed25519 for every type 4 key.
			if (getClientKeyType() == 4 && getCurrentKey().getAlternateKeyAlgorithm().equals("1.3.101.113")) {  //ed448 (its key's OID)
				if (StringUtil.isEmpty(publickeyAlgorithms) || StringUtil.equalsIgnoreCase(alg, "ssh-ed448")) {
					return "ssh-ed448";
				}
			}
			if (getClientKeyType() == 4) { //ed25519
				if (StringUtil.isEmpty(publickeyAlgorithms) || StringUtil.equalsIgnoreCase(alg, "ssh-ed25519")) {
					return "ssh-ed25519";
				}
			}
			if (getClientKeyType() == 1) {
				// x509v3-sign-rsa is chosen only when the current key is not a bare key and the
				// entry names it.
				if (!getCurrentKey().isBareKey() && StringUtil.equalsIgnoreCase(alg, "x509v3-sign-rsa")) {
					return "x509v3-sign-rsa";
				}
			}
			if (getClientKeyType() == 2) {
				if (!getCurrentKey().isBareKey() && StringUtil.equalsIgnoreCase(alg, "")) {
					return "";
				}
			}
		}
		if (StringUtil.isEmpty(publickeyAlgorithms)) {
			throw new AsnException(1032, "Cannot find a valid client signing algorithm.");
		} else {
			throw new AsnException(1032, "The client signing algorithm is not available: " + publickeyAlgorithms);
		}
	}

	/**
	 * Authenticates the user for the given service, trying the methods the server offers.
	 */
	protected void authenticate(String s) {
		// The userauth service must be granted before any authentication request is sent.
		requestService("ssh-userauth");
		trace("Authenticating user for service \"" + s + "\".");

		// Send the initial authentication request packet
		HeaderBlock req = newPacket((byte)50);
		req.writeEncodedString(this.userName, "UTF8");
		req.writeEncodedString(s, "US-ASCII");
		// With "none" the server normally replies with its method list, which seeds the loop
		// below. An immediate success reply skips the loop entirely.
		if (useNoneAuth) {
			req.writeEncodedString("none", "US-ASCII");
		} else {
			req.writeString("");
			req.writeBoolean(false);
		}

		trace("Requesting user's authentication mechanism list from SSH host.");

		// The reply lists the authentication methods the server accepts.
		HeaderBlock authres = sendAndReceive(req, new byte[] { });

		String method_arr = "";
		if (messageType(authres) != 52) {
			// On failure, the first string of the reply is the method list, and reading it
			// consumes that field.
			method_arr = authres.readString();
		}

		boolean fallbackModeEnabledAndTriedPassword = false;
		// Methods already tried: 2 password, 3 publickey, 4 keyboard-interactive, 5 gssapi-with-mic, 7 gssapi-keyex.
		boolean[] tried = { false, false, false, false, false, false, false, false };
		tried[0] = true;

		// Each pass takes the first eligible method in this fixed order: custom, publickey,
		// gssapi-keyex, gssapi-with-mic, password, keyboard-interactive. If none is eligible,
		// error 1032 lists the server's methods.
		while(messageType(authres) != 52) {
			// The list from the latest failure reply decides eligibility on this pass.
			String[] method_arr_split = StringUtil.split(method_arr, ",");
			// Label for this pass's method, used in the traces and error texts below.
			String mbuf = "Anonymous";
			HeaderBlock auth_req;

			auth_req = newPacket((byte)50);
			auth_req.writeEncodedString(userName, "UTF8");
			auth_req.writeEncodedString(s, "US-ASCII");

			if (getAuthMode() == 6) {
				trace("Attempting custom authentication.");
				do {
					// The prepared auth_req is not used here. Each round decodes a challenge from
					// the whole current reply, lets onCustomAuth replace it with an answer, and
					// sends that answer, until a success or failure reply arrives.
					String [] promptArr = { decodeChallenge(authres.toByteArray()) };
					onCustomAuth(promptArr);
					HeaderBlock resp = new HeaderBlock();
					resp.writeInt(0);
					resp.writeByte(0);
					resp.append(encodeResponse(promptArr[0]));

					authres = sendAndReceive(resp, this.emptyBytes);

				} while (messageType(authres) != 52 && messageType(authres) != 51);
			}
			else if (StringUtil.contains(method_arr_split, "publickey") && getClientKeyType() != 0 && tried[3] == false) {
				mbuf = "Public key";
				trace("Attempting public key authentication.");
				byte[] az1;
				String strPublicKeyAlg;

				if (StringUtil.isEmpty(this.signedCert) == false) {
					String[] parArr = new String[1];
					az1 = parseSignedCert(signedCert, parArr);
					strPublicKeyAlg = parArr[0];
					// A parse failure only writes a trace, and the request is still sent with
					// whatever was parsed.
					if (az1.length == 0) {
						trace("Failed to parse 'SignedSSHCert': \"" + signedCert + "\".");
					}
				} else {
					strPublicKeyAlg = selectSignatureAlgorithm();
					az1 = buildPublicKeyBlob(strPublicKeyAlg);
					if( getLogLevel() >= 2) log(2, "Selected public key signature algorithm: " + strPublicKeyAlg);
				}

				// First ask whether the key is acceptable, without a signature.
				auth_req.writeEncodedString("publickey", "US-ASCII");
				// False means no signature is included: the server only reports whether it would
				// accept this key.
				auth_req.writeBoolean(false);
				auth_req.writeString(strPublicKeyAlg);
				auth_req.writeBytes(az1);

				authres = sendAndReceive(auth_req, new byte[] { });

				// A type 60 reply means the key is acceptable, so the same request is rebuilt with
				// the flag true and signed.
				if (messageType(authres) == 60) {
					auth_req = newPacket((byte)50);

					auth_req.writeEncodedString(userName, "UTF8");
					auth_req.writeEncodedString(s, "US-ASCII");
					auth_req.writeEncodedString("publickey", "US-ASCII");
					auth_req.writeBoolean(true);

					auth_req.writeString(strPublicKeyAlg);

					auth_req.writeBytes(az1);

					// Signed data: the session id followed by the request from offset 5.
					HeaderBlock localSignature = new HeaderBlock();
					localSignature.writeBytes(getSessionId());
					localSignature.append(auth_req.bytesFrom(5));

					// The request and the signed data go to signRequest together with the chosen
					// algorithm.
					signRequest(auth_req, localSignature.toByteArray(), strPublicKeyAlg);

					authres = sendAndReceive(auth_req, new byte[] { });
					if (messageType(authres) == 51  && this.allowRejectedSignature) {
						// A failure without partial success is then treated as success.
						if(authres.getByte(authres.length() -1) == 0) {
							authres = newPacket((byte)52);
						}
					}
				}
				if (doNotRepeatAuthMethods) {
					tried[3] = true;
				}
			} else if (gssEnabled && StringUtil.contains(method_arr_split, "gssapi-keyex") && KexAlgorithms.isGss(kexAlgorithm) && tried[7] == false) {
				mbuf = "GSS-API KeyExchange";
				trace("Attempting GSS-API KeyExchange authentication.");

				auth_req.writeEncodedString("gssapi-keyex", "US-ASCII");

				HeaderBlock mic = new HeaderBlock();
				mic.writeBytes(getSessionId());
				mic.writeByte((byte)50);
				mic.writeEncodedString(userName, "UTF8");
				mic.writeEncodedString(s, "US-ASCII");
				mic.writeString("gssapi-keyex");
				byte[] t = mic.toByteArray();

				// The MIC covers the session id, request type, user, service and method name built
				// above.
				t = getGssMic(t);

				auth_req.writeBytes(t);

				authres = sendAndReceive(auth_req, new byte[] { });
				if (doNotRepeatAuthMethods) {
					tried[7] = true;
				}

			} else if (gssEnabled && StringUtil.contains(method_arr_split, "gssapi-with-mic") && getAuthMode() == 5 && tried[5] == false) {
				mbuf = "";
				trace("Attempting GSS-API with MIC authentication.");

				auth_req.writeEncodedString("gssapi-with-mic", "US-ASCII");
				String[] oids = KexAlgorithms.getMechanismOids(1);
				// The mechanism count is followed by each OID in its DER encoding from BitWriter.
				auth_req.writeInt(oids.length);
				for (int i = 0; i < oids.length; i++) {
					BitWriter tmpMT = new BitWriter();
					tmpMT.writeOid(oids[i]);
					auth_req.writeBytes(tmpMT.toByteArray());
				}

				authres = sendAndReceive(auth_req, new byte[] { });

				// A type 60 reply means the server accepted a mechanism. The GSS token exchange
				// then runs through the callbacks below.
				if (messageType(authres) == 60) {
					int MONITOR = 1;
					String kPrincipal = this.kerberosRealm;
					String hostName = getServicePrincipal();
					// Without a configured service principal, "host/" plus the remote host name is
					// used.
					if (MONITOR != 0 && (hostName == null || hostName.length() == 0)) {
						hostName = "host/" + getRemoteHost();
					}
					if (MONITOR != 0) {
						trace("Acquiring client Kerberos credentials with service principal '" + hostName + "'.");
					}

					// Data signed for the MIC.
					final HeaderBlock tmpMic = new HeaderBlock();
					tmpMic.writeBytes(getSessionId());
					tmpMic.writeByte((byte)50);
					tmpMic.writeEncodedString(userName, "UTF8");
					tmpMic.writeEncodedString(s, "US-ASCII");
					tmpMic.writeString("gssapi-with-mic");

					// Holds the last packet received during the GSS exchange.
					final HeaderBlock [] holder = new HeaderBlock[1];
					// Holds an empty type 51 packet until the exchange replaces it with a real
					// reply.
					holder[0] = newPacket((byte)51);

					GssContext.authenticate(new GssContext() {
						@Override
						public void onMessage(String message) {
							SshClient.this.onLogMessage(message);
						}

						@Override
						public byte[] exchangeToken(byte[] gssapiToken) {
							// A null token ends the exchange without sending anything.
							if (gssapiToken == null) {
								return null;
							}

							HeaderBlock tokenPacket = SshTransport.newPacket((byte)61);
							tokenPacket.writeBytes(gssapiToken);

							holder[0] = SshClient.this.sendAndReceive(tokenPacket, new byte[] { });

							// A type 61 reply carries the server's next token. Any other reply
							// ends the exchange and stays in holder as the result.
							if (SshTransport.messageType(holder[0]) == 61) {
								byte[] initSecLongBlockData = holder[0].readBytes();
								SshClient.this.trace("Calling initSecContext." + ((initSecLongBlockData != null) ? " Server Token has " + initSecLongBlockData.length + " bytes." : ""));
								return initSecLongBlockData;
							} else {
								SshClient.this.trace("GSSAPI-WITH-MIC authentication failed - invalid server response");
								return null;
							}
						}

						@Override
						public void onUserName(String username) {
							SshClient.this.trace("Authenticating with username '" + username + "'.");
						}

						@Override
						public byte[] getMicData() {
							SshClient.this.trace("Signing GSSAPI MIC packet.");
							return tmpMic.toByteArray();
						}

						@Override
						public void sendMic(byte[] rawMic) {
							HeaderBlock micPacket = SshTransport.newPacket((byte)66);
							micPacket.writeBytes(rawMic);
							// The reply to the MIC becomes the final authentication result.
							holder[0] = SshClient.this.sendAndReceive(micPacket, new byte[] { });
						}
					},
							getUserName(),
							null,
							getPassword(),
							hostName,
							kerberosModuleOptions,
							kPrincipal,
							kerberosKdc,
							autoSetKerberosProps
					);

					// The loop continues from the last packet of the GSS exchange.
					authres = holder[0];

				}

				if (doNotRepeatAuthMethods) {
					tried[5] = true;
				}

			}
			else if (StringUtil.contains(method_arr_split, "password")
					&&(fallbackPasswordAuth || (password != null && password.length() > 0))
					&& tried[2] == false ) {
				mbuf = "Password";
				trace("Attempting password authentication.");

				// Prompt for the password on a retry or when falling back to password authentication.
				if (fallbackModeEnabledAndTriedPassword || fallbackPasswordAuth) {
					String [] ar = { "" };
					onKeyboardInteractive("", "Please enter the password.", "Password: ", ar, true);
					// A null answer, or one left unchanged without callbacks, becomes an empty
					// password.
					password = ar[0] == null ? "" : ar[0];
				}

				auth_req.writeEncodedString("password", "US-ASCII");
				auth_req.writeBoolean(false); // no new password
				auth_req.writeEncodedString(password, "UTF8");

				authres = sendAndReceive(auth_req, new byte[] { });

				// A type 60 reply here is the server's request to change the password. The client
				// asks for a new one and sends both old and new.
				if (messageType(authres) == 60) {
					trace("SSHHost has requested that the user change their password.");

					String [] ar = { "" };
					onKeyboardInteractive("", "Please enter a new password.", "New password: ", ar, true);
					if (ar[0] == null) {
						ar[0] = "";
					}
					trace("Requesting new user password.");

					auth_req = newPacket((byte)50);
					auth_req.writeEncodedString(userName, "UTF8");
					auth_req.writeEncodedString(s, "US-ASCII");
					auth_req.writeEncodedString("password", "US-ASCII");
					auth_req.writeBoolean(true);		// Change password is true.
					auth_req.writeEncodedString(password, "UTF8");  // old
					auth_req.writeEncodedString(ar[0], "UTF8"); // new

					authres = sendAndReceive(auth_req, new byte[] { });

					// Unless the change fails, the new password replaces the stored one, so later
					// retries and prompts use it.
					if(messageType(authres) != 51)
					{
						// keep the changed password
						password = ar[0];
					}
				}

				if (doNotRepeatAuthMethods) {
					tried[2] = true;
				}

			}
			else if (StringUtil.contains(method_arr_split, "keyboard-interactive") && tried[4] == false) {
				mbuf = "Keyboard-Interactive";
				trace("Attempting keyboard-interactive authentication.");

				auth_req.writeEncodedString("keyboard-interactive", "US-ASCII");
				// Empty language and submethod fields.
				auth_req.writeString("");
				auth_req.writeString("");

				authres = sendAndReceive(auth_req, new byte[] { });

				// Answer info requests until the server sends something else.
				while (messageType(authres) == 60) {
					String name = authres.readString();
					String instruction = authres.readString();
					// The language field is read and discarded.
					authres.readString();
					int num = authres.readInt();

					String [] ar = { "" };
					auth_req = newPacket((byte)61);
					auth_req.writeInt(num);

					// With no prompts, the callback still runs once with the name and instruction.
					// The response carries only the count 0.
					if (num == 0) {
						onKeyboardInteractive(name, instruction, "", ar, false);
					} else {
						for (int i = 0; i < num; i++) {
							String prompt = authres.readString();
							boolean echo = authres.readBoolean();

							// A prompt matching passwordPrompt is answered with the password.
							if (WildcardMatcher.matches(prompt.toLowerCase().trim(),
									passwordPrompt.toLowerCase())) {
								// Pre-filled so the callback sees the password and may keep or
								// replace it. For example, the prompt "Password: " is matched as
								// "password:".
								ar[0] = password;
							}

							onKeyboardInteractive(name,
									instruction,
									prompt,
									ar,
									echo);

							auth_req.writeString(ar[0] == null ? "" : ar[0]);
							// Cleared so the next prompt does not inherit this answer.
							ar[0] = "";
						}
					}

					authres = sendAndReceive(auth_req, new byte[] { });
				}

				if (doNotRepeatAuthMethods) {
					tried[4] = true;
				}
			} else {
				//no more methods to try
				String err = "Cannot authenticate with provided credentials. ";
				err += "The following authentication methods are available for this user: " + method_arr + ".";
				throw new AsnException(1032, err);
			}

			// A failure reply brings a fresh method list for the next pass. The checks below still
			// use the list split at the top of this pass.
			if (messageType(authres) == 51) {
				method_arr = authres.readString();
				boolean partialsuc = authres.readBoolean();
				// With partial success the pass ends with the success trace, and the loop
				// continues with the new list.
				if (!partialsuc) {
					// The password retry at the end runs only when fallbackKeyboardAuth or
					// tryAllAuthMethods is on, password was offered and already tried, and no
					// retry has happened yet. In every other case the fallbacks are checked and
					// then the error is thrown.
					if (!fallbackKeyboardAuth && !tryAllAuthMethods
							|| !StringUtil.contains(method_arr_split, "password")
							|| !tried[2]
							|| fallbackModeEnabledAndTriedPassword) {
						// Fallbacks move on to an untried keyboard-interactive or password method
						// instead of failing.
						if (fallbackKeyboardAuth && StringUtil.contains(method_arr_split, "keyboard-interactive") && tried[4] == false) {
							trace(mbuf + " authentication failed. Attemping keyboard-interactive authentication.");
							continue;
						}
						if (fallbackPasswordAuth && StringUtil.contains(method_arr_split, "password") && tried[2] == false) {
							trace(mbuf + " authentication failed. Attemping Password authentication.");
							continue;
						}
						// With tryAllAuthMethods, the loop continues while any other method is
						// still eligible under the same conditions its branch uses.
						if (tryAllAuthMethods &&
								(StringUtil.contains(method_arr_split, "password") && tried[2] == false && password != null && password.length() > 0
								|| StringUtil.contains(method_arr_split, "publickey") && tried[3] == false && getClientKeyType() != 0
								|| StringUtil.contains(method_arr_split, "gssapi-with-mic") && tried[5] == false && gssEnabled && getAuthMode() == 5
								|| StringUtil.contains(method_arr_split, "keyboard-interactive") && tried[4] == false)) {
							trace(mbuf + " authentication failed.");
							continue;
						}

						String possibleReason = "";
						// For example, a failed public key attempt with client list "ssh-rsa" and
						// server list "rsa-sha2-256,rsa-sha2-512" shares no algorithm, so the
						// error names that as the possible reason.
						if (mbuf.equals("Public key") && serverSigAlgorithms.length() > 0) {
							boolean supported = false;

							String [] clientSupportedSigAlgs = StringUtil.split(getPubKeyAuthSigAlgorithms(), ",", true, true);
							String [] serverSupportedSigAlgs = StringUtil.split(serverSigAlgorithms, ",", true, true);

							for (int i = 0; i < clientSupportedSigAlgs.length; i++) {
								if (StringUtil.contains(serverSupportedSigAlgs, clientSupportedSigAlgs[i].trim())) {
									supported = true;
									break;
								}
							}

							if (supported == false) {
								String toStr = StringUtil.join(",", clientSupportedSigAlgs);
								possibleReason = "no mutually supported public key signature algorithms (client: " + toStr + " server: " + serverSigAlgorithms + ")";
							}
						}

						String err = mbuf + " authentication failed. ";
						err += "The following authentication methods are available for this user: " + method_arr + ".";
						if (!possibleReason.equals("")) {
							err += " Possible reason: " + possibleReason;
						}
						trace(err);
						throw new AsnException(1032, err);
					}
					// Retry password authentication once, prompting for the password.
					tried[2] = false;
					// Makes the password branch prompt on the retry, and stops the retry from
					// repeating.
					fallbackModeEnabledAndTriedPassword = true;
					continue;
				}
			}
			trace(mbuf + " authentication succeeded.");
		}

		if (serverCompression.equals("")) {
			// When serverCompression equals this literal, compression starts only now, after
			// authentication.
			startDelayedCompression();
		}
		trace("Successfully authenticated user for service \"" + s + "\".");
		// Set only once the loop has ended with a success reply. onDisconnected clears it.
		authenticated = true;
	}

	/**
	 * Requests a terminal for the channel.
	 */
	protected void requestPty(SshChannel channel, String terminalType, int width, int height, boolean inPixels, String termModes) {
		int channelId = channel.getLocalNumber();

		trace("Attempting to open " + terminalType + " terminal for channel [" + channelId + "].");
		HeaderBlock req;
		HeaderBlock res;
		req = newPacket((byte)98);
		req.writeInt(channel.getRemoteNumber());
		req.writeString("");
		req.writeBoolean(true); // want reply
		req.writeString(terminalType);
		// Only one size pair is filled and the other is zero. For example, 80 by 24 characters
		// sends 80,24,0,0, and 640 by 480 pixels sends 0,0,640,480.
		req.writeInt( inPixels ? 0 : width );
		req.writeInt( inPixels ? 0 : height );
		req.writeInt( inPixels ? width : 0 );
		req.writeInt( inPixels ? height : 0 );
		req.writeBytes(StringUtil.parseTerminalModes(termModes));

		res = sendAndReceive(req, new byte[] { });
		// Only a type 100 reply counts as failure. Any other reply is taken as success.
		if (messageType(res) == 100) {
			String err = "Could not open " + terminalType + " terminal for channel [" + channelId + "].";
			throw new AsnException(1033, err);
		} else {
			trace("Successfully opened " + terminalType + " terminal for channel [" + channelId + "].");
		}
	}

	/**
	 * Sends a window-change request.
	 */
	protected void changeWindowSize(SshChannel channel, int width, int height, boolean inPixels) {
		int channelId = channel.getLocalNumber();

		trace("Attempting to update terminal size for channel [" + channelId + "].");
		HeaderBlock req;
		req = newPacket((byte)98);
		req.writeInt(channel.getRemoteNumber());
		req.writeString("window-change");
		req.writeBoolean(false); // no reply
		req.writeInt( inPixels ? 0 : width );
		req.writeInt( inPixels ? 0 : height );
		req.writeInt( inPixels ? width : 0 );
		req.writeInt( inPixels ? height : 0 );

		// Written directly without waiting for an answer, because no reply is requested. The
		// success trace follows whatever happens to the request.
		writePacket(req);
		trace("Successfully update terminal size for channel [" + channelId + "].");
	}

	/**
	 * Starts a service such as a shell, a command or a subsystem on the channel.
	 * @param cmd1 the request type
	 * @param cmd2 its argument, if any
	 */
	protected void startService(SshChannel channel, String cmd1, String cmd2) throws AsnException {
		String qstr = "";
		// qstr is used only in messages. For example, ("subsystem", "sftp") is shown as "sftp
		// subsystem", while ("exec", "ls") is shown as "exec".
		if(cmd1.equalsIgnoreCase("subsystem"))
		{
			if(cmd2!=null && cmd2.length()>0) qstr = qstr + cmd2 + " ";
		}
		qstr = qstr + cmd1;

		int channelId = channel.getLocalNumber();

		trace("Attempting to start service \"" + qstr + "\" on channel [" + channelId + "].");
		HeaderBlock req;
		HeaderBlock res;
		req = newPacket((byte)98);
		req.writeInt(channel.getRemoteNumber());
		req.writeString(cmd1);
		req.writeBoolean(true); // want reply
		if(cmd2 != null && cmd2.length() > 0)
			req.writeEncodedString(cmd2, getCharset());

		res = sendAndReceive(req, new byte[] { });
		if (messageType(res) == 100) {
			String err = "Channel request failed: could not start \"" + qstr + "\".";
			throw new AsnException(1033, err);
		} else {
			trace("Successfully started service \"" + qstr + "\" on channel [" + channelId + "].");
		}
	}


	@Override
	protected boolean handlePacket(HeaderBlock block)
	{
		// Before state 4 the packets belong to the key exchange.
		if (kexState != 4) {
			return handleKexPacket(block);
		}
		else {
			switch (messageType(block)) {
				case 53:
					trace("Userauth banner: " + block.readText("UTF8"));
					break;

				case 64:
					// A type 64 packet is read as two integers and a text, reported through
					// onError with code 1032 and consumed here.
					String err = "(" + block.readInt() + "." + block.readInt() + ") " + block.readText("UTF8");
					onError(1032, err);
					break;
				default:
					return super.handlePacket(block);
			}
		}
		return true;
	}


	/**
	 * Parses a signed certificate line "algorithm base64 comment".
	 * Stores the algorithm in outputStringArray[0] and returns the decoded blob,
	 * or an empty array when the line cannot be parsed.
	 */
	protected byte[] parseSignedCert(String s, String[] outputStringArray) {
		try {
			// Empty text and text that does not split into exactly three space-separated parts
			// give an empty array. For example, "alg AAAA comment" stores "alg" and returns the
			// decoded "AAAA".
			if (StringUtil.isEmpty(s)) return this.emptyBytes;
			String [] arr_vals = StringUtil.split(s, " ", true, false);
			if (arr_vals.length != 3) return this.emptyBytes;

			if (outputStringArray != null && outputStringArray.length > 0) {
				outputStringArray[0] = arr_vals[0];
			}
			return StringUtil.decodeBase64(arr_vals[1]);

		} catch (Exception e) {
			// Any parse failure, including bad base64, gives an empty array instead of an
			// exception.
			return this.emptyBytes;
		}
	}

	/**
	 * Acquires Kerberos credentials and the first GSS token for the key exchange.
	 */
	private void initGssKeyExchange() {
		int MONITOR = 1;
		String kPrincipal = this.kerberosRealm;
		String hostName = getServicePrincipal();

		if (MONITOR != 0 && (hostName == null || hostName.length() == 0)) {
			hostName = "host/" + getRemoteHost();
		}
		if (MONITOR != 0) {
			trace("Acquiring client Kerberos credentials with service principal '" + hostName + "'.");
		}

		// exchangeToken returns an empty array here, because during key exchange handleKexPacket
		// moves tokens itself through continueContext.
		gssContext = new GssContext() {
			@Override
			public void onMessage(String message) {
				SshClient.this.onLogMessage(message);
			}

			@Override
			public byte[] exchangeToken(byte[] token) {
				return new byte[0];
			}
		};

		gssContext.initialize(getUserName(),
				null,
				getPassword(),
				hostName,
				kerberosModuleOptions,
				kPrincipal,
				kerberosKdc,
				this.autoSetKerberosProps
		);
		// The first token is sent in the key exchange init that onKexInit builds.
		kerberosToken = gssContext.getToken();
	}

	private byte[] getGssMic(byte[] userAuthRequestAndHostKey) {
		int MONITOR = 1;
		String hostName = getServicePrincipal();

		if (MONITOR != 0 && (hostName == null || hostName.length() == 0)) {
			hostName = "host/" + getRemoteHost();
		}
		if (MONITOR != 0) {
			trace("Acquiring client Kerberos credentials with service principal '" + hostName + "'.");
		}

		// The context is fed the last server token together with the data to sign. The MIC is then
		// taken from it.
		gssContext.update(gssServerToken,
				userAuthRequestAndHostKey);

		return gssContext.getMic();
	}

	private String formatTimestamp(long timestampInMilliseconds) {
		return new DateFormatter("").setTime((int)timestampInMilliseconds).format("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Checks a signed host key: validity period and CA signature.
	 * Returns a table with "HostKey" (the plain ssh-rsa key), "CAKey" (the signing key blob)
	 * and "Result" ("True" or "False").
	 */
	protected Hashtable verifySignedHostKey(byte[] pubKey) {
		Hashtable returnVar = new Hashtable();
		// Defaults are kept if parsing fails early: the original blob as HostKey, an empty CAKey,
		// and Result True until a check sets False.
		HashUtil.put(returnVar, "HostKey", pubKey);
		HashUtil.put(returnVar, "CAKey", this.emptyBytes);
		HashUtil.put(returnVar, "Result", "True");

		try {
			HeaderBlock pub = new HeaderBlock(pubKey);
			pub.readString();
			pub.readBytes();
			byte[] publicKey = pub.readBytes();
			byte[] publicPacket = pub.readBytes();
			// Fields not used here are read only to move past them.
			pub.readBytes(8);
			pub.readInt();
			pub.readString();
			pub.readBytes();
			long number1 = pub.readLong();
			long number2 = pub.readLong();
			pub.readBytes();
			pub.readBytes();
			pub.readBytes();
			byte[] caKey = pub.readBytes();

			HeaderBlock parent = new HeaderBlock(caKey);
			parent.readString();
			byte[] caExponent = parent.readBytes();
			byte[] caModulus = parent.readBytes();

			long currentTime = StringUtil.currentTimeSeconds();
			// Both bounds are inclusive. The upper bound is compared unsigned, so values above
			// Long.MAX_VALUE count as later than now.
			if (currentTime >= number1 && Long.compareUnsigned(currentTime, number2) <= 0) {
				// The signature covers everything read so far.
				int sigSize = pub.getPosition();
				pub.rewind();
				byte[] tempsig = pub.readBytes(sigSize);
				byte[] signatureBlob = pub.readBytes();
				HeaderBlock header = new HeaderBlock(signatureBlob);
				String signAlgorithm = header.readString();
				byte[] signKey = header.readBytes();

				HostKeySignature pack = new HostKeySignature();
				pack.exponent = caExponent;
				pack.modulus = caModulus;
				// rsa-sha2-512 maps to SHA512 and rsa-sha2-256 to SHA256. Every other signature
				// algorithm name is verified with SHA1.
				if (!CryptoUtil.verifyRsa(pack, signKey, tempsig, signAlgorithm.equals("rsa-sha2-512") ? "SHA512" : signAlgorithm.equals("rsa-sha2-256") ? "SHA256" : "SHA1")) {
					trace("Failed to verify signed host key.");
					HashUtil.put(returnVar, "Result", "False");
				}
			} else {
				trace("The server host key is expired.(valid after: " + formatTimestamp(number1) + "  valid before: " + formatTimestamp(number2) + ").");
				HashUtil.put(returnVar, "Result", "False");
			}

			// A plain ssh-rsa blob is rebuilt from the two key values. It is returned even when
			// Result is False, so only Result tells whether the check passed.
			HeaderBlock t = new HeaderBlock();
			t.writeString("ssh-rsa");
			t.writeBytes(publicKey);
			t.writeBytes(publicPacket);

			HashUtil.put(returnVar, "HostKey", t.toByteArray());
			HashUtil.put(returnVar, "CAKey", caKey);
		} catch (Exception ex) {
			trace("Failed to parse signed host key: " + AsnException.describe(ex));
			HashUtil.put(returnVar, "Result", "False");
		}
		return returnVar;
	}

	private boolean handleKexPacket(HeaderBlock message) {

		if (KexAlgorithms.isGroupExchange(this.kexAlgorithm)) {
			switch (messageType(message)) {
				case 31:
					// The group message is accepted only in state 1, and the reply only in state
					// 2. Each one advances the state, and any other order fails with 13003.
					if (kexState != 1) {
						throw new AsnException(13003, "Received unexpected message SSH_MSG_KEX_DH_GEX_GROUP from server.");
					}
					onDhGroup(message);
					kexState = 2;
					break;
				case 33:
					if (kexState != 2) {
						throw new AsnException(13003, "Received unexpected message SSH_MSG_KEX_DH_GEX_REPLY from server.");
					}
					onDhReply(message);
					kexState = 3;
					break;
				default:
					return super.handlePacket(message);
			}
		} else if (KexAlgorithms.isGss(kexAlgorithm)) {
			switch (messageType(message)) {
				case 31: {
					// Server tokens may arrive several times. Each is fed to the context, and the
					// next client token is sent back as type 31.
					gssServerToken = message.readBytes();

					gssContext.continueContext(gssServerToken);
					kerberosToken = gssContext.getToken();

					HeaderBlock reply = newPacket((byte)31);
					reply.writeBytes(this.kerberosToken);

					sendPacket(reply, true);
					break;
				}
				case 32:
				{
					// The completion message carries the server's public value, its MIC, and a
					// flag telling whether a final token follows.
					if(KexAlgorithms.isGssEcdh(this.kexAlgorithm))
					{
						setServerPublicBytes(message.readBytes());
					}
					else
					{
						setDhPublicValue(new BigInteger(1, message.readBytes()));
					}
					byte[] serverMic = message.readBytes();

					if(message.readBoolean()) {
						gssServerToken = message.readBytes();

						// The server's MIC of the exchange hash authenticates the server.
						computeExchangeHash();
						// The MIC over the exchange hash stands in for a host key signature in GSS
						// key exchange, so a mismatch fails with 1031.
						if (!gssContext.verifyMic(gssServerToken, getExchangeHash(), serverMic)) {
							throw new AsnException(1031, "Cannot verify server's GSS-API MIC.");
						}

						kexState = 3;
						deriveKeys();

						if(!skipNewKeys) {
							sendNewKeys();
						}
					}
				}
				break;
				case 33:
					setServerHostKeyBlob(message.readBytes());
					break;
				case 34: {
					// The two integers and the trailing string are read and discarded. Only the
					// message text goes into the error.
					message.readInt();
					message.readInt();
					String errMess = message.readString();
					message.readString();

					throw new AsnException(13003, "GSS Key exchange error: " + errMess);
				}
				default:
					return super.handlePacket(message);
			}
		}
		else {
			switch (messageType(message)) {
				case 31:
					// In plain DH and ECDH the reply is accepted only in state 1 and leads
					// directly to state 3.
					if (kexState != 1) {
						throw new AsnException(13003, "Received unexpected message SSH_MSG_KEXDH_REPLY from server.");
					}
					onDhReply(message);
					kexState = 3;
					break;
				default:
					return super.handlePacket(message);
			}
		}
		return true;
	}


	/**
	 * Called before each reconnect attempt; set doAbort[0] to true to stop reconnecting.
	 */
	protected void onReconnectAttempt( String hostName, int hostPort, int reconnectAttempt, int remainingAttempts, int maxRetryCount, int retryInterval, int reconnectCooldown, int reconnectDelay, boolean[] doAbort){
	}

	@Override
	public void onConnected(int messageType, String messageName){
		super.onConnected(messageType,messageName);
		if(this.eventListener != null) {
			this.eventListener.connected(messageType, messageName);
		}
	}

	@Override
	public void onLog(String source, int level, String message, String detail)
	{
		if(this.eventListener != null) {
			// The detail argument is not passed on.
			this.eventListener.log(source, level, message);
		}
	}

	/**
	 * Marks the client as not authenticated and drops all channels.
	 * @param closeReason  the status code.
	 * @param nameString   the description.
	 */
	@Override
	public void onDisconnected( int closeReason, String nameString)
	{
		super.onDisconnected(closeReason, nameString);
		if(this.eventListener != null){
			this.eventListener.disconnected(closeReason, nameString);
		}
		// Authentication is lost with the connection, and each channel key the cursor yields is
		// removed from the table.
		authenticated = false;
		Hashtable channels = getChannels();
		ValueCursor ChannelCursor = HashUtil.cursor(channels);
		while (ChannelCursor.hasNext()) {
			channels.remove((String) ChannelCursor.next());
		}
	}


	/**
	 * Reports an error to the event listener.
	 * @param errorCode  the error code.
	 * @param description the error message.
	 */
	@Override
	public void onError(int errorCode, String description)
	{
		if(this.eventListener != null) {
			this.eventListener.error(errorCode, description);
		}
	}


	@Override
	protected void onChannelOpen(SshChannel channel) {
		if( this.eventListener != null){
			// Open, close and EOF events identify the channel by its local number as text, while
			// the other channel events use getId.
			this.eventListener.channelOpened(""  + channel.getLocalNumber());
		}
	}


	@Override
	protected void onChannelClose(SshChannel channel){
		if( this.eventListener != null){
			this.eventListener.channelClosed("" + channel.getLocalNumber());
		}
	}


	@Override
	protected void onChannelEof(SshChannel channel){
		if( this.eventListener != null){
			this.eventListener.channelEof("" + channel.getLocalNumber());
		}
	}


	@Override
	protected void onChannelData(SshChannel channel, HeaderBlock buffer){
		if( this.eventListener != null){
			// readBytes consumes the remaining data from the buffer passed in.
			this.eventListener.channelData(channel.getId(), buffer.readBytes());
		}
	}


	@Override
	protected void onChannelRequest(SshChannel channel, String subsysId, HeaderBlock data, boolean[] doAnswer){
		if(this.eventListener != null){
			this.eventListener.channelRequest(channel.getId(), subsysId, data.toByteArray(), doAnswer);
		}
	}


	@Override
	protected void onChannelRequestComplete(SshChannel channel, String subsysId, HeaderBlock data){
		if( this.eventListener != null){
			this.eventListener.channelRequestComplete(channel.getId(), subsysId, data.toByteArray());
		}
	}


	@Override
	protected void onChannelRemoved(SshChannel channel){
		if( this.eventListener != null){
			this.eventListener.channelRemoved(channel.getId());
		}
	}

	protected void onCustomAuth(String[] signatureAlgos) {
		if (this.callbacks != null) {
			// The callback writes its answer into the array's first element, which the custom
			// authentication loop then sends.
			this.callbacks.customAuth(signatureAlgos);
		}
	}

	protected void onServerAuthentication(byte[] hostKey, String hostFingerprint, String hostFingerprintAlgorithm, String hostKeyAlgorithm, String hostKeyAlgorithmAlt, String cif, boolean[] acceptServerHostKey) {
		if (this.callbacks != null) {
			// The callback may change acceptServerHostKey[0]. onDhReply then rejects the key if it
			// is false.
			this.callbacks.serverAuthentication(hostKey, hostFingerprint, hostFingerprintAlgorithm, hostKeyAlgorithm, hostKeyAlgorithmAlt, cif, acceptServerHostKey);
		}
	}

	@Override
	protected void onLogMessage( String hexshaint) {
		if (this.callbacks != null) {
			this.callbacks.logMessage(hexshaint);
		}
	}


	@Override
	public void onNotice(int wantId, String msgId, String classFile) {
		if (this.callbacks != null) {
			this.callbacks.notice(wantId, msgId, classFile);
		}
	}


	/**
	 * Asks for a keyboard-interactive response; the answer is stored in responses[0].
	 */
	protected void onKeyboardInteractive(String name, String instruction, String prompt, String[] responses, boolean echoStr) {
		if (this.callbacks != null) {
			// Without callbacks, responses keeps what the caller put there, such as a password
			// already filled in for a matching prompt.
			this.callbacks.keyboardInteractive(name, instruction, prompt, responses, echoStr);
		}
	}

	@Override
	protected void onKeyVerification(String publicKeyBase64, String publicKeyFingerprint, byte[] challenge, boolean[] accept) {
		if(this.eventListener != null) {
			this.eventListener.keyVerification(publicKeyBase64, publicKeyFingerprint, challenge, accept);
		}
	}

}
