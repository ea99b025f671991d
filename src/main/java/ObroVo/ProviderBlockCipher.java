package ObroVo;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A symmetric algorithm (aes, des, 3des/tripledes, cast5/cast128, blowfish, rc2, rc4/arcfour) run
 * by the javax.crypto.Cipher of a JCE provider (the default providers when provider is null).
 * The zero and ANSI X9.23 paddings, which the JDK lacks, are added and removed here.
 */
class ProviderBlockCipher extends GcmEngine {
  private final String algorithm;
  private final String provider;

  ProviderBlockCipher(String name, String provider) throws CryptoException {
    this.provider = provider;
    String n = name.toLowerCase();
    if (n.equals("aes")) {
      this.algorithm = "AES";
      sizes(128, 256, 64, 128, 256);
    }
    else if (n.equals("3des") || n.equals("tripledes")) {
      this.algorithm = "DESede";
      sizes(128, 192, 64, 64, 192);
    }
    else if (n.equals("des")) {
      this.algorithm = "DES";
      sizes(64, 64, 0, 64, 64);
    }
    else if (n.equals("cast5") || n.equals("cast128")) {
      this.algorithm = "CAST5";
      sizes(40, 128, 8, 64, 128);
    }
    else if (n.equals("blowfish")) {
      this.algorithm = "Blowfish";
      sizes(32, 448, 8, 64, 128);
    }
    else if (n.equals("rc2")) {
      this.algorithm = "RC2";
      sizes(40, 1024, 8, 64, 128);
    }
    else if (n.equals("rc4") || n.equals("arcfour")) {
      this.algorithm = "ARCFOUR";
      sizes(40, 2048, 8, 8, 128);
    }
    else {
      throw new CryptoException("Could not create symmetric algorithm: \"" + name + "\" not supported.");
    }
  }

  private void sizes(int minKey, int maxKey, int keyStep, int block, int defaultKey) {
    this.legalKeySizes = new KeySizes[] {new KeySizes(minKey, maxKey, keyStep)};
    this.legalBlockSizes = new KeySizes[] {new KeySizes(block, block, 0)};
    this.blockSize = block;
    this.feedbackSize = block;
    this.keySize = defaultKey;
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
    setIv(CryptoUtil.randomBytes(this.blockSize / 8));
  }

  private Cipher init(int direction, byte[] key, byte[] iv) throws CryptoException {
    boolean stream = this.algorithm.equals("ARCFOUR");
    String transformation = stream ? this.algorithm : this.algorithm + "/" + modeName() + "/" + paddingName();
    try {
      Cipher cipher = this.provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, this.provider);
      SecretKeySpec keySpec = new SecretKeySpec(key, this.algorithm);
      AlgorithmParameterSpec params = (stream || this.mode == 2) ? null : new IvParameterSpec(iv, 0, this.blockSize / 8);
      if (params == null) {
        cipher.init(direction, keySpec);
      }
      else {
        cipher.init(direction, keySpec, params);
      }
      return cipher;
    }
    catch (GeneralSecurityException e) {
      throw new CryptoException("Could not create symmetric transform \"" + transformation + "\": " + e.getMessage(), e);
    }
  }

  private String modeName() throws CryptoException {
    String feedback = this.feedbackSize < this.blockSize ? String.valueOf(this.feedbackSize) : "";
    switch (this.mode) {
      case 1: return "CBC";
      case 2: return "ECB";
      case 3: return "OFB" + feedback;
      case 4: return "CFB" + feedback;
      case 5: return "CTS";
      case 6: return "CTR";
      case 7: return "XTS";
      default: throw new CryptoException("Unsupported cipher mode " + this.mode + ".");
    }
  }

  private String paddingName() {
    if (this.padding == 2 && (this.mode == 1 || this.mode == 2)) {
      return "PKCS5Padding";
    }
    if (this.padding == 5 && (this.mode == 1 || this.mode == 2)) {
      return "ISO10126Padding";
    }
    return "NoPadding";
  }

  /**
   * A javax.crypto.Cipher as a transform, with the zero (3) and ANSI X9.23 (4) paddings of the
   * block modes done here.
   */
  private final class Transform implements CryptoTransform {
    private final Cipher cipher;
    private final boolean encrypt;
    private final int blockBytes;
    private final boolean manualPadding;

    Transform(Cipher cipher, boolean encrypt) {
      this.cipher = cipher;
      this.encrypt = encrypt;
      this.blockBytes = blockSize / 8;
      this.manualPadding = (padding == 3 || padding == 4) && (mode == 1 || mode == 2) && !algorithm.equals("ARCFOUR");
    }

    @Override
    public boolean isFinished() {
      return true;
    }

    @Override
    public int getMinInputSize() {
      return this.blockBytes;
    }

    @Override
    public int getMinOutputSize() {
      return this.blockBytes;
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
      if (!this.manualPadding) {
        return this.cipher.doFinal(input, offset, length);
      }
      if (this.encrypt) {
        int rem = length % this.blockBytes;
        int pad = padding == 4 || rem != 0 ? this.blockBytes - rem : 0;
        byte[] data = new byte[length + pad];
        System.arraycopy(input, offset, data, 0, length);
        if (padding == 4) {
          data[data.length - 1] = (byte) pad;
        }
        return this.cipher.doFinal(data);
      }
      byte[] plain = this.cipher.doFinal(input, offset, length);
      if (padding == 3 || plain.length == 0) {
        return plain;
      }
      int pad = plain[plain.length - 1] & 0xFF;
      if (pad == 0 || pad > this.blockBytes || pad > plain.length) {
        throw new CryptoException("Padding is invalid and cannot be removed.");
      }
      byte[] result = new byte[plain.length - pad];
      System.arraycopy(plain, 0, result, 0, result.length);
      return result;
    }
  }
}
