/*
 * Reads a password-protected key store made of nested ASN.1 sequences. load checks an integrity
 * MAC over the protected part, then decrypts the store with a key derived from the password plus a
 * purpose label, and walks its bags. Key bags add a PEM private key to certificates and their
 * decoded certificates to keyEntries. The first certificate becomes keyHolder and the first PEM
 * key is loaded into loadedStore.
 */
package ObroVo;

import java.util.Vector;

class BcfksKeyStore
{
	public Vector keyEntries = new Vector();
	public Vector certificates = new Vector();
	public byte[] storedData = ByteConstants.EMPTY;

	public CertificateHolder keyHolder = null;
	public CertificateKey loadedStore = null;

	/**
	 * Set by load before any key derivation and read by computeHmac.
	 */
	private String password = "";
	private String keyAlgorithm = "";

	public void load(byte[] data, String password) throws AsnException
	{
		// Null or empty data returns at once and leaves every field at its default.
		if ((data == null) || (data.length == 0))
			return;

		this.password = password;
		BitWriter reader = new BitWriter(data);
		reader.parse();

		// The outer sequence holds the protected store first and the integrity block second.
		if (reader.size() < 2)
			throw new AsnException(447, "No more data.");

		reader.get(0).parse();

		if (reader.get(0).size() != 2)
			throw new AsnException(447, "No more data.");

		AlgorithmIdentifier protectionAlg = new AlgorithmIdentifier();
		protectionAlg.decode(reader.get(0).get(0).getEncoded());

		if (!protectionAlg.algorithm.oid.equals("1.2.840.113549.1.5.13"))
			throw new AsnException("BCFKS KeyStore cannot recognize protection algorithm.");

		reader.get(0).get(1).parse();
		byte[] protectedData = reader.get(0).get(1).getContent();

		reader.get(1).parse();

		// The integrity block holds exactly three elements: the MAC algorithm, its derivation
		// parameters and the stored MAC value.
		if (reader.get(1).size() != 3)
			throw new AsnException(447, "No more data.");

		AlgorithmIdentifier macAlg = new AlgorithmIdentifier();
		macAlg.decode(reader.get(1).get(0).getEncoded());

		String macOid = macAlg.algorithm.oid;

		AlgorithmIdentifier macParams = new AlgorithmIdentifier();
		macParams.decode(reader.get(1).get(1).getEncoded());

		reader.get(1).get(2).parse();
		byte[] macValue = reader.get(1).get(2).getContent();
		// The MAC covers the whole encoded protected element and is checked before any decryption,
		// so a wrong password or altered data fails here.
		byte[] computedMac = computeMac(reader.get(0).getEncoded(), macOid, macParams);

		if (!StringUtil.bytesEqual(macValue, computedMac))
			throw new AsnException("BCFKS KeyStore corrupted: MAC calculation failed.");

		byte[] plainStore = decryptPayload(protectedData, "STORE_ENCRYPTION", protectionAlg.parameters);
		if (plainStore == null)
			throw new AsnException("Decrypted failed.");

		BitWriter storeReader = new BitWriter(plainStore);
		storeReader.parse();

		// Element 0 is read as an integer and elements 2 and 3 are parsed as times; element 4 is
		// the sequence of bags, and each bag is parsed before readSafeBag reads it.
		int integrityVersion = storeReader.get(0).getInt();
		StringUtil.parseTime(storeReader.get(2).getContent());
		StringUtil.parseTime(storeReader.get(3).getContent());
		storeReader.get(4).parse();

		for (int i = 0; i < storeReader.get(4).size(); i++)
		{
			storeReader.get(4).get(i).parse();
			readSafeBag(storeReader.get(4).get(i));
		}

		storedData = data;
		// Only the first certificate entry and the first PEM key are used; a store with no
		// certificate entries throws.
		keyHolder = (keyEntries.size() == 0) ? null : new CertificateHolder((EcocChoiceDecoder)keyEntries.get(0));
		if (keyHolder == null)
		{
			throw new AsnException("error");
		}

		loadedStore = new CertificateKey();
		FileUtil.loadKey(loadedStore, (String)certificates.get(0));
	}

	private void readSafeBag(BitWriter bag) throws AsnException
	{
		// A bag holds a type, a text field, two times, the value bytes and an optional sixth
		// field; only the type and the value decide what follows.
		int bagType = bag.get(0).getInt();
		StringUtil.fromBytes(bag.get(1).getContent());
		StringUtil.parseTime(bag.get(2).getContent());
		StringUtil.parseTime(bag.get(3).getContent());
		byte[] bagValue = bag.get(4).getContent();
		String bagLabel = "";
		if (bag.size() == 6)
			StringUtil.fromBytes(bag.get(5).getContent());

		BitWriter valueReader;
		switch (bagType)
		{
		// Types 1 and 3 hold a protected private key followed by a sequence of certificates, which
		// are decoded and appended to keyEntries in order.
		case 1:
		case 3:
			valueReader = new BitWriter(bagValue);
			valueReader.parse();
			valueReader.get(0).parse();
			readPrivateKey(valueReader.get(0));
			valueReader.get(1).parse();

			for (int i = 0; i < valueReader.get(1).size(); i++)
			{
				EcocChoiceDecoder cert = new EcocChoiceDecoder();
				cert.decode(valueReader.get(1).get(i).getEncoded());
				this.keyEntries.add(cert);
			}

			break;
		case 2:
		case 4:
			valueReader = new BitWriter(bagValue);
			valueReader.parse();
			readSecretKey(valueReader);
			break;
		default:
			throw new AsnException("BCFKS KeyStore unable to recover secret key: type not recognized");
		}
	}

	private void readSecretKey(BitWriter bag) throws AsnException
	{
		AlgorithmIdentifier protectionAlg = new AlgorithmIdentifier();
		protectionAlg.decode(bag.get(0).getEncoded());

		if (!protectionAlg.algorithm.oid.equals("1.2.840.113549.1.5.13"))
			throw new AsnException("BCFKS KeyStore cannot recognize protection algorithm.");

		byte[] protectedData = bag.get(1).getContent();
		// The secret key uses its own purpose label, so its derived key differs from the store key
		// even with the same salt.
		byte[] secretKeyBytes = decryptPayload(protectedData, "SECRET_KEY_ENCRYPTION", protectionAlg.parameters);
		BitWriter keyReader = new BitWriter(secretKeyBytes);
		keyReader.parseLenient();
		String algorithm = keyReader.get(0).getOid();
		byte[] keyData = keyReader.get(1).getContent();
	}

	private void readPrivateKey(BitWriter bag) throws AsnException
	{
		AlgorithmIdentifier protectionAlg = new AlgorithmIdentifier();
		protectionAlg.decode(bag.get(0).getEncoded());

		if (!protectionAlg.algorithm.oid.equals("1.2.840.113549.1.5.13"))
			throw new AsnException("BCFKS KeyStore cannot recognize protection algorithm.");

		byte[] protectedData = bag.get(1).getContent();
		// The decrypted key info is kept as normalized PEM text under the PRIVATE KEY label, and
		// its algorithm OID is kept in keyAlgorithm.
		byte[] privateKeyBytes = decryptPayload(protectedData, "PRIVATE_KEY_ENCRYPTION", protectionAlg.parameters);
		PrivateKeyInfo keyInfo = new PrivateKeyInfo();
		keyInfo.decode(privateKeyBytes);
		keyAlgorithm = keyInfo.keyAlgorithm.algorithm.oid;
		certificates.add(StringUtil.normalize(StringUtil.toPem(keyInfo.getEncoded(), "PRIVATE KEY")));
	}

	private byte[] computeMac(byte[] data, String oid, AlgorithmIdentifier macAlgorithm)
	{
		Object mac = null;
		int extraBits = 0;
		int keySize = 0;
		AlgorithmIdentifier hmacAlg = new AlgorithmIdentifier();

		if (!macAlgorithm.algorithm.oid.equals("1.2.840.113549.1.5.12"))
			throw new AsnException("BCFKS KeyStore: unrecognized MAC PBKD.");

		BitWriter params = new BitWriter(macAlgorithm.parameters.getEncoded());
		params.parseLenient();

		// The parameters are a salt and an iteration count, followed by either the HMAC algorithm
		// alone (three elements) or a key size and the HMAC algorithm (four); with three elements
		// keySize stays 0.
		byte[] salt = params.get(0).getContent();
		int iterations = params.get(1).getInt();

		if (params.size() == 3)
		{
			hmacAlg.decode(params.get(2).getEncoded());
		}
		else if (params.size() == 4)
		{
			keySize = params.get(2).getInt();
			hmacAlg.decode(params.get(3).getEncoded());
		}
		try
		{
			// Only the MAC OID mapped to HMACSHA512 is accepted; its key is derived with the
			// INTEGRITY_CHECK label.
			if (oid.equals("1.2.840.113549.2.11"))
			{
				MacEngine hmac = CryptoUtil.createMac("HMACSHA512");
				byte[] hmacKey = computeHmac("INTEGRITY_CHECK", salt, iterations, keySize, hmacAlg.algorithm.oid);
				CryptoUtil.initMac(hmac, hmacKey);
				return hmac.compute(data);
			}
			else
				throw new AsnException("HMAC algorithm \"" + oid + "\" is not supported.");
		}
		catch (AsnException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new AsnException("BCFKS KeyStore: MAC calculation failed: " + ex.getMessage());
		}
	}

	private byte[] decryptPayload(byte[] payload, String purpose, ByteBlockBase parameters)
	{
		byte[] salt = null;
		int iterations = 0;
		int keySize = 32;
		AlgorithmIdentifier macAlg = new AlgorithmIdentifier();
		byte[] nonce = null;
		int nonceLength = 12;
		BitWriter params = new BitWriter(parameters.getEncoded());
		params.parseLenient();

		// The first pair describes key derivation and uses the same three- or four-element layout
		// as computeMac; keySize stays 32 when it is omitted.
		if (params.get(0).get(0).getOid().equals("1.2.840.113549.1.5.12"))
		{
			salt = params.get(0).get(1).get(0).getContent();
			iterations = params.get(0).get(1).get(1).getInt();

			if (params.get(0).get(1).size() == 3)
			{
				macAlg.decode(params.get(0).get(1).get(2).getEncoded());
			}
			else if (params.get(0).get(1).size() == 4)
			{
				keySize = params.get(0).get(1).get(2).getInt();
				macAlg.decode(params.get(0).get(1).get(3).getEncoded());
			}
		}

		// For this cipher OID the second pair supplies the nonce and the tag length in bytes;
		// otherwise nonceLength stays 12.
		if (params.get(1).get(0).getOid().equals("2.16.840.1.101.3.4.1.47"))
		{
			nonce = params.get(1).get(1).get(0).getContent();
			nonceLength = params.get(1).get(1).get(1).getInt();
		}

		byte[] derivedKey = computeHmac(purpose, salt, iterations, keySize, macAlg.algorithm.oid);
		IAeadCipher cipher;

		try
		{
			cipher = CryptoUtil.createCipher("AES-CCM");
			// With nonceLength 12 and a 100-byte payload, the tag is 96 bits, bytes 88 to 99 are
			// passed as the tag and bytes 0 to 87 are decrypted.
			cipher.setTagBits(nonceLength * 8);
			// the authentication tag is stored at the end of the payload
			byte[] trailer = new byte[nonceLength];
			System.arraycopy(payload, payload.length - nonceLength, trailer, 0, trailer.length);
			return cipher.init(derivedKey, nonce, null, trailer).doFinal(payload, 0, payload.length - nonceLength);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	private byte[] computeHmac(String label, byte[] salt, int iterations, int keySize, String oid)
	{
		// The derivation password is the password bytes followed by the label bytes; for password
		// ab and label X that is 6 plus 4, so 10 bytes.
		byte[] keyBytes = toUnicodeBytes(password);
		byte[] labelBytes = toUnicodeBytes(label);
		byte[] hmacPassword = new byte[keyBytes.length + labelBytes.length];
		System.arraycopy(keyBytes, 0, hmacPassword, 0, keyBytes.length);
		System.arraycopy(labelBytes, 0, hmacPassword, keyBytes.length, labelBytes.length);
		byte[] derivedKey;

		// The HMAC OID picks the derivation function, HMACSHA512 or HMACSHA3_512; any other OID
		// throws.
		if (oid.equals("1.2.840.113549.2.11"))
		{
			try
			{
				derivedKey = CryptoUtil.deriveKey(iterations, "HMACSHA512", hmacPassword, salt, keySize);
				return derivedKey;
			}
			catch (Exception ex1)
			{
				throw new AsnException("BCFKS KeyStore: key derivation failed: " + ex1.getMessage());
			}
		}
		else if (oid.equals("2.16.840.1.101.3.4.2.16"))
		{
			try
			{
				derivedKey = CryptoUtil.deriveKey(iterations, "HMACSHA3_512", hmacPassword, salt, keySize);
				return derivedKey;
			}
			catch (Exception ex2)
			{
				throw new AsnException("BCFKS KeyStore: key derivation failed: " + ex2.getMessage());
			}
		}
		else
			throw new AsnException("HMAC algorithm \"" + oid + "\" is not supported.");
	}

	public static byte[] toUnicodeBytes(String val)
	{
		if (val.length() > 0)
		{
			// Each char becomes two big-endian bytes, and one extra char slot leaves two zero
			// bytes at the end: ab gives 00 61 00 62 00 00. An empty string gives an empty array
			// with no trailing zeros.
			byte[] res = new byte[(val.length() + 1) * 2];

			for (int i = 0; i != val.length(); ++i)
			{
				res[i * 2] = (byte)(val.charAt(i) >>> 8);
				res[i * 2 + 1] = (byte)val.charAt(i);
			}

			return res;
		}
		else
			return new byte[0];
	}
}
