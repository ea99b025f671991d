package ObroVo;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * The SSH transport and connection protocols (RFC 4253, 4254) that the SSH client and the SSH
 * server connection share: the version exchange, the binary packet protocol (AES-CTR/CBC and
 * 3DES-CBC ciphers, HMAC-SHA1/SHA2/MD5 MACs, zlib compression), KEXINIT negotiation, the exchange
 * hash and key derivation of the key exchange methods, host key blobs and signatures, service
 * requests, channels (open, data within windows, EOF, close, requests) and the receive loop.
 *
 * An outgoing packet is a HeaderBlock with five bytes reserved for the length and padding length,
 * then the message type (newPacket); a received packet holds the payload only, read from after the
 * message type. Packets that the handlers (handlePacket, handleMessage and the hooks) do not take
 * wait in a queue for sendAndReceive or receivePacket.
 *
 * The client and the server side name the same steps differently, so both names are here: a hook
 * under the first name calls the hook under the second unless a subclass replaces it.
 */
public class SshTransport
{
	protected static final byte[] EMPTY_BYTES = new byte[0];
	protected static final byte[] emptyBytes = EMPTY_BYTES;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final int HEADER_LENGTH = 5;
	private static final int MAX_PACKET_LENGTH = 256 * 1024;

	private static final String[] CIPHERS = { "aes256-ctr", "aes192-ctr", "aes128-ctr", "aes256-cbc", "aes192-cbc", "aes128-cbc", "3des-cbc" };
	private static final String[] MACS = { "hmac-sha2-256", "hmac-sha2-512", "hmac-sha1", "hmac-sha1-96", "hmac-md5" };
	private static final String[] HOST_KEY_ALGORITHMS = { "ssh-ed25519", "ecdsa-sha2-nistp256", "ecdsa-sha2-nistp384", "ecdsa-sha2-nistp521",
			"rsa-sha2-512", "rsa-sha2-256", "ssh-rsa", "ssh-dss", "x509v3-sign-rsa" };

	// ---- connection ----
	protected Object listener;
	protected final Object context;
	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private boolean connected = false;
	private String remoteHost = "";
	private int remotePort = 22;
	private String localHost = "";
	private int localPort = 0;
	private int timeout = 60;
	private int keepAliveInterval = 0;
	private Thread keepAliveThread = null;
	private Thread receiverThread = null;
	private long connectDeadline = 0;
	private boolean disconnectSent = false;
	private String lastCloseReason = "";
	private String charset = "UTF-8";
	private String servicePrincipal = "";
	private String banner = "";
	private String eol = "\n";
	private boolean stripAnsi = false;
	protected int logLevel = 1;
	protected boolean clientSide = true;

	protected final Object connectionLock = new Object();
	protected final Object sendLock = new Object();
	protected final Object connectLock = new Object();
	private final Object queueLock = new Object();
	private final Vector queue = new Vector();

	protected boolean asyncMode = false;
	protected boolean suspended = false;
	protected boolean authenticated = false;

	// ---- algorithms ----
	private String[] kexMethods = KexAlgorithms.DEFAULT_METHODS;
	private String[] hostKeyAlgorithms = HOST_KEY_ALGORITHMS;
	private String[] ciphers = CIPHERS;
	private String[] macs = MACS;
	private String[] compressions = { "none" };
	private String pubKeyAuthSigAlgorithms = "rsa-sha2-256,rsa-sha2-512,ssh-rsa,ecdsa-sha2-nistp256,ecdsa-sha2-nistp384,ecdsa-sha2-nistp521,ssh-ed25519";
	private String allowedSignatureAlgorithms = "";
	private String serverSigAlgs = "ssh-ed25519,ecdsa-sha2-nistp256,ecdsa-sha2-nistp384,ecdsa-sha2-nistp521,rsa-sha2-512,rsa-sha2-256,ssh-rsa,ssh-dss";
	private boolean signatureStatusEnabled = false;
	private int gssMechanisms = 1;

	protected String kexAlgorithm = "";
	protected String hostKeyAlgorithm = "";
	protected String clientCipher = "none";
	protected String serverCipher = "none";
	protected String clientMac = "none";
	protected String serverMac = "none";
	protected String clientCompression = "none";
	protected String serverCompression = "none";
	protected byte[] clientCipherKey = EMPTY_BYTES;
	protected byte[] serverCipherKey = EMPTY_BYTES;
	protected byte[] clientIv = EMPTY_BYTES;
	protected byte[] serverIv = EMPTY_BYTES;
	protected byte[] clientMacKey = EMPTY_BYTES;
	protected byte[] serverMacKey = EMPTY_BYTES;

	// ---- key exchange (client names, then server names) ----
	protected String clientVersion = "SSH-2.0-Java_SSH";
	protected String clientVersionString = "";
	protected String serverVersionString = "";
	protected byte[] versionStrings = EMPTY_BYTES;
	protected String identifier = "";
	protected byte[] clientKexInit = EMPTY_BYTES;
	protected byte[] serverKexInit = EMPTY_BYTES;
	protected byte[] kexInitPayload = EMPTY_BYTES;
	protected int kexState = 0;
	protected int state = 0;
	protected boolean firstKexPacketFollows = false;
	protected boolean skipNewKeys = false;
	protected boolean deferNewKeys = false;
	protected boolean useDhProvider = false;
	protected boolean useProviderDh = false;
	protected boolean sendExtInfo = true;
	protected boolean clientExtInfo = false;
	protected boolean extInfoEnabled = true;
	protected String serverSigAlgorithms = "";
	protected boolean gssEnabled = false;
	protected byte[] gssContinueToken = null;

	protected AbstractByteTransform kexDigest = null;
	protected BigInteger dhPrime = null;
	protected BigInteger dhGenerator = null;
	protected BigInteger dhPrivateExponent = null;
	protected BigInteger clientPublicValue = null;
	protected BigInteger serverPublicValue = null;
	protected EcKeyPair ecdhKeyPair = null;
	protected byte[] localKexPublicKey = EMPTY_BYTES;
	protected byte[] remoteKexPublicKey = EMPTY_BYTES;
	protected int preferredDhGroupBits = 2048;
	protected int maxDhGroupBits = 8192;

	protected AbstractByteTransform digest = null;
	protected BigInteger prime = null;
	protected BigInteger generator = null;
	protected BigInteger privateExponent = null;
	protected BigInteger publicValue = null;
	protected BigInteger peerValue = null;
	protected EcKeyPair ecKeyPair = null;
	protected byte[] serverPublicKey = EMPTY_BYTES;
	protected byte[] clientPublicKey = EMPTY_BYTES;
	protected int minGroupSize = 1024;
	protected int preferredGroupSize = 2048;
	protected int maxGroupSize = 8192;
	protected boolean oldGroupRequest = false;

	protected BigInteger sharedSecret = null;
	protected Certificate hostKey = null;
	protected byte[] serverHostKey = EMPTY_BYTES;
	private byte[] hostKeyBlob = EMPTY_BYTES;
	private byte[] exchangeHash = null;
	private byte[] sessionId = null;
	private boolean kexInProgress = false;
	private boolean kexInitSent = false;
	private boolean newKeysSent = false;
	private Certificate currentKey = null;
	protected String serviceName = "";

	// ---- packet protection of each direction ----
	private Cipher outCipher = null;
	private Cipher inCipher = null;
	private Mac outMac = null;
	private Mac inMac = null;
	private int outMacLength = 0;
	private int inMacLength = 0;
	private int outBlockSize = 8;
	private int inBlockSize = 8;
	private Deflater deflater = null;
	private Inflater inflater = null;
	private boolean outDelayedCompression = false;
	private boolean inDelayedCompression = false;
	private int outSequence = 0;
	private int inSequence = 0;

	// ---- channels ----
	protected Hashtable channels = new Hashtable();
	protected int nextChannelId = 0;
	private int maxChannels = 100;
	private int initialWindowSize = 2 * 1024 * 1024;
	private int maxPacketSize = 32768;

	// ---- shell ----
	protected SshChannel sessionChannel = null;
	protected boolean usePty = true;
	protected String terminalType = "vt100";
	protected int terminalWidth = 80;
	protected int terminalHeight = 24;
	protected boolean terminalPixelWidth = false;
	protected byte[] terminalModes = EMPTY_BYTES;
	protected boolean promptFound = false;

	public SshTransport(Object listener, Socket socket, Object context)
	{
		this.listener = listener;
		this.context = context;
		this.socket = socket;
		setDefaultPort();
	}

	// ======================================================================
	// settings
	// ======================================================================

	public void setListener(Object listener)
	{
		this.listener = listener;
	}

	public void setConnector(Object connector)
	{
		setListener(connector);
	}

	/** Disconnects and puts the settings back to their defaults. */
	public void reset()
	{
		if (isConnected())
			closeConnection(0, "Reset");
		kexMethods = KexAlgorithms.DEFAULT_METHODS;
		hostKeyAlgorithms = HOST_KEY_ALGORITHMS;
		ciphers = CIPHERS;
		macs = MACS;
		compressions = new String[] { "none" };
		timeout = 60;
		keepAliveInterval = 0;
		asyncMode = false;
		usePty = true;
		terminalType = "vt100";
		terminalWidth = 80;
		terminalHeight = 24;
		terminalPixelWidth = false;
		terminalModes = EMPTY_BYTES;
		stripAnsi = false;
		currentKey = null;
		configureTransport(true, true);
		setDefaultPort();
	}

	/** Sets ("Name=Value") or reads ("Name") a configuration setting. */
	public String config(String setting)
	{
		return config(new ConfigProperty(setting));
	}

	protected String config(ConfigProperty config)
	{
		if (config.isNamed("RemoteHost"))
		{
			if (config.isGet())
				return remoteHost;
			remoteHost = config.getValue();
		}
		else if (config.isNamed("RemotePort"))
		{
			if (config.isGet())
				return String.valueOf(remotePort);
			remotePort = config.getInt();
		}
		else if (config.isNamed("LocalHost"))
		{
			if (config.isGet())
				return localHost;
			localHost = config.getValue();
		}
		else if (config.isNamed("LocalPort"))
		{
			if (config.isGet())
				return String.valueOf(localPort);
			localPort = config.getInt();
		}
		else if (config.isNamed("Timeout"))
		{
			if (config.isGet())
				return String.valueOf(timeout);
			setTimeout(config.getInt());
		}
		else if (config.isNamed("LogLevel"))
		{
			if (config.isGet())
				return String.valueOf(logLevel);
			logLevel = config.getInt();
		}
		else if (config.isNamed("KeepAliveInterval"))
		{
			if (config.isGet())
				return String.valueOf(keepAliveInterval);
			keepAliveInterval = config.getInt();
		}
		else if (config.isNamed("Charset"))
		{
			if (config.isGet())
				return charset;
			charset = config.getValue();
		}
		else if (config.isNamed("KerberosSPN"))
		{
			if (config.isGet())
				return servicePrincipal;
			servicePrincipal = config.getValue();
		}
		else if (config.isNamed("UseGSSAPI"))
		{
			if (config.isGet())
				return String.valueOf(gssEnabled);
			gssEnabled = config.getBoolean();
		}
		else if (config.isNamed("SSHKeyExchangeAlgorithms"))
		{
			if (config.isGet())
				return StringUtil.join(",", kexMethods);
			kexMethods = StringUtil.split(config.getValue(), ",", true, true);
		}
		else if (config.isNamed("SSHHostKeyAlgorithms"))
		{
			if (config.isGet())
				return StringUtil.join(",", hostKeyAlgorithms);
			hostKeyAlgorithms = StringUtil.split(config.getValue(), ",", true, true);
		}
		else if (config.isNamed("SSHEncryptionAlgorithms"))
		{
			if (config.isGet())
				return StringUtil.join(",", ciphers);
			ciphers = StringUtil.split(config.getValue(), ",", true, true);
		}
		else if (config.isNamed("SSHMacAlgorithms"))
		{
			if (config.isGet())
				return StringUtil.join(",", macs);
			macs = StringUtil.split(config.getValue(), ",", true, true);
		}
		else if (config.isNamed("SSHCompressionAlgorithms"))
		{
			if (config.isGet())
				return StringUtil.join(",", compressions);
			compressions = StringUtil.split(config.getValue(), ",", true, true);
		}
		else if (config.isNamed("SSHPublicKeyAlgorithms"))
		{
			if (config.isGet())
				return allowedSignatureAlgorithms;
			allowedSignatureAlgorithms = config.getValue();
		}
		else if (config.isNamed("ServerSigAlgs"))
		{
			if (config.isGet())
				return serverSigAlgs;
			serverSigAlgs = config.getValue();
		}
		else if (config.isNamed("SignatureStatus"))
		{
			if (config.isGet())
				return String.valueOf(signatureStatusEnabled);
			signatureStatusEnabled = config.getBoolean();
		}
		else if (config.isNamed("MaxChannels"))
		{
			if (config.isGet())
				return String.valueOf(maxChannels);
			maxChannels = config.getInt();
		}
		else if (config.isNamed("MaxWindowSize"))
		{
			if (config.isGet())
				return String.valueOf(initialWindowSize);
			initialWindowSize = config.getInt();
		}
		else if (config.isNamed("MaxPacketSize"))
		{
			if (config.isGet())
				return String.valueOf(maxPacketSize);
			maxPacketSize = config.getInt();
		}
		else if (config.isNamed("AsyncMode"))
		{
			if (config.isGet())
				return String.valueOf(asyncMode);
			asyncMode = config.getBoolean();
		}
		else if (config.isNamed("TerminalType"))
		{
			if (config.isGet())
				return terminalType;
			terminalType = config.getValue();
		}
		else if (config.isNamed("TerminalWidth"))
		{
			if (config.isGet())
				return String.valueOf(terminalWidth);
			terminalWidth = config.getInt();
		}
		else if (config.isNamed("TerminalHeight"))
		{
			if (config.isGet())
				return String.valueOf(terminalHeight);
			terminalHeight = config.getInt();
		}
		else if (config.isNamed("UsePTY"))
		{
			if (config.isGet())
				return String.valueOf(usePty);
			usePty = config.getBoolean();
		}
		else if (config.isNamed("EOL"))
		{
			if (config.isGet())
				return eol;
			eol = config.getRawValue().replace("\\r", "\r").replace("\\n", "\n");
		}
		else if (config.isNamed("KeyExchangeAlgorithm") && config.isGet())
			return kexAlgorithm;
		else if (config.isNamed("ServerHostKeyAlgorithm") && config.isGet())
			return hostKeyAlgorithm;
		else if (config.isNamed("CipherAlgorithms") && config.isGet())
			return clientCipher + "," + serverCipher;
		else
			throw new AsnException(201, "Unknown configuration setting: " + config.getName());
		return "";
	}

	protected void setDefaultPort()
	{
		setRemotePort(22);
	}

	public String getRemoteHost()
	{
		return remoteHost;
	}

	public void setRemoteHost(String host)
	{
		this.remoteHost = host == null ? "" : host;
	}

	public int getRemotePort()
	{
		return remotePort;
	}

	public void setRemotePort(int port)
	{
		this.remotePort = port;
	}

	public int getTimeout()
	{
		return timeout;
	}

	/** The timeout of blocking operations in seconds (0: none). */
	public void setTimeout(int value)
	{
		this.timeout = value;
	}

	public int getLogLevel()
	{
		return logLevel;
	}

	public String getCharset()
	{
		return charset;
	}

	public String getServicePrincipal()
	{
		return servicePrincipal;
	}

	/** The authentication banner the server sent (client) or sends (server). */
	public String getBanner()
	{
		return banner;
	}

	/** Whether the caller reads the packets (true) or a thread of the transport does. */
	public boolean isSynchronous()
	{
		return !asyncMode;
	}

	public void setClientSide(boolean value)
	{
		this.clientSide = value;
	}

	public void setClientMode(boolean value)
	{
		setClientSide(value);
	}

	public String getClientVersion()
	{
		return clientVersion;
	}

	/** The identification string this side sends ("SSH-2.0-..."). */
	public void setClientVersion(String version)
	{
		this.clientVersion = version;
	}

	public String[] getHostKeyAlgorithms()
	{
		return hostKeyAlgorithms;
	}

	public void setHostKeyAlgorithms(String[] algorithms)
	{
		this.hostKeyAlgorithms = algorithms;
	}

	public String getPubKeyAuthSigAlgorithms()
	{
		return pubKeyAuthSigAlgorithms;
	}

	public void setPubKeyAuthSigAlgorithms(String algorithms)
	{
		this.pubKeyAuthSigAlgorithms = algorithms;
	}

	/** The public key signature algorithms the server accepts; empty accepts all. */
	public String[] getAllowedSignatureAlgorithms()
	{
		return StringUtil.split(allowedSignatureAlgorithms, ",", true, true);
	}

	/** The algorithms announced in the server's server-sig-algs extension. */
	public String getServerSigAlgs()
	{
		return serverSigAlgs;
	}

	public boolean isSignatureStatusEnabled()
	{
		return signatureStatusEnabled;
	}

	public int getMaxChannels()
	{
		return maxChannels;
	}

	public int getInitialWindowSize()
	{
		return initialWindowSize;
	}

	public int getMaxPacketSize()
	{
		return maxPacketSize;
	}

	/** The key of this side: the client's user key, used for public key authentication. */
	public Certificate getCurrentKey()
	{
		return currentKey;
	}

	public void setCurrentKey(Certificate key)
	{
		this.currentKey = key;
	}

	/** The server's host key, with its private key. */
	public void setHostKey(Certificate key)
	{
		this.hostKey = key;
		if (key != null && key.getPublicKey() != null)
		{
			String type = sshKeyType(key.getPublicKey());
			hostKeyAlgorithms = type.equals("ssh-rsa") ? new String[] { "rsa-sha2-512", "rsa-sha2-256", "ssh-rsa" } : new String[] { type };
		}
	}

	/** The kind of the user key: 0 none, 1 RSA, 2 DSA, 3 ECDSA, 4 EdDSA. */
	public int getClientKeyType()
	{
		if (currentKey == null || currentKey.getPublicKey() == null)
			return 0;
		String algorithm = currentKey.getPublicKey().getAlgorithm();
		if (algorithm.equals("RSA"))
			return 1;
		if (algorithm.equals("DSA"))
			return 2;
		if (algorithm.equals("EC"))
			return 3;
		return 4;
	}

	public String getTerminalType()
	{
		return terminalType;
	}

	public String getEOL()
	{
		return eol;
	}

	/** Whether ANSI escape sequences are taken out of the shell output. */
	public boolean isStripANSI()
	{
		return stripAnsi;
	}

	public void setStripANSI(boolean value)
	{
		this.stripAnsi = value;
	}

	public static int compareIgnoreCase(String a, String b)
	{
		return a.compareToIgnoreCase(b);
	}

	// ======================================================================
	// logging and events (hooks)
	// ======================================================================

	protected void log(int level, String message)
	{
		if (level <= logLevel)
			onLog("SSH", level, message, "");
	}

	protected void trace(String message)
	{
		log(3, message);
	}

	protected void log(String message)
	{
		log(2, message);
	}

	protected void logDetail(int level, String message)
	{
		log(level, message);
	}

	protected void reportError(int code, String message)
	{
		onError(code, message);
	}

	public void onLog(String source, int level, String message, String detail)
	{
		onLog(level, message, detail);
	}

	public void onLog(int level, String message, String detail)
	{
	}

	public void onConnected(int code, String description)
	{
	}

	public void onDisconnected(int code, String description)
	{
	}

	public void onError(int code, String description)
	{
	}

	/** The server's host key blob (base64) and its length. */
	public void onHostKey(int keyLength, String hostKey)
	{
	}

	/** The exit status (or -1 and the signal) of the shell session. */
	public void onStatus(int status, String description)
	{
	}

	public void onStdout(byte[] data)
	{
	}

	public void onStderr(byte[] data)
	{
	}

	/** An SSH_MSG_DEBUG message. */
	public void onNotice(int alwaysDisplay, String message, String language)
	{
	}

	protected void onLogMessage(String message)
	{
	}

	/** A host key that the server announced (hostkeys-00@openssh.com); accept[0] is the answer. */
	protected void onKeyVerification(String publicKeyBase64, String fingerprint, byte[] publicKey, boolean[] accept)
	{
	}

	protected void onConnectionEvent(String message)
	{
	}

	protected void onChannelOpen(SshChannel channel)
	{
		onChannelOpened(channel);
	}

	protected void onChannelOpened(SshChannel channel)
	{
	}

	protected void onChannelClose(SshChannel channel)
	{
		onChannelClosed(channel);
	}

	protected void onChannelClosed(SshChannel channel)
	{
	}

	protected void onChannelEof(SshChannel channel)
	{
	}

	/** Channel data; the packet is positioned at the data string. */
	protected void onChannelData(SshChannel channel, HeaderBlock packet)
	{
	}

	/** A channel request; the packet is positioned after its type and want-reply flag; success[0] is the reply. */
	protected void onChannelRequest(SshChannel channel, String requestType, HeaderBlock packet, boolean[] success)
	{
	}

	protected void onChannelRequestComplete(SshChannel channel, String requestType, HeaderBlock packet)
	{
		onChannelRequested(channel, requestType, packet);
	}

	protected void onChannelRequested(SshChannel channel, String requestType, HeaderBlock packet)
	{
	}

	protected void onChannelRemoved(SshChannel channel)
	{
	}

	/** The peer asks to open a channel; accepted[0] is the answer. */
	protected void onChannelOpenRequest(String channelId, String type, byte[] extraData, boolean[] accepted)
	{
	}

	// ======================================================================
	// connection
	// ======================================================================

	public boolean isConnected()
	{
		return connected;
	}

	/** Connects (opens the socket unless the transport was made with one, then runs the handshake) or disconnects. */
	public void setConnected(boolean connect)
	{
		synchronized (connectionLock)
		{
			if (connect)
			{
				if (connected)
					return;
				try
				{
					doConnect();
				}
				catch (RuntimeException e)
				{
					closeConnection(AsnException.codeOf(e), AsnException.describe(e));
					throw e;
				}
			}
			else if (connected)
			{
				try
				{
					if (!disconnectSent)
						sendDisconnect(11, "Disconnected by application");
				}
				catch (RuntimeException e)
				{
					log(2, "Could not send the disconnect message: " + AsnException.describe(e));
				}
				closeConnection(0, "Disconnected");
			}
			else
				closeSocket();
		}
	}

	/** Connects as a blocking operation that finishConnect ends; its timeout bounds readData. */
	protected void connect()
	{
		connectDeadline = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : 0;
		setConnected(true);
	}

	protected void finishConnect()
	{
		connectDeadline = 0;
	}

	/** Opens the socket if there is none and runs the handshake. */
	protected void doConnect()
	{
		try
		{
			if (socket == null)
			{
				if (StringUtil.isEmpty(remoteHost))
					throw new AsnException(1001, "RemoteHost is not set");
				Socket s = new Socket();
				if (!StringUtil.isEmpty(localHost) || localPort > 0)
					s.bind(StringUtil.isEmpty(localHost) ? new InetSocketAddress(localPort) : new InetSocketAddress(localHost, localPort));
				s.connect(new InetSocketAddress(remoteHost, remotePort), timeout * 1000);
				socket = s;
			}
			socket.setSoTimeout(timeout * 1000);
			socket.setTcpNoDelay(true);
			in = new BufferedInputStream(socket.getInputStream());
			out = socket.getOutputStream();
		}
		catch (IOException e)
		{
			closeSocket();
			throw new AsnException(e, 1001, "Cannot connect to " + remoteHost + ":" + remotePort + ": " + e.getMessage());
		}
		connected = true;
		disconnectSent = false;
		performHandshake();
		onConnected(0, "Connected");
		onConnectionEvent("Connected");
		startKeepAlive();
		resumeReceiver();
	}

	/** Prepares a new connection: keys and the session are dropped, and (clearChannels) the channels and queued packets. */
	protected void configureTransport(boolean resetKeys, boolean clearChannels)
	{
		if (resetKeys)
		{
			outCipher = inCipher = null;
			outMac = inMac = null;
			outMacLength = inMacLength = 0;
			outBlockSize = inBlockSize = 8;
			deflater = null;
			inflater = null;
			outSequence = inSequence = 0;
			sessionId = null;
			exchangeHash = null;
			setKexStep(0);
			kexInProgress = kexInitSent = newKeysSent = false;
		}
		if (clearChannels)
		{
			channels.clear();
			nextChannelId = 0;
			sessionChannel = null;
			authenticated = false;
			synchronized (queueLock)
			{
				queue.clear();
			}
		}
	}

	/** The version exchange and the first key exchange. */
	protected void performHandshake()
	{
		exchangeVersions();
		sendKexInit();
		while (getKexStep() != 4)
			receive(0);
	}

	private void exchangeVersions()
	{
		try
		{
			out.write((clientVersion + "\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			String peer = null;
			for (int i = 0; i < 50 && peer == null; i++)
			{
				String line = readLine();
				if (line.startsWith("SSH-"))
					peer = line;
				else
					trace("Server: " + line);
			}
			if (peer == null || !(peer.startsWith("SSH-2.0-") || peer.startsWith("SSH-1.99-")))
				throw new AsnException(1035, "The peer does not speak SSH 2.0: " + peer);
			if (clientSide)
			{
				setClientVersionString(clientVersion);
				setServerVersionString(peer);
			}
			else
			{
				setClientVersionString(peer);
				setServerVersionString(clientVersion);
			}
			setIdentifier(peer);
			HeaderBlock both = new HeaderBlock();
			both.writeString(clientVersionString);
			both.writeString(serverVersionString);
			setVersionStrings(both.toByteArray());
			log(2, "Peer version: " + peer);
		}
		catch (IOException e)
		{
			throw new AsnException(e, 1001, "Version exchange failed: " + e.getMessage());
		}
	}

	private String readLine() throws IOException
	{
		StringBuilder line = new StringBuilder();
		while (line.length() < 1024)
		{
			int c = in.read();
			if (c < 0)
				throw new EOFException("Connection closed by the peer");
			if (c == '\n')
				break;
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}

	public void setClientVersionString(String version)
	{
		this.clientVersionString = version;
	}

	public void setServerVersionString(String version)
	{
		this.serverVersionString = version;
	}

	/** The peer's identification string. */
	public void setIdentifier(String value)
	{
		this.identifier = value;
	}

	/** Both identification strings as SSH strings, client first. */
	public void setVersionStrings(byte[] value)
	{
		this.versionStrings = value;
	}

	public void setServiceName(String value)
	{
		this.serviceName = value;
	}

	/** Closes the socket and reports the disconnection (once). */
	protected void closeConnection(int code, String reason)
	{
		boolean was = connected;
		connected = false;
		kexInProgress = false;
		closeSocket();
		synchronized (queueLock)
		{
			HashUtil.signalAll(queueLock);
		}
		if (was)
		{
			lastCloseReason = reason;
			onDisconnected(code, reason);
			onConnectionEvent("Disconnected: " + reason);
		}
	}

	public void closeSocket()
	{
		connected = false;
		Socket s = socket;
		socket = null;
		in = null;
		out = null;
		if (s != null)
		{
			try
			{
				s.close();
			}
			catch (IOException e)
			{
				log(3, "Closing the socket: " + e.getMessage());
			}
		}
	}

	/** Sends SSH_MSG_DISCONNECT with the reason code and text. */
	public void sendDisconnect(int reason, String description)
	{
		HeaderBlock msg = newPacket((byte) 1);
		msg.writeInt(reason);
		msg.writeString(description);
		msg.writeString("");
		sendPacket(msg, true);
		disconnectSent = true;
	}

	/** Sends SSH_MSG_DISCONNECT and closes the connection. */
	public void disconnect(int reason, String description)
	{
		try
		{
			if (connected)
				sendDisconnect(reason, description);
		}
		finally
		{
			closeConnection(reason, description);
		}
	}

	/** Closes the connection; sendDisconnect first tells the peer, waitForPeer then reads until the peer closes (within the timeout). */
	public void shutdown(boolean sendDisconnect, boolean waitForPeer)
	{
		if (sendDisconnect && connected && !disconnectSent)
			sendDisconnect(11, "Shutdown");
		long until = System.currentTimeMillis() + timeout * 1000L;
		while (waitForPeer && connected && System.currentTimeMillis() < until)
		{
			try
			{
				receive(50);
			}
			catch (RuntimeException e)
			{
				break;
			}
		}
		closeConnection(0, "Shutdown");
	}

	/** Starts the thread that sends SSH_MSG_IGNORE every KeepAliveInterval seconds (if set). */
	protected void startKeepAlive()
	{
		if (keepAliveInterval <= 0 || keepAliveThread != null)
			return;
		keepAliveThread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					while (connected && keepAliveInterval > 0)
					{
						Thread.sleep(keepAliveInterval * 1000L);
						if (connected && newKeysSent)
						{
							HeaderBlock ignore = newPacket((byte) 2);
							ignore.writeString("");
							sendPacket(ignore, false);
						}
					}
				}
				catch (Exception e)
				{
					log(3, "Keep-alive stopped: " + AsnException.describe(e));
				}
				finally
				{
					keepAliveThread = null;
				}
			}
		};
		keepAliveThread.setDaemon(true);
		keepAliveThread.setName("SSH-KeepAlive");
		keepAliveThread.start();
	}

	public void setKexInProgress(boolean value)
	{
		this.kexInProgress = value;
	}

	/** Whether the connection is up and its key exchange done. */
	protected boolean isReady()
	{
		return connected && getKexStep() == 4;
	}

	public void suspendReceiver()
	{
		suspended = true;
	}

	/** Lets packets be read again; in asynchronous mode a thread of the transport reads them. */
	public void resumeReceiver()
	{
		suspended = false;
		if (isSynchronous() || !connected || receiverThread != null)
			return;
		receiverThread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					while (connected)
					{
						if (suspended || !isReady())
						{
							Thread.sleep(10);
							continue;
						}
						receive(100);
					}
				}
				catch (Exception e)
				{
					if (connected)
					{
						onError(AsnException.codeOf(e), AsnException.describe(e));
						closeConnection(AsnException.codeOf(e), AsnException.describe(e));
					}
				}
				finally
				{
					receiverThread = null;
				}
			}
		};
		receiverThread.setDaemon(true);
		receiverThread.setName("SSH-Receiver");
		receiverThread.start();
	}

	/** Handles what has arrived: reads a packet if one comes within a short while (or waits while the receiver thread reads). */
	public void doEvents()
	{
		if (receiverThread != null && !suspended)
		{
			synchronized (queueLock)
			{
				HashUtil.waitOn(queueLock, 10);
			}
		}
		else if (connected)
			receive(10);
	}

	/** Waits for shell output: handles events until something arrives or the connect timeout passes. */
	protected void readData()
	{
		if (connectDeadline > 0 && System.currentTimeMillis() > connectDeadline)
			throw new AsnException(1004, "Timeout");
		if (!connected)
			throw new AsnException(1001, "The connection was closed: " + lastCloseReason);
		doEvents();
	}

	/** Sends data on the session channel. */
	public void send(byte[] data)
	{
		if (sessionChannel == null)
			throw new AsnException(1020, "No session channel is open");
		sendChannelData(sessionChannel, data, 0, data.length);
	}

	// ======================================================================
	// packets
	// ======================================================================

	/** An outgoing packet: HEADER_LENGTH reserved bytes, then the message type. */
	private static class OutgoingPacket extends HeaderBlock
	{
		OutgoingPacket(byte type)
		{
			super();
			for (int i = 0; i < HEADER_LENGTH; i++)
				writeByte(0);
			writeByte(type);
		}
	}

	public static HeaderBlock newPacket(byte type)
	{
		return new OutgoingPacket(type);
	}

	public static HeaderBlock createPacket(byte type)
	{
		return newPacket(type);
	}

	/** The message type of a packet (outgoing or received). */
	public static int messageType(HeaderBlock packet)
	{
		return (packet instanceof OutgoingPacket ? packet.getByte(HEADER_LENGTH) : packet.getByte(0)) & 0xff;
	}

	public static int getMessageType(HeaderBlock packet)
	{
		return messageType(packet);
	}

	public void writePacket(HeaderBlock packet)
	{
		sendPacket(packet, false);
	}

	public void writePacket(HeaderBlock packet, boolean kexMessage)
	{
		sendPacket(packet, kexMessage);
	}

	public void sendPacket(HeaderBlock packet)
	{
		sendPacket(packet, false);
	}

	/**
	 * Sends a packet (its first HEADER_LENGTH bytes are reserved). Other than key exchange messages
	 * (kexMessage), packets wait while a key exchange that we started has not switched our keys.
	 */
	public void sendPacket(HeaderBlock packet, boolean kexMessage)
	{
		if (!kexMessage)
		{
			while (kexInProgress && !newKeysSent && connected)
				waitForInput();
		}
		synchronized (sendLock)
		{
			if (out == null)
				throw new AsnException(1001, "Not connected");
			byte[] all = packet.toByteArray();
			byte[] payload = Arrays.copyOfRange(all, HEADER_LENGTH, all.length);
			if (deflater != null && !outDelayedCompression)
				payload = compress(payload);

			int padding = outBlockSize - ((HEADER_LENGTH + payload.length) % outBlockSize);
			if (padding < 4)
				padding += outBlockSize;
			byte[] plain = new byte[HEADER_LENGTH + payload.length + padding];
			putInt(plain, 0, 1 + payload.length + padding);
			plain[4] = (byte) padding;
			System.arraycopy(payload, 0, plain, HEADER_LENGTH, payload.length);
			byte[] pad = new byte[padding];
			RANDOM.nextBytes(pad);
			System.arraycopy(pad, 0, plain, HEADER_LENGTH + payload.length, padding);

			try
			{
				byte[] mac = null;
				if (outMac != null)
				{
					outMac.update(intBytes(outSequence));
					outMac.update(plain);
					mac = Arrays.copyOf(outMac.doFinal(), outMacLength);
				}
				out.write(outCipher != null ? outCipher.update(plain) : plain);
				if (mac != null)
					out.write(mac);
				out.flush();
				outSequence++;
			}
			catch (IOException e)
			{
				closeConnection(1001, "Send failed: " + e.getMessage());
				throw new AsnException(e, 1001, "Send failed: " + e.getMessage());
			}
		}
	}

	// reads one packet and returns its payload, positioned after the message type
	private HeaderBlock readPacket() throws IOException
	{
		byte[] first = readFully(inBlockSize);
		if (inCipher != null)
			first = inCipher.update(first);
		int length = getInt(first, 0);
		if (length < 5 || length > MAX_PACKET_LENGTH || (4 + length) % inBlockSize != 0 && inCipher != null)
			throw new AsnException(1039, "Invalid packet length: " + length);
		byte[] rest = readFully(4 + length - first.length);
		if (inCipher != null && rest.length > 0)
			rest = inCipher.update(rest);
		byte[] plain = new byte[4 + length];
		System.arraycopy(first, 0, plain, 0, first.length);
		System.arraycopy(rest, 0, plain, first.length, rest.length);

		if (inMac != null)
		{
			byte[] received = readFully(inMacLength);
			inMac.update(intBytes(inSequence));
			inMac.update(plain);
			byte[] expected = Arrays.copyOf(inMac.doFinal(), inMacLength);
			if (!MessageDigest.isEqual(expected, received))
				throw new AsnException(1039, "Packet MAC error");
		}
		inSequence++;

		int padding = plain[4] & 0xff;
		if (padding > length - 1)
			throw new AsnException(1039, "Invalid padding length: " + padding);
		byte[] payload = Arrays.copyOfRange(plain, HEADER_LENGTH, 4 + length - padding);
		if (inflater != null && !inDelayedCompression)
			payload = decompress(payload);
		if (payload.length == 0)
			throw new AsnException(1039, "Empty packet");
		HeaderBlock packet = new HeaderBlock(payload);
		packet.setPosition(1);
		return packet;
	}

	private byte[] readFully(int count) throws IOException
	{
		byte[] data = new byte[count];
		int done = 0;
		while (done < count)
		{
			int n = in.read(data, done, count - done);
			if (n < 0)
				throw new EOFException("Connection closed by the peer");
			done += n;
		}
		return data;
	}

	/**
	 * Reads one packet and handles it. With waitMs above 0 it returns without reading when no data
	 * arrives within that time.
	 */
	void receive(int waitMs) throws AsnException
	{
		if (!connected || in == null)
			throw new AsnException(1001, "The connection was closed: " + lastCloseReason);
		HeaderBlock packet;
		try
		{
			if (waitMs > 0)
			{
				long until = System.currentTimeMillis() + waitMs;
				while (in.available() == 0)
				{
					if (System.currentTimeMillis() >= until)
						return;
					Thread.sleep(2);
				}
			}
			packet = readPacket();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return;
		}
		catch (java.net.SocketTimeoutException e)
		{
			throw new AsnException(e, 1004, "Timeout");
		}
		catch (IOException e)
		{
			closeConnection(1001, AsnException.describe(e));
			throw new AsnException(e, 1001, "Receive failed: " + e.getMessage());
		}
		catch (AsnException e)
		{
			closeConnection(e.getCode(), e.getMessage());
			throw e;
		}
		if (!handlePacket(packet))
		{
			synchronized (queueLock)
			{
				queue.add(packet);
				HashUtil.signalAll(queueLock);
			}
		}
	}

	// lets packets arrive: waits while the receiver thread reads, else reads one
	private void waitForInput()
	{
		if (receiverThread != null && !suspended && Thread.currentThread() != receiverThread)
		{
			synchronized (queueLock)
			{
				HashUtil.waitOn(queueLock, 50);
			}
		}
		else
			receive(50);
	}

	/** Sends the packet (if any) and waits for a packet of one of the types (any type when none is given). */
	public HeaderBlock sendAndReceive(HeaderBlock packet, byte[] types)
	{
		if (packet != null)
			sendPacket(packet, false);
		long deadline = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : 0;
		while (true)
		{
			synchronized (queueLock)
			{
				for (int i = 0; i < queue.size(); i++)
				{
					HeaderBlock p = (HeaderBlock) queue.get(i);
					int type = messageType(p);
					boolean match = types.length == 0;
					for (int j = 0; j < types.length && !match; j++)
						match = (types[j] & 0xff) == type;
					if (match)
					{
						queue.removeElementAt(i);
						return p;
					}
				}
			}
			if (!connected)
				throw new AsnException(1001, "The connection was closed: " + lastCloseReason);
			if (deadline > 0 && System.currentTimeMillis() > deadline)
				throw new AsnException(1004, "Timeout");
			waitForInput();
		}
	}

	public HeaderBlock sendAndReceive(HeaderBlock packet, byte type)
	{
		return sendAndReceive(packet, new byte[] { type });
	}

	/** Waits for a packet of the type. */
	public HeaderBlock receivePacket(byte type)
	{
		return sendAndReceive(null, new byte[] { type });
	}

	/** Asks for a service (SSH_MSG_SERVICE_REQUEST) and waits for it to be accepted. */
	public void requestService(String name)
	{
		HeaderBlock request = newPacket((byte) 5);
		request.writeString(name);
		HeaderBlock reply = sendAndReceive(request, (byte) 6);
		String accepted = reply.readString();
		if (!accepted.equals(name))
			throw new AsnException(1032, "The server accepted the service " + accepted + " instead of " + name);
		setServiceName(name);
	}

	// ======================================================================
	// message handling
	// ======================================================================

	/** Handles a packet; false leaves it for sendAndReceive. */
	protected boolean handlePacket(HeaderBlock packet)
	{
		return handleMessage(packet);
	}

	/** The messages of the transport and connection protocols; false leaves the packet for sendAndReceive. */
	protected boolean handleMessage(HeaderBlock msg)
	{
		switch (messageType(msg))
		{
			case 1:	// SSH_MSG_DISCONNECT
			{
				int code = msg.readInt();
				String text = msg.readText("UTF8");
				closeConnection(code, text);
				return true;
			}
			case 2:	// SSH_MSG_IGNORE
			case 3:	// SSH_MSG_UNIMPLEMENTED
				return true;
			case 4:	// SSH_MSG_DEBUG
			{
				boolean always = msg.readBoolean();
				String text = msg.readText("UTF8");
				onNotice(always ? 1 : 0, text, msg.remaining() > 0 ? msg.readString() : "");
				return true;
			}
			case 7:	// SSH_MSG_EXT_INFO
			{
				int count = msg.readInt();
				for (int i = 0; i < count; i++)
				{
					String name = msg.readString();
					String value = msg.readString();
					if (name.equals("server-sig-algs") && clientSide)
						serverSigAlgorithms = value;
				}
				return true;
			}
			case 20:	// SSH_MSG_KEXINIT
				onKexInit(msg);
				return true;
			case 21:	// SSH_MSG_NEWKEYS
				onNewKeys();
				if (!newKeysSent)
					sendNewKeys();
				setKexStep(4);
				kexInProgress = false;
				kexInitSent = false;
				log(2, "Key exchange complete (" + kexAlgorithm + ").");
				return true;
			case 80:	// SSH_MSG_GLOBAL_REQUEST
				handleGlobalMessage(msg);
				return true;
			case 90:	// SSH_MSG_CHANNEL_OPEN
				handleChannelOpen(msg);
				return true;
			case 93:
			case 94:
			case 95:
			case 96:
			case 97:
			case 98:
				return handleChannelMessage(msg);
			default:
				return false;
		}
	}

	private void handleGlobalMessage(HeaderBlock msg)
	{
		String name = msg.readString();
		boolean wantReply = msg.readBoolean();
		if (name.equals("hostkeys-00@openssh.com"))
		{
			while (msg.remaining() > 0)
			{
				byte[] key = msg.readBytes();
				boolean[] accept = { false };
				onKeyVerification(Base64.getEncoder().encodeToString(key), fingerprint(key), key, accept);
			}
		}
		if (wantReply)
			sendPacket(newPacket((byte) 82), false);	// SSH_MSG_REQUEST_FAILURE
	}

	private boolean handleChannelMessage(HeaderBlock msg)
	{
		int type = messageType(msg);
		SshChannel channel = (SshChannel) HashUtil.get(channels, String.valueOf(msg.readInt()));
		if (channel == null)
		{
			log(2, "Message " + type + " for an unknown channel ignored.");
			return true;
		}
		switch (type)
		{
			case 93:	// SSH_MSG_CHANNEL_WINDOW_ADJUST
				channel.adjustRemoteWindow(msg.readInt() & 0xffffffffL);
				break;
			case 94:	// SSH_MSG_CHANNEL_DATA
			{
				int start = msg.getPosition();
				byte[] data = msg.readBytes();
				msg.setPosition(start);
				consumeWindow(channel, data.length);
				onChannelData(channel, msg);
				if (channel == sessionChannel)
					onStdout(stripAnsi ? stripAnsi(data) : data);
				break;
			}
			case 95:	// SSH_MSG_CHANNEL_EXTENDED_DATA
			{
				int dataType = msg.readInt();
				byte[] data = msg.readBytes();
				consumeWindow(channel, data.length);
				if (channel == sessionChannel && dataType == 1)
					onStderr(stripAnsi ? stripAnsi(data) : data);
				break;
			}
			case 96:	// SSH_MSG_CHANNEL_EOF
				onChannelEof(channel);
				break;
			case 97:	// SSH_MSG_CHANNEL_CLOSE
				if (!channel.closeSent)
				{
					HeaderBlock close = newPacket((byte) 97);
					close.writeInt(channel.getRemoteChannelId());
					sendPacket(close, false);
					channel.closeSent = true;
				}
				channels.remove(String.valueOf(channel.getLocalChannelId()));
				onChannelClose(channel);
				onChannelRemoved(channel);
				if (channel == sessionChannel)
					sessionChannel = null;
				break;
			case 98:	// SSH_MSG_CHANNEL_REQUEST
			{
				String request = msg.readString();
				boolean wantReply = msg.readBoolean();
				int start = msg.getPosition();
				if (request.equals("exit-status"))
					onStatus(msg.readInt(), "exit-status");
				else if (request.equals("exit-signal"))
					onStatus(-1, "exit-signal: " + msg.readString());
				msg.setPosition(start);
				boolean[] success = { false };
				onChannelRequest(channel, request, msg, success);
				if (wantReply)
				{
					HeaderBlock reply = newPacket((byte) (success[0] ? 99 : 100));
					reply.writeInt(channel.getRemoteChannelId());
					sendPacket(reply, false);
				}
				msg.setPosition(start);
				onChannelRequestComplete(channel, request, msg);
				break;
			}
		}
		return true;
	}

	// counts received data and grants the peer more window when half of it is used
	private void consumeWindow(SshChannel channel, int bytes)
	{
		long add = channel.consumeLocalWindow(bytes);
		if (add > 0 && !channel.closeSent)
		{
			HeaderBlock adjust = newPacket((byte) 93);
			adjust.writeInt(channel.getRemoteChannelId());
			adjust.writeInt((int) add);
			sendPacket(adjust, false);
		}
	}

	// removes ANSI escape sequences: CSI (ESC [ ... final byte), OSC (ESC ] ... BEL or ESC \) and two-byte ones
	private static byte[] stripAnsi(byte[] data)
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < data.length; i++)
		{
			if (data[i] != 0x1b || i + 1 >= data.length)
			{
				out.write(data[i]);
				continue;
			}
			int next = data[++i];
			if (next == '[')
			{
				while (i + 1 < data.length && (data[i + 1] < 0x40 || data[i + 1] > 0x7e))
					i++;
				i++;
			}
			else if (next == ']')
			{
				while (i + 1 < data.length && data[i + 1] != 0x07 && data[i + 1] != 0x1b)
					i++;
				i++;
				if (i < data.length && data[i] == 0x1b)
					i++;
			}
		}
		return out.toByteArray();
	}

	// ======================================================================
	// key exchange
	// ======================================================================

	/** The key exchange state: 0 none, 1 KEXINIT exchanged, 2 and 3 the method's steps, 4 done (NEWKEYS). */
	protected int getKexStep()
	{
		return clientSide ? kexState : state;
	}

	protected void setKexStep(int step)
	{
		kexState = step;
		state = step;
	}

	/** Sends our SSH_MSG_KEXINIT. */
	protected void sendKexInit()
	{
		Vector methods = new Vector(Arrays.asList(kexMethods));
		if (clientSide && gssEnabled)
		{
			String[] oids = KexAlgorithms.getMechanismOids(gssMechanisms);
			for (int i = oids.length - 1; i >= 0; i--)
				methods.addAll(0, Arrays.asList(KexAlgorithms.gssMethods(oids[i])));
		}
		if (clientSide && sendExtInfo)
			methods.add("ext-info-c");
		if (!clientSide && hostKey == null)
			throw new AsnException(1034, "The server has no host key");

		HeaderBlock msg = newPacket((byte) 20);
		byte[] cookie = new byte[16];
		RANDOM.nextBytes(cookie);
		msg.append(cookie);
		msg.writeString(nameList((String[]) methods.toArray(new String[methods.size()])));
		msg.writeString(nameList(hostKeyAlgorithms));
		msg.writeString(nameList(ciphers));
		msg.writeString(nameList(ciphers));
		msg.writeString(nameList(macs));
		msg.writeString(nameList(macs));
		msg.writeString(nameList(compressions));
		msg.writeString(nameList(compressions));
		msg.writeString("");
		msg.writeString("");
		msg.writeBoolean(false);
		msg.writeInt(0);

		byte[] payload = msg.bytesFrom(HEADER_LENGTH);
		kexInitPayload = payload;
		if (clientSide)
			setClientKexInit(payload);
		else
			setServerKexInit(payload);
		kexInProgress = true;
		kexInitSent = true;
		newKeysSent = false;
		exchangeHash = null;
		sendPacket(msg, true);
	}

	// a name-list without empty names
	private static String nameList(String[] names)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.length; i++)
		{
			if (names[i] != null && names[i].trim().length() > 0)
				sb.append(sb.length() > 0 ? "," : "").append(names[i].trim());
		}
		return sb.toString();
	}

	public void setClientKexInit(byte[] payload)
	{
		this.clientKexInit = payload;
	}

	public void setServerKexInit(byte[] payload)
	{
		this.serverKexInit = payload;
	}

	/** The peer's KEXINIT arrived. */
	protected void onKexInit(HeaderBlock msg)
	{
		handleKexInit(msg);
	}

	/** Reads the peer's KEXINIT (sending ours first when the peer started) and chooses the algorithms. */
	protected void handleKexInit(HeaderBlock msg)
	{
		if (!kexInitSent)
			sendKexInit();
		byte[] payload = msg.toByteArray();
		if (clientSide)
			setServerKexInit(payload);
		else
			setClientKexInit(payload);

		msg.readBytes(16);
		String[][] peer = new String[10][];
		for (int i = 0; i < 10; i++)
			peer[i] = StringUtil.split(msg.readString(), ",", true, true);
		firstKexPacketFollows = msg.readBoolean();
		msg.readInt();

		HeaderBlock ours = new HeaderBlock(kexInitPayload);
		ours.readBytes(17);
		String[][] local = new String[10][];
		for (int i = 0; i < 10; i++)
			local[i] = StringUtil.split(ours.readString(), ",", true, true);

		String[][] c = clientSide ? local : peer;
		String[][] s = clientSide ? peer : local;
		if (!clientSide)
			clientExtInfo = StringUtil.contains(peer[0], "ext-info-c");

		kexAlgorithm = choose(withoutMarkers(c[0]), withoutMarkers(s[0]), "key exchange");
		hostKeyAlgorithm = choose(c[1], s[1], "host key");
		clientCipher = choose(c[2], s[2], "client to server cipher");
		serverCipher = choose(c[3], s[3], "server to client cipher");
		clientMac = choose(c[4], s[4], "client to server MAC");
		serverMac = choose(c[5], s[5], "server to client MAC");
		clientCompression = choose(c[6], s[6], "client to server compression");
		serverCompression = choose(c[7], s[7], "server to client compression");
		setKexStep(1);
		log(2, "Negotiated: " + kexAlgorithm + ", " + hostKeyAlgorithm + ", " + clientCipher + "/" + serverCipher + ", " + clientMac + "/" + serverMac);
	}

	private String choose(String[] client, String[] server, String what)
	{
		String algorithm = chooseAlgorithm(client, server);
		if (algorithm == null)
			throw new AsnException(13001, "No " + what + " algorithm in common (client: " + StringUtil.join(",", client) + "; server: "
					+ StringUtil.join(",", server) + ")");
		return algorithm;
	}

	private static String[] withoutMarkers(String[] names)
	{
		Vector kept = new Vector();
		for (int i = 0; i < names.length; i++)
		{
			if (!names[i].startsWith("ext-info-") && !names[i].startsWith("kex-strict-"))
				kept.add(names[i]);
		}
		return (String[]) kept.toArray(new String[kept.size()]);
	}

	/** The algorithm of a KEXINIT list: the first of the client's that the server has. */
	protected String chooseAlgorithm(String[] client, String[] server)
	{
		return selectAlgorithm(client, server);
	}

	protected String selectAlgorithm(String[] client, String[] server)
	{
		return chooseFirstMatch(client, server);
	}

	/** The first of the preferred names that is offered, or null. */
	public static String chooseFirstMatch(String[] preferred, String[] offered)
	{
		for (int i = 0; i < preferred.length; i++)
		{
			for (int j = 0; j < offered.length; j++)
			{
				if (preferred[i].equals(offered[j]))
					return preferred[i];
			}
		}
		return null;
	}

	/** The first of the preferred names that is among the offered ones, or null. */
	public static String matchAlgorithm(String[] offered, String[] preferred)
	{
		return chooseFirstMatch(preferred, offered);
	}

	// ---- Diffie-Hellman values ----

	/** The client's group and key pair of a fixed group method; the group of a group exchange comes from the server. */
	protected void generateDhKeyPair()
	{
		if (!KexAlgorithms.isGroupExchange(kexAlgorithm))
		{
			dhPrime = new BigInteger(KexAlgorithms.fixedGroupPrime(kexAlgorithm), 16);
			dhGenerator = BigInteger.valueOf(2);
		}
		kexDigest = hashTransform();
		setPrivateExponent(randomExponent(dhPrime));
	}

	/** The server's group and key pair of a fixed group method. */
	protected void initDiffieHellman()
	{
		prime = new BigInteger(KexAlgorithms.fixedGroupPrime(kexAlgorithm), 16);
		generator = BigInteger.valueOf(2);
		digest = hashTransform();
		setPrivateExponent(randomExponent(prime));
	}

	private AbstractByteTransform hashTransform()
	{
		try
		{
			return CryptoUtil.getDigest(KexAlgorithms.hashName(kexAlgorithm).replace("-", ""));
		}
		catch (CryptoException e)
		{
			throw new AsnException(e, 1034, "Cannot create the key exchange hash: " + e.getMessage());
		}
	}

	private static BigInteger randomExponent(BigInteger p)
	{
		BigInteger x;
		do
		{
			x = new BigInteger(p.bitLength() - 1, RANDOM);
		}
		while (x.compareTo(BigInteger.ONE) <= 0);
		return x;
	}

	/** Our private value; the public value g^x mod p follows from it. */
	public void setPrivateExponent(BigInteger x)
	{
		if (clientSide)
		{
			dhPrivateExponent = x;
			setClientPublicValue(dhGenerator.modPow(x, dhPrime));
		}
		else
		{
			privateExponent = x;
			setPublicValue(generator.modPow(x, prime));
		}
	}

	public void setClientPublicValue(BigInteger value)
	{
		this.clientPublicValue = value;
	}

	public BigInteger getClientPublicValue()
	{
		return clientPublicValue;
	}

	public void setPublicValue(BigInteger value)
	{
		this.publicValue = value;
	}

	public BigInteger getPublicValue()
	{
		return publicValue;
	}

	/** Computes the shared secret K. */
	public void calculateSharedSecret()
	{
		generateSharedSecret();
	}

	public void generateSharedSecret()
	{
		if (KexAlgorithms.isEcdh(kexAlgorithm) || KexAlgorithms.isGssEcdh(kexAlgorithm))
		{
			EcKeyPair own = clientSide ? ecdhKeyPair : ecKeyPair;
			byte[] peer = clientSide ? remoteKexPublicKey : clientPublicKey;
			try
			{
				sharedSecret = new BigInteger(1, CryptoUtil.agree(own, new EcKeyPair(own.curveType, peer)));
			}
			catch (CryptoException e)
			{
				throw new AsnException(e, 1038, AsnException.describe(e));
			}
		}
		else if (clientSide)
			sharedSecret = serverPublicValue.modPow(dhPrivateExponent, dhPrime);
		else
			sharedSecret = peerValue.modPow(privateExponent, prime);
	}

	// ---- exchange hash and keys ----

	/** The server's host key blob, which the exchange hash covers (client side). */
	public void setServerHostKeyBlob(byte[] blob)
	{
		hostKeyBlob = blob == null ? EMPTY_BYTES : blob;
		setServerHostKey(hostKeyBlob);
		onHostKey(hostKeyBlob.length, Base64.getEncoder().encodeToString(hostKeyBlob));
	}

	/** Our host key blob, which the exchange hash covers (server side). */
	public void setHostKeyBlob(byte[] blob)
	{
		hostKeyBlob = blob == null ? EMPTY_BYTES : blob;
		setServerHostKey(hostKeyBlob);
	}

	public void setServerHostKey(byte[] value)
	{
		this.serverHostKey = value;
	}

	/** Computes K and the exchange hash H of the key exchange; the first H is the session ID. */
	public void computeExchangeHash()
	{
		calculateSharedSecret();
		boolean ecdh = KexAlgorithms.isEcdh(kexAlgorithm) || KexAlgorithms.isGssEcdh(kexAlgorithm);
		HeaderBlock h = new HeaderBlock();
		h.writeString(clientVersionString);
		h.writeString(serverVersionString);
		h.writeBytes(clientKexInit);
		h.writeBytes(serverKexInit);
		h.writeBytes(hostKeyBlob);
		if (KexAlgorithms.isGroupExchange(kexAlgorithm))
		{
			if (!clientSide && oldGroupRequest)
				h.writeInt(preferredGroupSize);
			else
			{
				h.writeInt(minGroupSize);
				h.writeInt(clientSide ? preferredDhGroupBits : preferredGroupSize);
				h.writeInt(clientSide ? maxDhGroupBits : maxGroupSize);
			}
			writeMpint(h, clientSide ? dhPrime : prime);
			writeMpint(h, clientSide ? dhGenerator : generator);
		}
		if (ecdh)
		{
			h.writeBytes(clientSide ? localKexPublicKey : clientPublicKey);
			h.writeBytes(clientSide ? remoteKexPublicKey : serverPublicKey);
		}
		else
		{
			writeMpint(h, clientSide ? clientPublicValue : peerValue);
			writeMpint(h, clientSide ? serverPublicValue : publicValue);
		}
		writeMpint(h, sharedSecret);
		try
		{
			exchangeHash = MessageDigest.getInstance(KexAlgorithms.hashName(kexAlgorithm)).digest(h.toByteArray());
		}
		catch (GeneralSecurityException e)
		{
			throw new AsnException(e, 1034, e.getMessage());
		}
		if (sessionId == null)
			sessionId = exchangeHash;
	}

	public byte[] getExchangeHash()
	{
		return exchangeHash;
	}

	public byte[] getSessionId()
	{
		return sessionId;
	}

	private static void writeMpint(HeaderBlock h, BigInteger value)
	{
		h.writeBytes(value.signum() == 0 ? EMPTY_BYTES : value.toByteArray());
	}

	/** Derives the keys and IVs of both directions from K, H and the session ID (RFC 4253, 7.2). */
	protected void deriveKeys()
	{
		if (exchangeHash == null)
			computeExchangeHash();
		try
		{
			clientIv = deriveKey('A', specLengths(cipherSpec(clientCipher))[1]);
			serverIv = deriveKey('B', specLengths(cipherSpec(serverCipher))[1]);
			clientCipherKey = deriveKey('C', specLengths(cipherSpec(clientCipher))[0]);
			serverCipherKey = deriveKey('D', specLengths(cipherSpec(serverCipher))[0]);
			clientMacKey = deriveKey('E', ((Integer) macSpec(clientMac)[0]).intValue());
			serverMacKey = deriveKey('F', ((Integer) macSpec(serverMac)[0]).intValue());
		}
		catch (GeneralSecurityException e)
		{
			throw new AsnException(e, 1034, "Key derivation failed: " + e.getMessage());
		}
	}

	protected void finishKeyExchange()
	{
		deriveKeys();
	}

	private byte[] deriveKey(char letter, int length) throws GeneralSecurityException
	{
		if (length == 0)
			return EMPTY_BYTES;
		HeaderBlock k = new HeaderBlock();
		writeMpint(k, sharedSecret);
		byte[] kBytes = k.toByteArray();
		MessageDigest md = MessageDigest.getInstance(KexAlgorithms.hashName(kexAlgorithm));
		md.update(kBytes);
		md.update(exchangeHash);
		md.update((byte) letter);
		md.update(sessionId);
		byte[] key = md.digest();
		while (key.length < length)
		{
			md.update(kBytes);
			md.update(exchangeHash);
			md.update(key);
			byte[] more = md.digest();
			byte[] longer = Arrays.copyOf(key, key.length + more.length);
			System.arraycopy(more, 0, longer, key.length, more.length);
			key = longer;
		}
		return Arrays.copyOf(key, length);
	}

	/** Sends SSH_MSG_NEWKEYS and switches to this side's keys. */
	protected void sendNewKeys()
	{
		sendPacket(newPacket((byte) 21), true);
		if (clientSide)
			setOutgoingKeys(clientCipher, clientCipherKey, clientIv, clientMac, clientMacKey, clientCompression);
		else
			setOutgoingKeys(serverCipher, serverCipherKey, serverIv, serverMac, serverMacKey, serverCompression);
	}

	/** The peer's SSH_MSG_NEWKEYS arrived. */
	protected void onNewKeys()
	{
		handleNewKeys();
	}

	/** Switches to the peer's keys. */
	protected void handleNewKeys()
	{
		if (clientSide)
			setIncomingKeys(serverCipher, serverCipherKey, serverIv, serverMac, serverMacKey, serverCompression);
		else
			setIncomingKeys(clientCipher, clientCipherKey, clientIv, clientMac, clientMacKey, clientCompression);
	}

	// {transformation, key length, IV (block) length}
	private static Object[] cipherSpec(String name)
	{
		if (name.startsWith("aes") && name.endsWith("-ctr"))
			return new Object[] { "AES/CTR/NoPadding", Integer.valueOf(Integer.parseInt(name.substring(3, 6)) / 8), Integer.valueOf(16) };
		if (name.startsWith("aes") && name.endsWith("-cbc"))
			return new Object[] { "AES/CBC/NoPadding", Integer.valueOf(Integer.parseInt(name.substring(3, 6)) / 8), Integer.valueOf(16) };
		if (name.equals("3des-cbc"))
			return new Object[] { "DESede/CBC/NoPadding", Integer.valueOf(24), Integer.valueOf(8) };
		if (name.equals("none"))
			return new Object[] { null, Integer.valueOf(0), Integer.valueOf(0) };
		throw new AsnException(13001, "Unsupported cipher: " + name);
	}

	// {key length, MAC length, JCE name}
	private static Object[] macSpec(String name)
	{
		if (name.equals("hmac-sha2-256"))
			return new Object[] { Integer.valueOf(32), Integer.valueOf(32), "HmacSHA256" };
		if (name.equals("hmac-sha2-512"))
			return new Object[] { Integer.valueOf(64), Integer.valueOf(64), "HmacSHA512" };
		if (name.equals("hmac-sha1"))
			return new Object[] { Integer.valueOf(20), Integer.valueOf(20), "HmacSHA1" };
		if (name.equals("hmac-sha1-96"))
			return new Object[] { Integer.valueOf(20), Integer.valueOf(12), "HmacSHA1" };
		if (name.equals("hmac-md5"))
			return new Object[] { Integer.valueOf(16), Integer.valueOf(16), "HmacMD5" };
		if (name.equals("none"))
			return new Object[] { Integer.valueOf(0), Integer.valueOf(0), null };
		throw new AsnException(13001, "Unsupported MAC: " + name);
	}

	private static int[] specLengths(Object[] spec)
	{
		return new int[] { ((Integer) spec[1]).intValue(), ((Integer) spec[2]).intValue() };
	}

	private static Cipher makeCipher(String name, byte[] key, byte[] iv, int mode)
	{
		Object[] spec = cipherSpec(name);
		if (spec[0] == null)
			return null;
		try
		{
			String transformation = (String) spec[0];
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(mode, new SecretKeySpec(key, transformation.substring(0, transformation.indexOf('/'))), new IvParameterSpec(iv));
			return cipher;
		}
		catch (GeneralSecurityException e)
		{
			throw new AsnException(e, 13001, "Cannot set up the cipher " + name + ": " + e.getMessage());
		}
	}

	private static Mac makeMac(String name, byte[] key)
	{
		Object[] spec = macSpec(name);
		if (spec[2] == null)
			return null;
		try
		{
			Mac mac = Mac.getInstance((String) spec[2]);
			mac.init(new SecretKeySpec(key, (String) spec[2]));
			return mac;
		}
		catch (GeneralSecurityException e)
		{
			throw new AsnException(e, 13001, "Cannot set up the MAC " + name + ": " + e.getMessage());
		}
	}

	/** Switches the packets we send to the cipher, MAC and compression (zlib@openssh.com waits for authentication). */
	protected void setOutgoingKeys(String cipher, byte[] key, byte[] iv, String mac, byte[] macKey, String compression)
	{
		synchronized (sendLock)
		{
			outCipher = makeCipher(cipher, key, iv, Cipher.ENCRYPT_MODE);
			outBlockSize = Math.max(8, specLengths(cipherSpec(cipher))[1]);
			outMac = makeMac(mac, macKey);
			outMacLength = ((Integer) macSpec(mac)[1]).intValue();
			deflater = compression.startsWith("zlib") ? new Deflater() : null;
			outDelayedCompression = compression.equals("zlib@openssh.com") && !authenticated;
			newKeysSent = true;
		}
	}

	/** Switches the packets we receive to the cipher, MAC and compression. */
	protected void setIncomingKeys(String cipher, byte[] key, byte[] iv, String mac, byte[] macKey, String compression)
	{
		inCipher = makeCipher(cipher, key, iv, Cipher.DECRYPT_MODE);
		inBlockSize = Math.max(8, specLengths(cipherSpec(cipher))[1]);
		inMac = makeMac(mac, macKey);
		inMacLength = ((Integer) macSpec(mac)[1]).intValue();
		inflater = compression.startsWith("zlib") ? new Inflater() : null;
		inDelayedCompression = compression.equals("zlib@openssh.com") && !authenticated;
	}

	/** Starts zlib@openssh.com compression, which waits for the user to be authenticated. */
	protected void startDelayedCompression()
	{
		outDelayedCompression = false;
		inDelayedCompression = false;
	}

	protected void enableDelayedCompression()
	{
		startDelayedCompression();
	}

	private byte[] compress(byte[] data)
	{
		deflater.setInput(data);
		java.io.ByteArrayOutputStream result = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		do
		{
			n = deflater.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH);
			result.write(buffer, 0, n);
		}
		while (n == buffer.length);
		return result.toByteArray();
	}

	private byte[] decompress(byte[] data)
	{
		inflater.setInput(data);
		java.io.ByteArrayOutputStream result = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try
		{
			while (true)
			{
				int n = inflater.inflate(buffer);
				result.write(buffer, 0, n);
				if (n == 0 && (inflater.needsInput() || inflater.finished()))
					break;
			}
		}
		catch (DataFormatException e)
		{
			throw new AsnException(e, 1039, "Decompression failed: " + e.getMessage());
		}
		return result.toByteArray();
	}

	private static byte[] intBytes(int value)
	{
		byte[] b = new byte[4];
		putInt(b, 0, value);
		return b;
	}

	private static void putInt(byte[] b, int offset, int value)
	{
		b[offset] = (byte) (value >>> 24);
		b[offset + 1] = (byte) (value >>> 16);
		b[offset + 2] = (byte) (value >>> 8);
		b[offset + 3] = (byte) value;
	}

	private static int getInt(byte[] b, int offset)
	{
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
	}

	// ======================================================================
	// channels
	// ======================================================================

	public Hashtable getChannels()
	{
		return channels;
	}

	/** The channel with the ID (its local number), or null. */
	public SshChannel getChannel(String channelId)
	{
		return (SshChannel) HashUtil.get(channels, channelId);
	}

	protected SshChannel createChannel(SshTransport owner, String type, String channelId)
	{
		return new SshChannel(owner, type, channelId);
	}

	// the next free local channel number
	private int allocateChannelNumber()
	{
		int number = nextChannelId;
		while (HashUtil.get(channels, String.valueOf(number)) != null)
		{
			number = (number + 1) % maxChannels;
			if (number == nextChannelId)
				throw new AsnException(1020, "No channels available.");
		}
		nextChannelId = (number + 1) % maxChannels;
		return number;
	}

	/** Opens a channel of the type (SSH_MSG_CHANNEL_OPEN) and waits for the peer to confirm it. */
	public SshChannel openChannel(String type)
	{
		int number = allocateChannelNumber();
		SshChannel channel = createChannel(this, type, String.valueOf(number));
		channel.setLocalParameters(number, initialWindowSize, maxPacketSize);
		HashUtil.put(channels, String.valueOf(number), channel);

		HeaderBlock open = newPacket((byte) 90);
		open.writeString(type);
		open.writeInt(number);
		open.writeInt(initialWindowSize);
		open.writeInt(maxPacketSize);
		trace("Opening \"" + type + "\" channel [" + number + "].");
		HeaderBlock reply = sendAndReceive(open, new byte[] { 91, 92 });
		reply.readInt();
		if (messageType(reply) == 92)
		{
			channels.remove(String.valueOf(number));
			int reason = reply.readInt();
			throw new AsnException(1020, "The server refused to open the \"" + type + "\" channel (" + reason + "): " + reply.readText("UTF8"));
		}
		int remote = reply.readInt();
		long window = reply.readInt() & 0xffffffffL;
		channel.setRemoteParameters(remote, window, reply.readInt());
		if (type.equals("session") && sessionChannel == null)
			sessionChannel = channel;
		onChannelOpen(channel);
		return channel;
	}

	/** The peer opens a channel: onChannelOpenRequest decides. */
	protected void handleChannelOpen(HeaderBlock msg)
	{
		String type = msg.readString();
		int remote = msg.readInt();
		long window = msg.readInt() & 0xffffffffL;
		int maxPacket = msg.readInt();
		byte[] extra = msg.copyBytes(msg.getPosition(), msg.length() - msg.getPosition());
		boolean[] accept = { false };
		int number = -1;
		if (HashUtil.size(channels) < maxChannels)
		{
			number = allocateChannelNumber();
			onChannelOpenRequest(String.valueOf(number), type, extra, accept);
		}
		if (!accept[0])
		{
			HeaderBlock failure = newPacket((byte) 92);
			failure.writeInt(remote);
			failure.writeInt(number < 0 ? 4 : 1);
			failure.writeString(number < 0 ? "No channels available." : "Administratively prohibited.");
			failure.writeString("");
			sendPacket(failure, false);
			return;
		}
		SshChannel channel = createChannel(this, type, String.valueOf(number));
		channel.setLocalParameters(number, initialWindowSize, maxPacketSize);
		channel.setRemoteParameters(remote, window, maxPacket);
		HashUtil.put(channels, String.valueOf(number), channel);
		HeaderBlock confirm = newPacket((byte) 91);
		confirm.writeInt(remote);
		confirm.writeInt(number);
		confirm.writeInt(initialWindowSize);
		confirm.writeInt(maxPacketSize);
		sendPacket(confirm, false);
		onChannelOpen(channel);
	}

	/** Sends SSH_MSG_CHANNEL_CLOSE once; the channel goes when the peer's close arrives. */
	public void closeChannel(SshChannel channel)
	{
		if (channel.closeSent || !connected)
			return;
		HeaderBlock close = newPacket((byte) 97);
		close.writeInt(channel.getRemoteChannelId());
		sendPacket(close, false);
		channel.closeSent = true;
	}

	/** Sends SSH_MSG_CHANNEL_EOF once. */
	public void sendChannelEof(SshChannel channel)
	{
		if (channel.eofSent || channel.closeSent)
			return;
		HeaderBlock eof = newPacket((byte) 96);
		eof.writeInt(channel.getRemoteChannelId());
		sendPacket(eof, false);
		channel.eofSent = true;
	}

	/** Sends data within the peer's window; what the window cannot take yet is buffered on the channel. */
	protected void sendChannelData(SshChannel channel, byte[] data, int offset, int length)
	{
		int sent = 0;
		while (sent < length)
		{
			if (channel.getRemoteWindowSize() == 0 || channel.isBuffering())
			{
				channel.bufferData(data, offset + sent, length - sent);
				return;
			}
			int n = channel.reserveWindow(length - sent, maxPacketSize);
			writeChannelData(channel, data, offset + sent, n);
			sent += n;
		}
	}

	/** One SSH_MSG_CHANNEL_DATA packet. */
	protected void writeChannelData(SshChannel channel, byte[] data, int offset, int length)
	{
		HeaderBlock packet = newPacket((byte) 94);
		packet.writeInt(channel.getRemoteChannelId());
		packet.writeBytes(Arrays.copyOfRange(data, offset, offset + length));
		sendPacket(packet, false);
	}

	// ======================================================================
	// keys and signatures
	// ======================================================================

	public static boolean isX509Algorithm(String algorithm)
	{
		return algorithm.startsWith("x509v3-");
	}

	public static boolean isCertificateAlgorithm(String algorithm)
	{
		return isX509Algorithm(algorithm);
	}

	/** The SSH key type of a public key: ssh-rsa, ssh-dss, ecdsa-sha2-nistpN or ssh-ed25519. */
	static String sshKeyType(PublicKey key)
	{
		if (key instanceof RSAPublicKey)
			return "ssh-rsa";
		if (key instanceof DSAPublicKey)
			return "ssh-dss";
		if (key instanceof ECPublicKey)
			return "ecdsa-sha2-nistp" + ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize();
		if (key.getAlgorithm().equals("EdDSA") || key.getAlgorithm().equals("Ed25519"))
			return "ssh-ed25519";
		throw new AsnException(1032, "Unsupported key type: " + key.getAlgorithm());
	}

	/** The SSH public key blob of a key (RFC 4253 6.6, RFC 5656, RFC 8709). */
	static byte[] publicKeyBlob(PublicKey key)
	{
		String type = sshKeyType(key);
		HeaderBlock blob = new HeaderBlock();
		blob.writeString(type);
		if (key instanceof RSAPublicKey)
		{
			writeMpint(blob, ((RSAPublicKey) key).getPublicExponent());
			writeMpint(blob, ((RSAPublicKey) key).getModulus());
		}
		else if (key instanceof DSAPublicKey)
		{
			DSAParams params = ((DSAPublicKey) key).getParams();
			writeMpint(blob, params.getP());
			writeMpint(blob, params.getQ());
			writeMpint(blob, params.getG());
			writeMpint(blob, ((DSAPublicKey) key).getY());
		}
		else if (key instanceof ECPublicKey)
		{
			ECPublicKey ec = (ECPublicKey) key;
			int size = (ec.getParams().getCurve().getField().getFieldSize() + 7) / 8;
			blob.writeString(type.substring("ecdsa-sha2-".length()));
			byte[] point = new byte[1 + 2 * size];
			point[0] = 4;
			copyUnsigned(ec.getW().getAffineX(), point, 1, size);
			copyUnsigned(ec.getW().getAffineY(), point, 1 + size, size);
			blob.writeBytes(point);
		}
		else
		{
			byte[] encoded = key.getEncoded();
			blob.writeBytes(Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length));
		}
		return blob.toByteArray();
	}

	private static void copyUnsigned(BigInteger value, byte[] target, int offset, int size)
	{
		byte[] bytes = CryptoUtil.toUnsignedBytes(value);
		System.arraycopy(bytes, 0, target, offset + size - bytes.length, bytes.length);
	}

	/** The blob of the server's host key for the negotiated host key algorithm. */
	public byte[] getHostKeyBlob(Certificate key)
	{
		if (isX509Algorithm(hostKeyAlgorithm))
			return key.getEncoded();
		return publicKeyBlob(key.getPublicKey());
	}

	public byte[] getPublicKeyBlob(Certificate key)
	{
		return publicKeyBlob(key.getPublicKey());
	}

	/** The blob of the user key for the signature algorithm (the certificate for x509v3 ones). */
	public byte[] buildPublicKeyBlob(String algorithm)
	{
		if (currentKey == null)
			throw new AsnException(1032, "No user key is set");
		if (isX509Algorithm(algorithm))
			return currentKey.getEncoded();
		return publicKeyBlob(currentKey.getPublicKey());
	}

	// {JCA signature name, key kind: R RSA, D DSA, E ECDSA, X EdDSA}
	private static String[] signatureSpec(String algorithm)
	{
		if (algorithm.equals("ssh-rsa") || algorithm.equals("x509v3-sign-rsa"))
			return new String[] { "SHA1withRSA", "R" };
		if (algorithm.equals("rsa-sha2-256") || algorithm.equals("x509v3-rsa2048-sha256"))
			return new String[] { "SHA256withRSA", "R" };
		if (algorithm.equals("rsa-sha2-512"))
			return new String[] { "SHA512withRSA", "R" };
		if (algorithm.equals("ssh-dss") || algorithm.equals("x509v3-sign-dss"))
			return new String[] { "SHA1withDSA", "D" };
		if (algorithm.startsWith("ecdsa-sha2-nistp"))
		{
			String bits = algorithm.substring("ecdsa-sha2-nistp".length());
			return new String[] { (bits.equals("256") ? "SHA256" : bits.equals("384") ? "SHA384" : "SHA512") + "withECDSA", "E" };
		}
		if (algorithm.equals("ssh-ed25519"))
			return new String[] { "Ed25519", "X" };
		throw new AsnException(1031, "Unsupported signature algorithm: " + algorithm);
	}

	/** Signs the data: the SSH signature blob (algorithm name, signature). */
	static byte[] signatureBlob(PrivateKey key, String algorithm, byte[] data)
	{
		if (key == null)
			throw new AsnException(1032, "The key has no private key");
		String[] spec = signatureSpec(algorithm);
		try
		{
			Signature signer = Signature.getInstance(spec[0]);
			signer.initSign(key);
			signer.update(data);
			byte[] signature = signer.sign();
			if (spec[1].equals("D"))
			{
				BigInteger[] rs = decodeDerSignature(signature);
				byte[] raw = new byte[40];
				copyUnsigned(rs[0], raw, 0, 20);
				copyUnsigned(rs[1], raw, 20, 20);
				signature = raw;
			}
			else if (spec[1].equals("E"))
			{
				BigInteger[] rs = decodeDerSignature(signature);
				HeaderBlock ec = new HeaderBlock();
				writeMpint(ec, rs[0]);
				writeMpint(ec, rs[1]);
				signature = ec.toByteArray();
			}
			HeaderBlock blob = new HeaderBlock();
			blob.writeString(algorithm);
			blob.writeBytes(signature);
			return blob.toByteArray();
		}
		catch (GeneralSecurityException e)
		{
			throw new AsnException(e, 1032, "Signing failed: " + e.getMessage());
		}
	}

	/** Checks an SSH signature blob over the data with the key of the certificate. */
	public boolean verifySignature(Certificate key, String algorithm, byte[] signatureBlob, byte[] data)
	{
		try
		{
			HeaderBlock blob = new HeaderBlock(signatureBlob);
			String name = blob.readString();
			byte[] signature = blob.readBytes();
			String[] spec = signatureSpec(name);
			if (spec[1].equals("D"))
				signature = encodeDerSignature(new BigInteger(1, Arrays.copyOfRange(signature, 0, 20)), new BigInteger(1, Arrays.copyOfRange(signature, 20, 40)));
			else if (spec[1].equals("E"))
			{
				HeaderBlock ec = new HeaderBlock(signature);
				signature = encodeDerSignature(new BigInteger(ec.readBytes()), new BigInteger(ec.readBytes()));
			}
			Signature verifier = Signature.getInstance(spec[0]);
			verifier.initVerify(key.getPublicKey());
			verifier.update(data);
			return verifier.verify(signature);
		}
		catch (Exception e)
		{
			log(2, "Signature check (" + algorithm + ") failed: " + AsnException.describe(e));
			return false;
		}
	}

	/** Adds the signature of the data with the user key to the request. */
	protected void signRequest(HeaderBlock request, byte[] data, String algorithm)
	{
		if (currentKey == null)
			throw new AsnException(1032, "No user key is set");
		request.writeBytes(signatureBlob(currentKey.getKeyInfo().getPrivateKey(), algorithm, data));
	}

	/** Adds the signature of the data with the host key, for the negotiated host key algorithm. */
	protected void appendSignature(HeaderBlock packet, byte[] data, Certificate key)
	{
		packet.writeBytes(signatureBlob(key.getKeyInfo().getPrivateKey(), hostKeyAlgorithm, data));
	}

	// DER SEQUENCE { INTEGER r, INTEGER s }
	private static byte[] encodeDerSignature(BigInteger r, BigInteger s)
	{
		byte[] rb = r.toByteArray();
		byte[] sb = s.toByteArray();
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		body.write(2);
		writeDerLength(body, rb.length);
		body.write(rb, 0, rb.length);
		body.write(2);
		writeDerLength(body, sb.length);
		body.write(sb, 0, sb.length);
		java.io.ByteArrayOutputStream seq = new java.io.ByteArrayOutputStream();
		seq.write(0x30);
		writeDerLength(seq, body.size());
		byte[] content = body.toByteArray();
		seq.write(content, 0, content.length);
		return seq.toByteArray();
	}

	private static void writeDerLength(java.io.ByteArrayOutputStream out, int length)
	{
		if (length < 0x80)
			out.write(length);
		else
		{
			out.write(0x81);
			out.write(length);
		}
	}

	private static BigInteger[] decodeDerSignature(byte[] der)
	{
		int p = 2 + ((der[1] & 0x80) != 0 ? (der[1] & 0x7f) : 0);
		BigInteger[] rs = new BigInteger[2];
		for (int i = 0; i < 2; i++)
		{
			int length = der[p + 1] & 0xff;
			rs[i] = new BigInteger(Arrays.copyOfRange(der, p + 2, p + 2 + length));
			p += 2 + length;
		}
		return rs;
	}

	// the SHA-256 fingerprint of a key blob, base64 without padding
	private static String fingerprint(byte[] blob)
	{
		try
		{
			return Base64.getEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(blob));
		}
		catch (GeneralSecurityException e)
		{
			return "";
		}
	}

	/** A custom authentication challenge: the server's message (type and data) in base64. */
	protected String decodeChallenge(byte[] message)
	{
		return Base64.getEncoder().encodeToString(message);
	}

	/** A custom authentication response: the message (type and data) given in base64. */
	protected byte[] encodeResponse(String response)
	{
		return Base64.getDecoder().decode(response == null ? "" : response.trim());
	}
}
