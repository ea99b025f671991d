package ObroVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * The TLS 1.3 client handshake of a QUIC connection (RFC 8446, RFC 9001) and its packet keys.
 * The ClientHello (X25519 key share, AES-GCM suites, the QUIC transport parameters) goes out in
 * the first Initial packet; processCrypto takes the server's handshake messages as they arrive in
 * CRYPTO frames: the ServerHello gives the handshake keys, EncryptedExtensions the peer's
 * transport parameters, Certificate and CertificateVerify are checked (FileUtil.validateHostCertificate:
 * the JDK's default trust store and the host name; the connection's onHandshakeData may overrule it), and the server
 * Finished gives the application keys, after which the client Finished is sent.
 * Keys are kept per level: 0 Initial, 1 Handshake, 2 application data.
 */
class TlsContext
{
	static final int TAG_LENGTH = 16;

	// RFC 9001, 5.2 and 5.8 (QUIC version 1)
	private static final byte[] INITIAL_SALT = hex("38762cf7f55934b34d179ae6a4c80cadccbb7f0a");
	private static final byte[] RETRY_KEY = hex("be0c690b9f66575a1d766b54e368c84e");
	private static final byte[] RETRY_NONCE = hex("461599d35d632bf2239825bb");
	// the random of a HelloRetryRequest (RFC 8446, 4.1.3)
	private static final byte[] RETRY_REQUEST_RANDOM = hex("cf21ad74e59a6111be1d8c021e65b891c2a211167abb8c5e079e09e2c8a8339c");

	private static final int GROUP_X25519 = 0x001d;
	private static final int GROUP_SECP256R1 = 0x0017;
	private static final int[] SIGNATURE_SCHEMES = { 0x0403, 0x0503, 0x0603, 0x0804, 0x0805, 0x0806, 0x0807, 0x0401, 0x0501, 0x0601 };

	private final QuicConnection connection;
	private String hostname = "";
	private String applicationProtocol = "";

	private PacketKeys[] readKeys = new PacketKeys[3];
	private PacketKeys[] writeKeys = new PacketKeys[3];

	private EcKeyPair keyShare = null;
	private byte[] clientHello = null;
	private ByteArrayOutputStream transcript = new ByteArrayOutputStream();
	private byte[] pending = ByteConstants.EMPTY;
	private int expected = 2;	// the next handshake message type

	private int cipherSuite = 0;
	private String digestName = "SHA-256";
	private String macName = "HmacSHA256";
	private int keyLength = 16;
	private byte[] handshakeSecret = null;
	private byte[] clientHandshakeSecret = null;
	private byte[] serverHandshakeSecret = null;

	private X509Certificate[] serverCertificates = null;
	private TransportParameters peerParams = null;
	private Hashtable negotiated = null;

	public TlsContext(QuicConnection connection)
	{
		this.connection = connection;
	}

	/** Forgets the handshake and all keys. */
	public void reset()
	{
		readKeys = new PacketKeys[3];
		writeKeys = new PacketKeys[3];
		keyShare = null;
		clientHello = null;
		transcript = new ByteArrayOutputStream();
		pending = ByteConstants.EMPTY;
		expected = 2;
		cipherSuite = 0;
		handshakeSecret = null;
		clientHandshakeSecret = null;
		serverHandshakeSecret = null;
		serverCertificates = null;
		peerParams = null;
		negotiated = null;
	}

	/** The server name sent in the ClientHello and checked against the certificate. */
	public void setHostname(String hostname)
	{
		this.hostname = hostname == null ? "" : hostname;
	}

	/** The ALPN protocol offered in the ClientHello, e.g. "h3"; empty offers none. */
	public void setApplicationProtocol(String protocol)
	{
		this.applicationProtocol = protocol == null ? "" : protocol;
	}

	public PacketKeys getKeys(int level, boolean write)
	{
		return write ? writeKeys[level] : readKeys[level];
	}

	/** The keys that protect application data packets. */
	public PacketKeys getReadKeys()
	{
		return readKeys[2];
	}

	public PacketKeys getWriteKeys()
	{
		return writeKeys[2];
	}

	public boolean hasHandshakeKeys()
	{
		return readKeys[1] != null;
	}

	public boolean hasAppKeys()
	{
		return readKeys[2] != null;
	}

	/** The negotiated version, suite and key exchange by SSLNegotiated* name; null before the ServerHello. */
	public Hashtable getNegotiatedParams()
	{
		return negotiated;
	}

	/** The server's transport parameters; all limits are 0 until EncryptedExtensions has been read. */
	public TransportParameters getPeerTransportParams()
	{
		if (peerParams == null)
		{
			TransportParameters none = new TransportParameters();
			none.decode(ByteConstants.EMPTY);
			return none;
		}
		return peerParams;
	}

	public X509Certificate[] getServerCertificates()
	{
		return serverCertificates;
	}

	/** Derives the Initial keys from the client's first destination connection ID (RFC 9001, 5.2). */
	public void deriveInitialKeys(byte[] dcid)
	{
		try
		{
			byte[] initial = hkdfExtract("HmacSHA256", INITIAL_SALT, dcid);
			byte[] client = expandLabel("HmacSHA256", initial, "client in", ByteConstants.EMPTY, 32);
			byte[] server = expandLabel("HmacSHA256", initial, "server in", ByteConstants.EMPTY, 32);
			writeKeys[0] = packetKeys("HmacSHA256", client, 16);
			readKeys[0] = packetKeys("HmacSHA256", server, 16);
		}
		catch (GeneralSecurityException e)
		{
			throw new AsnException(e, 1014, "Failed to derive the Initial keys: " + e.getMessage());
		}
	}

	/** The integrity tag of a Retry packet (without its tag) for the original destination connection ID. */
	public byte[] computeRetryIntegrityTag(byte[] originalDcid, byte[] retryHeader)
	{
		try
		{
			ByteArrayOutputStream pseudo = new ByteArrayOutputStream();
			pseudo.write(originalDcid.length);
			pseudo.write(originalDcid, 0, originalDcid.length);
			pseudo.write(retryHeader, 0, retryHeader.length);
			Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
			gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(RETRY_KEY, "AES"), new GCMParameterSpec(128, RETRY_NONCE));
			gcm.updateAAD(pseudo.toByteArray());
			return gcm.doFinal();
		}
		catch (GeneralSecurityException e)
		{
			throw new AsnException(e, 1014, "Failed to compute the Retry integrity tag: " + e.getMessage());
		}
	}

	/**
	 * The ClientHello handshake message that carries the transport parameters. It is built once
	 * per handshake; a second Initial (after a Retry) sends the same message.
	 */
	public byte[] encodeTransportParams(TransportParameters params)
	{
		if (clientHello != null)
			return clientHello;
		try
		{
			SlotHolder curve = CryptoUtil.getCurveParameters("");
			CryptoUtil.selectCurve(curve, 5);
			keyShare = CryptoUtil.generateKeyPair(curve, true);
		}
		catch (CryptoException e)
		{
			throw new AsnException(e, 1014, "Failed to create the key share: " + e.getMessage());
		}

		ByteBuffer ext = new ByteBuffer();
		if (hostname.length() > 0 && !isIpAddress(hostname))
		{
			ByteBuffer name = new ByteBuffer();
			name.writeByte(0);
			writeVector2(name, hostname.getBytes(StandardCharsets.US_ASCII));
			ByteBuffer list = new ByteBuffer();
			writeVector2(list, name.toByteArray());
			writeExtension(ext, 0, list.toByteArray());
		}
		ByteBuffer groups = new ByteBuffer();
		groups.writeShort(4);
		groups.writeShort(GROUP_X25519);
		groups.writeShort(GROUP_SECP256R1);
		writeExtension(ext, 10, groups.toByteArray());
		ByteBuffer schemes = new ByteBuffer();
		schemes.writeShort(SIGNATURE_SCHEMES.length * 2);
		for (int i = 0; i < SIGNATURE_SCHEMES.length; i++)
			schemes.writeShort(SIGNATURE_SCHEMES[i]);
		writeExtension(ext, 13, schemes.toByteArray());
		if (applicationProtocol.length() > 0)
		{
			ByteBuffer alpn = new ByteBuffer();
			byte[] protocol = applicationProtocol.getBytes(StandardCharsets.US_ASCII);
			alpn.writeShort(protocol.length + 1);
			alpn.writeByte(protocol.length);
			alpn.writeBytes(protocol);
			writeExtension(ext, 16, alpn.toByteArray());
		}
		writeExtension(ext, 43, new byte[] { 2, 3, 4 });
		ByteBuffer share = new ByteBuffer();
		share.writeShort(keyShare.rawPublicKey.length + 4);
		share.writeShort(GROUP_X25519);
		writeVector2(share, keyShare.rawPublicKey);
		writeExtension(ext, 51, share.toByteArray());
		writeExtension(ext, 0x39, params.encode());

		ByteBuffer body = new ByteBuffer();
		body.writeShort(0x0303);
		body.writeBytes(CryptoUtil.randomBytes(32));
		body.writeByte(0);	// no legacy session id in QUIC
		body.writeShort(4);
		body.writeShort(0x1301);
		body.writeShort(0x1302);
		body.writeByte(1);
		body.writeByte(0);
		writeVector2(body, ext.toByteArray());

		clientHello = handshakeMessage(1, body.toByteArray());
		transcript.write(clientHello, 0, clientHello.length);
		return clientHello;
	}

	/** Takes the next in-order bytes of the server's handshake and handles each complete message. */
	public void processCrypto(byte[] data)
	{
		if (data == null || data.length == 0)
			return;
		byte[] all = new byte[pending.length + data.length];
		System.arraycopy(pending, 0, all, 0, pending.length);
		System.arraycopy(data, 0, all, pending.length, data.length);

		int offset = 0;
		while (all.length - offset >= 4)
		{
			int length = ((all[offset + 1] & 0xff) << 16) | ((all[offset + 2] & 0xff) << 8) | (all[offset + 3] & 0xff);
			if (all.length - offset < 4 + length)
				break;
			byte[] message = Arrays.copyOfRange(all, offset, offset + 4 + length);
			offset += 4 + length;
			try
			{
				handleMessage(message);
			}
			catch (AsnException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new AsnException(e, 1015, "TLS handshake failed: " + AsnException.describe(e));
			}
		}
		pending = Arrays.copyOfRange(all, offset, all.length);
	}

	private void handleMessage(byte[] message) throws Exception
	{
		int type = message[0] & 0xff;
		if (type == 4)
			return;	// NewSessionTicket: resumption is not used
		if (type != expected)
			throw new AsnException(1015, "Unexpected TLS handshake message " + type + " (expected " + expected + ")");
		ByteBuffer body = new ByteBuffer(Arrays.copyOfRange(message, 4, message.length));
		switch (type)
		{
			case 2:
				onServerHello(body, message);
				expected = 8;
				break;
			case 8:
				onEncryptedExtensions(body);
				transcript.write(message, 0, message.length);
				expected = 11;
				break;
			case 11:
				onCertificate(body);
				transcript.write(message, 0, message.length);
				expected = 15;
				break;
			case 15:
				onCertificateVerify(body);
				transcript.write(message, 0, message.length);
				expected = 20;
				break;
			case 20:
				onFinished(body, message);
				expected = -1;
				break;
		}
	}

	private void onServerHello(ByteBuffer body, byte[] message) throws Exception
	{
		body.readShort();
		byte[] random = body.readBytes(32);
		if (Arrays.equals(random, RETRY_REQUEST_RANDOM))
			throw new AsnException(1015, "The server sent a HelloRetryRequest, which is not supported");
		body.readBytes(body.readByte() & 0xff);
		cipherSuite = body.readShort();
		body.readByte();
		int version = 0;
		byte[] serverShare = null;
		ByteBuffer exts = new ByteBuffer(body.readBytes(body.readShort()));
		while (exts.remaining() > 0)
		{
			int extType = exts.readShort();
			ByteBuffer ext = new ByteBuffer(exts.readBytes(exts.readShort()));
			if (extType == 43)
				version = ext.readShort();
			else if (extType == 51)
			{
				int group = ext.readShort();
				if (group != GROUP_X25519)
					throw new AsnException(1015, "Unsupported key share group: " + group);
				serverShare = ext.readBytes(ext.readShort());
			}
		}
		if (version != 0x0304)
			throw new AsnException(1015, "The server did not negotiate TLS 1.3");
		if (serverShare == null)
			throw new AsnException(1015, "The ServerHello has no key share");
		if (cipherSuite == 0x1302)
		{
			digestName = "SHA-384";
			macName = "HmacSHA384";
			keyLength = 32;
		}
		else if (cipherSuite == 0x1301)
		{
			digestName = "SHA-256";
			macName = "HmacSHA256";
			keyLength = 16;
		}
		else
			throw new AsnException(1015, "Unsupported cipher suite: 0x" + Integer.toHexString(cipherSuite));

		transcript.write(message, 0, message.length);
		byte[] shared = CryptoUtil.agree(keyShare, new EcKeyPair(5, serverShare));

		int hashLength = MessageDigest.getInstance(digestName).getDigestLength();
		byte[] zeros = new byte[hashLength];
		byte[] early = hkdfExtract(macName, zeros, zeros);
		byte[] derived = expandLabel(macName, early, "derived", hash(ByteConstants.EMPTY), hashLength);
		handshakeSecret = hkdfExtract(macName, derived, shared);
		byte[] transcriptHash = hash(transcript.toByteArray());
		clientHandshakeSecret = expandLabel(macName, handshakeSecret, "c hs traffic", transcriptHash, hashLength);
		serverHandshakeSecret = expandLabel(macName, handshakeSecret, "s hs traffic", transcriptHash, hashLength);
		writeKeys[1] = packetKeys(macName, clientHandshakeSecret, keyLength);
		readKeys[1] = packetKeys(macName, serverHandshakeSecret, keyLength);

		negotiated = new Hashtable();
		negotiated.put("SSLNegotiatedVersion", "TLS1.3");
		negotiated.put("SSLNegotiatedCipher", "AES");
		negotiated.put("SSLNegotiatedCipherSuite", cipherSuite == 0x1302 ? "TLS_AES_256_GCM_SHA384" : "TLS_AES_128_GCM_SHA256");
		negotiated.put("SSLNegotiatedKeySize", String.valueOf(keyLength * 8));
		negotiated.put("SSLNegotiatedKeyExchange", "ECDHE");
		negotiated.put("SSLNegotiatedKeyExchangeSize", "255");
	}

	private void onEncryptedExtensions(ByteBuffer body)
	{
		ByteBuffer exts = new ByteBuffer(body.readBytes(body.readShort()));
		while (exts.remaining() > 0)
		{
			int extType = exts.readShort();
			byte[] data = exts.readBytes(exts.readShort());
			if (extType == 0x39)
			{
				peerParams = new TransportParameters();
				peerParams.decode(data);
			}
			else if (extType == 16 && negotiated != null)
			{
				ByteBuffer alpn = new ByteBuffer(data);
				alpn.readShort();
				negotiated.put("SSLNegotiatedProtocol", ByteUtils.fromBytes(alpn.readBytes(alpn.readByte() & 0xff)));
			}
		}
		if (peerParams == null)
			throw new AsnException(1015, "The server sent no QUIC transport parameters");
	}

	private void onCertificate(ByteBuffer body) throws Exception
	{
		body.readBytes(body.readByte() & 0xff);
		ByteBuffer list = new ByteBuffer(body.readBytes(readLength3(body)));
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		List certificates = new Vector();
		while (list.remaining() > 0)
		{
			byte[] der = list.readBytes(readLength3(list));
			list.readBytes(list.readShort());
			certificates.add(factory.generateCertificate(new ByteArrayInputStream(der)));
		}
		if (certificates.isEmpty())
			throw new AsnException(1015, "The server sent no certificate");
		serverCertificates = (X509Certificate[]) certificates.toArray(new X509Certificate[certificates.size()]);
	}

	private void onCertificateVerify(ByteBuffer body) throws Exception
	{
		int scheme = body.readShort();
		byte[] signature = body.readBytes(body.readShort());

		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (int i = 0; i < 64; i++)
			content.write(0x20);
		byte[] context = "TLS 1.3, server CertificateVerify".getBytes(StandardCharsets.US_ASCII);
		content.write(context, 0, context.length);
		content.write(0);
		byte[] transcriptHash = hash(transcript.toByteArray());
		content.write(transcriptHash, 0, transcriptHash.length);

		X509Certificate leaf = serverCertificates[0];
		if (!verifySignature(scheme, leaf.getPublicKey(), content.toByteArray(), signature))
			throw new AsnException(1016, "The server's CertificateVerify signature is not valid");

		Vector chain = new Vector(Arrays.asList(serverCertificates).subList(1, serverCertificates.length));
		boolean[] accept = { FileUtil.validateHostCertificate(new Certificate(leaf.getEncoded()), chain, hostname, "", 0, "", "UNKNOWN", null, null) == 0 };
		connection.onHandshakeData(leaf.getEncoded(), Base64.getEncoder().encodeToString(leaf.getEncoded()), schemeName(scheme),
				Base64.getEncoder().encodeToString(signature), accept);
		if (!accept[0])
			throw new AsnException(1017, "The server certificate was rejected: " + leaf.getSubjectX500Principal().getName());
	}

	private void onFinished(ByteBuffer body, byte[] message) throws Exception
	{
		int hashLength = MessageDigest.getInstance(digestName).getDigestLength();
		byte[] expectedMac = hmac(macName, expandLabel(macName, serverHandshakeSecret, "finished", ByteConstants.EMPTY, hashLength), hash(transcript.toByteArray()));
		if (!MessageDigest.isEqual(expectedMac, body.readRemaining()))
			throw new AsnException(1016, "The server Finished message does not verify");
		transcript.write(message, 0, message.length);

		byte[] derived = expandLabel(macName, handshakeSecret, "derived", hash(ByteConstants.EMPTY), hashLength);
		byte[] master = hkdfExtract(macName, derived, new byte[hashLength]);
		byte[] transcriptHash = hash(transcript.toByteArray());
		byte[] clientAppSecret = expandLabel(macName, master, "c ap traffic", transcriptHash, hashLength);
		byte[] serverAppSecret = expandLabel(macName, master, "s ap traffic", transcriptHash, hashLength);

		byte[] verifyData = hmac(macName, expandLabel(macName, clientHandshakeSecret, "finished", ByteConstants.EMPTY, hashLength), transcriptHash);
		byte[] clientFinished = handshakeMessage(20, verifyData);
		transcript.write(clientFinished, 0, clientFinished.length);

		writeKeys[2] = packetKeys(macName, clientAppSecret, keyLength);
		readKeys[2] = packetKeys(macName, serverAppSecret, keyLength);

		connection.sendCryptoData(clientFinished);
		connection.onHandshakeConfirmed();
	}

	// ---- checks of the server certificate ----

	private static boolean verifySignature(int scheme, PublicKey key, byte[] data, byte[] signature) throws GeneralSecurityException
	{
		Signature verifier;
		switch (scheme)
		{
			case 0x0403: verifier = Signature.getInstance("SHA256withECDSA"); break;
			case 0x0503: verifier = Signature.getInstance("SHA384withECDSA"); break;
			case 0x0603: verifier = Signature.getInstance("SHA512withECDSA"); break;
			case 0x0807: verifier = Signature.getInstance("Ed25519"); break;
			case 0x0804:
			case 0x0805:
			case 0x0806:
			{
				String digest = scheme == 0x0804 ? "SHA-256" : scheme == 0x0805 ? "SHA-384" : "SHA-512";
				int saltLength = scheme == 0x0804 ? 32 : scheme == 0x0805 ? 48 : 64;
				verifier = Signature.getInstance("RSASSA-PSS");
				verifier.setParameter(new PSSParameterSpec(digest, "MGF1", new MGF1ParameterSpec(digest), saltLength, 1));
				break;
			}
			default:
				throw new AsnException(1016, "Unsupported CertificateVerify signature scheme: 0x" + Integer.toHexString(scheme));
		}
		verifier.initVerify(key);
		verifier.update(data);
		return verifier.verify(signature);
	}

	private static String schemeName(int scheme)
	{
		switch (scheme)
		{
			case 0x0403: return "ecdsa_secp256r1_sha256";
			case 0x0503: return "ecdsa_secp384r1_sha384";
			case 0x0603: return "ecdsa_secp521r1_sha512";
			case 0x0804: return "rsa_pss_rsae_sha256";
			case 0x0805: return "rsa_pss_rsae_sha384";
			case 0x0806: return "rsa_pss_rsae_sha512";
			case 0x0807: return "ed25519";
			default: return "0x" + Integer.toHexString(scheme);
		}
	}

	private static boolean isIpAddress(String host)
	{
		return host.indexOf(':') >= 0 || host.matches("[0-9.]+");
	}

	// ---- key schedule (RFC 5869, RFC 8446 7.1) ----

	private byte[] hash(byte[] data) throws GeneralSecurityException
	{
		return MessageDigest.getInstance(digestName).digest(data);
	}

	private static byte[] hmac(String mac, byte[] key, byte[] data) throws GeneralSecurityException
	{
		Mac m = Mac.getInstance(mac);
		m.init(new SecretKeySpec(key, mac));
		return m.doFinal(data);
	}

	static byte[] hkdfExtract(String mac, byte[] salt, byte[] ikm) throws GeneralSecurityException
	{
		return hmac(mac, salt.length == 0 ? new byte[1] : salt, ikm);
	}

	static byte[] expandLabel(String mac, byte[] secret, String label, byte[] context, int length) throws GeneralSecurityException
	{
		byte[] fullLabel = ("tls13 " + label).getBytes(StandardCharsets.US_ASCII);
		ByteBuffer info = new ByteBuffer();
		info.writeShort(length);
		info.writeByte(fullLabel.length);
		info.writeBytes(fullLabel);
		info.writeByte(context.length);
		info.writeBytes(context);
		byte[] infoBytes = info.toByteArray();

		Mac m = Mac.getInstance(mac);
		m.init(new SecretKeySpec(secret, mac));
		byte[] out = new byte[length];
		byte[] block = ByteConstants.EMPTY;
		for (int done = 0, i = 1; done < length; i++)
		{
			m.update(block);
			m.update(infoBytes);
			m.update((byte) i);
			block = m.doFinal();
			int n = Math.min(block.length, length - done);
			System.arraycopy(block, 0, out, done, n);
			done += n;
		}
		return out;
	}

	private static PacketKeys packetKeys(String mac, byte[] secret, int keyLength) throws GeneralSecurityException
	{
		return new PacketKeys(expandLabel(mac, secret, "quic key", ByteConstants.EMPTY, keyLength),
				expandLabel(mac, secret, "quic iv", ByteConstants.EMPTY, 12),
				expandLabel(mac, secret, "quic hp", ByteConstants.EMPTY, keyLength));
	}

	// ---- encoding helpers ----

	private static byte[] handshakeMessage(int type, byte[] body)
	{
		ByteBuffer msg = new ByteBuffer();
		msg.writeByte(type);
		msg.writeByte(body.length >> 16);
		msg.writeShort(body.length & 0xffff);
		msg.writeBytes(body);
		return msg.toByteArray();
	}

	private static void writeVector2(ByteBuffer buf, byte[] data)
	{
		buf.writeShort(data.length);
		buf.writeBytes(data);
	}

	private static void writeExtension(ByteBuffer buf, int type, byte[] data)
	{
		buf.writeShort(type);
		writeVector2(buf, data);
	}

	private static int readLength3(ByteBuffer buf)
	{
		return ((buf.readByte() & 0xff) << 16) | buf.readShort();
	}

	private static byte[] hex(String text)
	{
		byte[] out = new byte[text.length() / 2];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		return out;
	}

	/**
	 * The AEAD (AES-GCM) and header protection keys of one direction and level, and the largest
	 * packet number received with them.
	 */
	static class PacketKeys
	{
		private final byte[] key;
		private final byte[] iv;
		private final byte[] hpKey;
		long largestPacketNumber = -1;

		PacketKeys(byte[] key, byte[] iv, byte[] hpKey)
		{
			this.key = key;
			this.iv = iv;
			this.hpKey = hpKey;
		}

		byte[] getKey()
		{
			return key.clone();
		}

		byte[] getIv()
		{
			return iv.clone();
		}

		byte[] getHeaderProtectionKey()
		{
			return hpKey.clone();
		}

		private byte[] nonce(long packetNumber)
		{
			byte[] nonce = iv.clone();
			for (int i = 0; i < 8; i++)
				nonce[nonce.length - 1 - i] ^= (byte) (packetNumber >>> (8 * i));
			return nonce;
		}

		byte[] seal(long packetNumber, byte[] header, byte[] plain)
		{
			try
			{
				Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
				gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_LENGTH * 8, nonce(packetNumber)));
				gcm.updateAAD(header);
				return gcm.doFinal(plain);
			}
			catch (GeneralSecurityException e)
			{
				throw new AsnException(e, 1013, "Packet encryption failed: " + e.getMessage());
			}
		}

		byte[] open(long packetNumber, byte[] header, byte[] sealed)
		{
			try
			{
				Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
				gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_LENGTH * 8, nonce(packetNumber)));
				gcm.updateAAD(header);
				return gcm.doFinal(sealed);
			}
			catch (AEADBadTagException e)
			{
				throw new AsnException(e, 1013, "Packet authentication failed (packet number " + packetNumber + ")");
			}
			catch (GeneralSecurityException e)
			{
				throw new AsnException(e, 1013, "Packet decryption failed: " + e.getMessage());
			}
		}

		/** The header protection mask of a 16-byte sample: AES-ECB (RFC 9001, 5.4.3). */
		byte[] headerMask(byte[] sample)
		{
			try
			{
				Cipher ecb = Cipher.getInstance("AES/ECB/NoPadding");
				ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hpKey, "AES"));
				return ecb.doFinal(sample);
			}
			catch (GeneralSecurityException e)
			{
				throw new AsnException(e, 1013, "Header protection failed: " + e.getMessage());
			}
		}
	}
}
