package ObroVo;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Implementation of the Asymmetric key interface to the ElGamal algorithm
 * <p>
 * All data is in big-endian order.
 */
public class ElGamalCipher extends BinaryCodec {

  private BigInteger modulus = null; // modulus (publicly known)
  private BigInteger generator = null; //  generator (publicly known)
  private BigInteger publicKey = null; //  public key
  private BigInteger privateKey = null; //  private key

  //  when set, imported keys must have one of the legal key sizes
  //
  private boolean fixedSize = false;

  public ElGamalCipher() {
    this(false);
  }
  
  public ElGamalCipher(final boolean fixedSize) {
    this.fixedSize = fixedSize;
    legalKeySizes = new KeySizes[]{
        new KeySizes(512, 4096, 64)};
    keySizeBits = 1024;
  }
    
  /**
   * Decrypt the data block.
   * 
   * @param parts
   *          the array of parts previous returned from encrypt
   * @return the block of plaintext
   * @throws CryptoException
   *           if an error occurs
   */
  @Override
  public byte[] decrypt(final byte[][] parts) throws CryptoException {
    return decryptBlock(parts);
  }

  /**
   * Encrypt a data block.
   * 
   * @param data
   *          the block of data to encrypt
   * @return an array of two sub-arrays containing the cipher text
   * @throws CryptoException
   *           if an error occurs
   */
  @Override
  public byte[][] encrypt(final byte[] data) throws CryptoException {
    return encryptBlock(data);
  }

  /**
   * Get the parameters for the encryption in byte form, generating new keys
   * if none are set yet.
   * 
   * @param includePrivate
   *          set to true if parameters for decryption are also required
   * @return the public (or private) parameters
   * @throws CryptoException
   *           if an error occurs
   */
  public ElGamalParameters exportKeyParameters(final boolean includePrivate) throws CryptoException {

    if (generator == null) {
      generateKeys(true);
    }
    
    ElGamalParameters parms = new ElGamalParameters();
    
    parms.p = CryptoUtil.toUnsignedBytes(modulus);
    parms.g = CryptoUtil.toUnsignedBytes(generator);
    parms.y = CryptoUtil.toUnsignedBytes(publicKey);
    if (includePrivate) {
      parms.x = CryptoUtil.toUnsignedBytes(privateKey);
    }
    
    return parms;
    
  }

  /**
   * Set the parameters for the encryption in BigInteger form
   * 
   * @param keyParams
   *          the parameters to set in this instance
   * @throws CryptoException
   *           if an error occurs
   */
  @Override
  public void setKeyParameters(final ElGamalParameters keyParams) throws CryptoException {

    BigInteger modulus = null;
    if (keyParams.p != null) {
      modulus = new BigInteger(1, keyParams.p);
      if ((modulus.intValue() == 0) 
          || (keyParams.g == null)
          || (keyParams.y == null))
        throw new CryptoException("Specified ElGamal parameters are invalid.");
    }
    else {
      throw new CryptoException("Specified ElGamal parameters are invalid.");
    }
    
    //  check the size difference
    //
    if (fixedSize && !CryptoUtil.containsIndex(legalKeySizes, modulus.bitLength())) {
      CryptoUtil.onInvalidIndex(legalKeySizes);
    }
    keySizeBits = modulus.bitLength();
    
    this.modulus = modulus;
    this.generator = new BigInteger(1, keyParams.g);
    if (keyParams.y != null) {
      this.publicKey = new BigInteger(1, keyParams.y);
    }
    if (keyParams.x != null) {
      this.privateKey = new BigInteger(1, keyParams.x);
    }
    else {
      this.privateKey = null;
    }

  }
  
  /**
   * Decrypt the data block <code>encryptedData[]</code> using the private key. 
   * <p>
   * <code>encryptedData[]</code> holds two subarrays containing the ciphertext, the
   * TYPE 2 padding string must be present in the decrypted block.
   * 
   * @param encryptedData
   *          a buffer containing encrypted data
   * @return an array containing the plaintext
   * @throws CryptoException
   *           if an error occurs
   */
  private byte[] decryptBlock(final byte[][] encryptedData) throws CryptoException {

    byte[] rgbData;
    
    //  sanity checks
    //
    if (encryptedData == null)
      throw new NullParameterException("rgb");

    if (encryptedData.length != 2) {
      throw new CryptoException("Invlid ElGamal data.");
    }
    
    if (generator == null)
      throw new CryptoException("ElGamal parameters not set.");

    if (this.privateKey == null)
      throw new CryptoException("Cannot decrypt without a private key.");

    // determine the key size in bytes
    //
    int keySize = (modulus.bitLength() + 7) / 8;

    BigInteger a = new BigInteger(1, encryptedData[0]);
    BigInteger b = new BigInteger(1, encryptedData[1]);

    // do private operation decryption
    //
    //  basic ElGamal function here
    //    r = b*a^(p-1-x) (mod p)
    //
    rgbData = a.modPow(modulus.subtract(BigInteger.ONE).subtract(privateKey), 
                       modulus).multiply(b).mod(modulus).toByteArray();

    //  validate ciphertext length
    //
    if (rgbData.length > keySize) {
      throw new CryptoException("Invalid cipher text length.");
    }

    //  invalid padding type
    //
    if (rgbData[0] > 2) {
      throw new CryptoException("Invalid cipher text. "
          + "The data may not have been encrypted with "
          + "the public key corresponding to the specified private key data.");
    }

    // skip past the padding to find the real data (make sure we have at least 8 bytes)
    //
    int i = 1;
    while ((i < rgbData.length) && (rgbData[i] != 0)) {
      i++;
    }
    if (i < 9) {
      throw new CryptoException("Inadequate amount of padding in encrypted message.");
    }
    if (i == rgbData.length) {
      throw new CryptoException("No delimiter between padding and encrypted data found.");
    }
    byte[] plainText = new byte[rgbData.length - i - 1];
    System.arraycopy(rgbData, i + 1, plainText, 0, plainText.length);
    return plainText;
    
  }

  /**
   * Encrypt the data block <code>data[]</code> using the public key.
   * 
   * @param data
   *          a buffer containing data to encrypt
   * @return an array of two sub-arrays containing the cipher text
   * @throws CryptoException
   *           if an error occurs
   */
  public byte[][] encryptBlock(final byte[] data) throws CryptoException {

    if (data == null)
      throw new NullParameterException("rgb");

    if (generator == null)
      throw new CryptoException("ElGamal parameters not set.");

    // Determine the key size in bytes.
    int keySize = (modulus.bitLength() + 7) / 8;

    if (data.length > keySize - 11) {
      throw new CryptoException("Message too long.");
    }

    // Prepare the random padding.
    byte[] rgbData = new byte[keySize];
    rgbData[1] = 2;
    CryptoUtil.fillRandom(rgbData, 2, keySize - data.length - 3);

    // Replace any null bytes in the padding with 1.
    for (int i = 2; i < keySize - data.length - 1; i++) {
      if (rgbData[i] == 0)
        rgbData[i] = 1;
    }

    // Copy the plaintext data to the buffer.
    System.arraycopy(data, 0, rgbData, keySize - data.length, data.length);

    //  master encryption function here
    //    a = g^k (mod p)
    //    b = m*y^k (mod p)
    // a and b are output
    //
    BigInteger m = new BigInteger(1, rgbData);
    BigInteger k = new BigInteger(1, CryptoUtil.randomBytes(this.keySizeBits - 1));
    if (k.compareTo(modulus.subtract(BigInteger.ONE)) > 0) {
      k = new BigInteger(1, CryptoUtil.randomBytes(this.keySizeBits - 1));
    }

    byte[][] returnValue = new byte[2][];
    returnValue[0] = generator.modPow(k, modulus).toByteArray();
    returnValue[1] = m.multiply(publicKey.modPow(k, modulus))
                      .mod(modulus).toByteArray();

    return returnValue;

  }

  
  /**
   * Generate a new key-pair
   * 
   * @param alwaysMatch
   *          if true, the max private key size is used to make force a match
   */
  private void generateKeys(final boolean alwaysMatch) throws CryptoException {

    Random rand = new SecureRandom();
    BigInteger gamma = null;
    BigInteger delta = null;
    
    //  get gamma, a random prime of the chosen bit length used to
    //  test the generator
    //
    int bits = this.keySizeBits - 1;
    if (!alwaysMatch) {
      bits = this.pickPrivateExponentBits(keySizeBits);
    }
    gamma = new BigInteger(bits, 100, rand);
    
    //  Get a prime delta
    //
    delta = new BigInteger(this.keySizeBits, 100, rand);
    
    //  now test and search for a valid generator value
    //
    do {
      this.modulus = delta;
      this.generator = new BigInteger(this.keySizeBits / 2, rand);
      BigInteger test1 = this.generator.modPow(new BigInteger(2, rand),
          delta);
      BigInteger test2 = this.generator.modPow(gamma, delta);
      if ((test1.intValue() == 1) || (test2.intValue() == 1)) {
        continue;
      }
      break;
    } while (true);
    
    //  generate the private and public keys
    //    private key x = a random integer below p - 1
    //    public key y = g^x (mod p)
    //
    do {
      this.privateKey = new BigInteger(this.keySizeBits, rand);
      if (this.privateKey.compareTo(delta.subtract(BigInteger.ONE)) < 0) {
        break;
      }
    } while (true);
    this.publicKey = this.generator.modPow(privateKey, delta);
  
  }
  
  /**
   * Pick the bit length of the test prime for the given modulus size
   * @param keySize the modulus size
   * @return the number of bits
   */
  private int pickPrivateExponentBits(final int keySize) {
    if (keySize <= 512) {
      return 119;
    }
    else if (keySize <= 768) {
      return 145;
    }
    else if (keySize <= 1024) {
      return 165;
    }
    else if (keySize <= 1280) {
      return 183;
    }
    else if (keySize <= 1536) {
      return 198;
    }
    else if (keySize <= 1792) {
      return 212;
    }
    else if (keySize <= 2048) {
      return 225;
    }
    else if (keySize <= 2304) {
      return 237;
    }
    else if (keySize <= 2560) {
      return 249;
    }
    else if (keySize <= 2816) {
      return 249;
    }
    else if (keySize <= 3072) {
      return 259;
    }
    else if (keySize <= 3328) {
      return 269;
    }
    else if (keySize <= 3584) {
      return 279;
    }
    else if (keySize <= 3840) {
      return 288;
    }
    else if (keySize <= 4096) {
      return 296;
    }
    else if (keySize <= 4352) {
      return 305;
    }
    else if (keySize <= 4608) {
      return 313;
    }
    else if (keySize <= 4864) {
      return 320;
    }
    else if (keySize <= 5120) {
      return 328;
    }
    else if (keySize <= 2560) {
      return 335;
    }
    else return keySize / 8 + 200;
  }
  
}
