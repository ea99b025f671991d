package ObroVo;

/**
 * Envelope cipher: data is encrypted with a random key, which is itself encrypted with a caller-supplied key.
 */
public class EnvelopeCipher {
  
  /**
   * Generates a random key, encrypts the data with it, then encrypts that key with the team key.
   * @param teamKey  The key used to encrypt the key used to encrypt the data.
   * @param userData The data to encrypt.
   * @return The IV, the encrypted key and the encrypted data, concatenated.
   */
  public byte[] encrypt(byte[] teamKey, byte[] userData) throws Exception {
    byte[] cipher_iv = new byte[16]; /* null IV */

    byte[] aesKey = this.generateRandom(32);  /* this is the aesKey that encrypts the user data */
    byte[] iv = this.generateRandom(16);
    byte[] encrypted = this.encryptWith(aesKey, cipher_iv, userData);
    byte[] aes_key_enc = this.encryptWith(teamKey, iv, aesKey);

    /* Assemble the final ciphertext blob */
    return this.concat(iv, aes_key_enc, encrypted);
  }

  /**
   * Decrypts the data key with the team key, then decrypts the data.
   * @param teamKey  The team key used to encrypt the blob.
   * @param envelope The ciphertext blob to decode.
   * @return The decoded data.
   */
  public byte[] decrypt(byte[] teamKey, byte[] envelope) throws Exception {
    byte[] cipher_iv = new byte[16];  /* null IV */

     byte[] msg_iv = this.copyRange(envelope, 0, 16);
    byte[] data = this.copyRange(envelope, 16, 32); /* the encrypted key */
    byte[] aesKey = this.copyRange(envelope, 48, envelope.length - 16 - 32); /* the encrypted user data */
    byte[] aesKey_dec = this.decryptWith(teamKey, msg_iv, data);
    return this.decryptWith(aesKey_dec, cipher_iv, aesKey);
  }

  /**
   * Generates an array of random bytes.
   * 
   * @param numBytes The number of bytes to generate.
   * @return An array of random bytes.
   */
  private byte[] generateRandom(int numBytes) {
    RandomBytesGenerator rng = new RandomBytesGenerator();
    rng.setLength(numBytes);
    rng.generate();
    return rng.getBytes();
  }

  /**
   * Concatenate three arrays of bytes into a single array
   * 
   * @param a First array of bytes.
   * @param b Second array of bytes.
   * @param c Third array of bytes.
   * @return An array containing the concatenated arrays a,b,c.
   */
  private byte[] concat(byte[] a, byte[] b, byte[] c) {
    byte[] result = new byte[(a.length + b.length + c.length)];
    System.arraycopy(a, 0, result, 0, a.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    System.arraycopy(c, 0, result, a.length + b.length, c.length);
    return result;
  }

  /**
   * Slice an array of bytes.
   * 
   * @param data The data to slice.
   * @param begin The start index.
   * @param end The number of bytes to copy.
   * @return The copied bytes.
   */
  private byte[] copyRange(byte[] data, int begin, int end) {
    byte[] result = new byte[end];
    System.arraycopy(data, begin, result, 0, end);
    return result;
  }


  /**
   * Encrypts data with the given key and IV.
   * 
   * @param key The encryption key.
   * @param iv The initialization vector.
   * @param data The data to encrypt.
   * @return The encrypted data, or an empty array if there is no data.
   */
  private byte[] encryptWith(byte[] key, byte[] iv, byte[] data) throws Exception {
    if ((null == data) || (data.length <= 0)) {
      return new byte[0];
    }

    AesEncryptor crypto = createCipher();
    crypto.setKey(key);
    crypto.setIv(iv);
    crypto.setInput(data);
    crypto.encrypt();
    return crypto.getOutput();
  }

  /**
   * Decrypts data with the given key and IV.
   * 
   * @param key The decryption key
   * @param iv The initialization vector.
   * @param data The data to decrypt.
   * @return The decrypted data, or an empty array if there is no data.
   */
  private byte[] decryptWith(byte[] key, byte[] iv, byte[] data) throws Exception {
    if ((null == data) || (data.length <= 0)) {
      return new byte[0];
    }

    AesEncryptor crypto = createCipher();
    crypto.setKey(key);
    crypto.setIv(iv);
    crypto.setInput(data);
    crypto.decrypt();
    return crypto.getOutput();
  }


  private AesEncryptor createCipher() {
    AesEncryptor val = new AesEncryptor();
    val.setCipherMode(2);
    val.setPaddingMode(3);
    return val;
  }

}
