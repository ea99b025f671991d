package ObroVo;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An authenticated symmetric algorithm (aes-gcm/aesgcm, aes-ccm, chacha20-poly1305) run by the
 * javax.crypto.Cipher of a JCE provider (the default providers when provider is null). The
 * transforms keep the authentication tag apart from the data: after the final block of an
 * encryption getKeyBytes returns the tag; a decryption takes it through setKeyBytes first.
 */
class ProviderAeadCipher extends GcmEngine implements AeadParams {
  private final String transformation;
  private final String keyAlgorithm;
  private final String provider;
  private int tagBits = 128;
  private byte[] nonce;
  private byte[] aad;

  ProviderAeadCipher(String name, String provider) throws CryptoException {
    this.provider = provider;
    String n = name.toLowerCase();
    if (n.equals("aes-gcm") || n.equals("aesgcm")) {
      this.transformation = "AES/GCM/NoPadding";
      this.keyAlgorithm = "AES";
    }
    else if (n.equals("aes-ccm")) {
      this.transformation = "AES/CCM/NoPadding";
      this.keyAlgorithm = "AES";
    }
    else if (n.equals("chacha20-poly1305")) {
      this.transformation = "ChaCha20-Poly1305";
      this.keyAlgorithm = "ChaCha20";
    }
    else {
      throw new CryptoException("Could not create symmetric algorithm: \"" + name + "\" not supported.");
    }
    boolean chacha = this.keyAlgorithm.equals("ChaCha20");
    this.legalKeySizes = new KeySizes[] {chacha ? new KeySizes(256, 256, 0) : new KeySizes(128, 256, 64)};
    this.blockSize = 128;
    this.feedbackSize = 128;
    this.keySize = 256;
    this.mode = 6;
    this.padding = 1;
  }

  @Override
  public int getTagBits() {
    return this.tagBits;
  }

  @Override
  public void setTagBits(int tagBits) {
    if (tagBits <= 0 || tagBits > 128 || tagBits % 8 != 0) {
      throw new ProtocolException("Specified tag size is not valid for this algorithm.");
    }
    this.tagBits = tagBits;
  }

  @Override
  public void setNonce(byte[] nonce) {
    this.nonce = nonce == null ? null : nonce.clone();
  }

  /**
   * Takes the IV as the nonce; its length is not tied to the block size.
   */
  @Override
  public void setIv(byte[] iv) {
    if (iv == null) {
      throw new NullParameterException("iv");
    }
    this.iv = iv.clone();
  }

  @Override
  public void setAad(byte[] aad) {
    this.aad = aad == null ? null : aad.clone();
  }

  @Override
  public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
    return new Transform(init(Cipher.ENCRYPT_MODE, key, iv), true);
  }

  @Override
  public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
    return new Transform(init(Cipher.DECRYPT_MODE, key, iv), false);
  }

  @Override
  public void generateKey() throws CryptoException {
    setKey(CryptoUtil.randomBytes(this.keySize / 8));
  }

  @Override
  public void generateIv() throws CryptoException {
    setIv(CryptoUtil.randomBytes(12));
  }

  private Cipher init(int direction, byte[] key, byte[] iv) throws CryptoException {
    byte[] n = this.nonce != null ? this.nonce : iv;
    if (n == null) {
      throw new CryptoException("A nonce is required.");
    }
    try {
      Cipher cipher = this.provider == null ? Cipher.getInstance(this.transformation) : Cipher.getInstance(this.transformation, this.provider);
      AlgorithmParameterSpec params = this.keyAlgorithm.equals("ChaCha20") ? new IvParameterSpec(n) : new GCMParameterSpec(this.tagBits, n);
      cipher.init(direction, new SecretKeySpec(key, this.keyAlgorithm), params);
      if (this.aad != null && this.aad.length > 0) {
        cipher.updateAAD(this.aad);
      }
      return cipher;
    }
    catch (GeneralSecurityException e) {
      throw new CryptoException("Could not create symmetric transform \"" + this.transformation + "\": " + e.getMessage(), e);
    }
  }

  private final class Transform implements KeyBytesHolder {
    private final Cipher cipher;
    private final boolean encrypt;
    private byte[] tag = new byte[0];

    Transform(Cipher cipher, boolean encrypt) {
      this.cipher = cipher;
      this.encrypt = encrypt;
    }

    @Override
    public byte[] getKeyBytes() {
      return this.tag.clone();
    }

    @Override
    public void setKeyBytes(byte[] keyBytes) {
      this.tag = keyBytes.clone();
    }

    // A nonce is used for one message only.
    @Override
    public boolean isFinished() {
      return false;
    }

    @Override
    public int getMinInputSize() {
      return 1;
    }

    @Override
    public int getMinOutputSize() {
      return 1;
    }

    @Override
    public int compress(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception {
      byte[] result = this.cipher.update(input, offset, length);
      if (result == null) {
        return 0;
      }
      System.arraycopy(result, 0, output, outputOffset, result.length);
      return result.length;
    }

    @Override
    public byte[] decompress(byte[] input, int offset, int length) throws Exception {
      int tagLength = tagBits / 8;
      if (this.encrypt) {
        byte[] sealed = this.cipher.doFinal(input, offset, length);
        byte[] data = new byte[sealed.length - tagLength];
        System.arraycopy(sealed, 0, data, 0, data.length);
        this.tag = new byte[tagLength];
        System.arraycopy(sealed, data.length, this.tag, 0, tagLength);
        return data;
      }
      byte[] sealed = new byte[length + this.tag.length];
      System.arraycopy(input, offset, sealed, 0, length);
      System.arraycopy(this.tag, 0, sealed, length, this.tag.length);
      return this.cipher.doFinal(sealed);
    }
  }
}
