package ObroVo;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hash computing engine.<br>
 * Computes a hash value for the given data, using the specified algorithm.
 */
public class HashCalculator extends ByteConstants {
  /**
   * Constructor.
   * @param errorListener The listener to be notified of errors and progress.
   * @param logger Passed on to the base class.
   */
  public HashCalculator(Object errorListener, Object logger) {
    super(logger);

    if (errorListener instanceof ErrorAndCountListener)
      listener = (ErrorAndCountListener) errorListener;

    reset();

    closeStreamAfter = true;
    platformHash = false;
    useKeccak = false;
  }

  public void appendData(byte[] data) {
    dataSource.setBytes(data);
  }

  public void appendFile(String fileName) {
    fileSource.setText(fileName);
  }

  /**
   * Get the computed digest/mac
   * @return The digest/mac as byte array.
   */
  public byte[] getDigest() {
    boolean invalidBufferSize = (digestBuffer.length() != getDigestLength() / 8);

    // Nothing to convert unless encoding is requested or the buffer does not hold a raw digest.
    if (appendMode || invalidBufferSize) {
      TextBuffer tmp = new TextBuffer();
      tmp.setBytes(digestBuffer.toBytes(),digestBuffer.length());

      if (appendMode && !invalidBufferSize) {
        // Encode the raw digest.
        digestBuffer.clear();
        Base64Util.encode(tmp.toBytes(), tmp.length(), digestBuffer);
      }
      else if (!appendMode && invalidBufferSize) {
        // The buffer holds an encoded digest; decode it.
        digestBuffer.clear();
        Base64Util.decode(tmp.toText(), digestBuffer);
      }
    }

    return digestBuffer.toBytes();
  }

  /**
   * Set the desired algorithm.
   * @param algorithm The algorithm code.
   */
  public void setAlgorithm(int algorithm) {
    if (algorithm != algorithmId)
      state = 0;

    algorithmId = algorithm;
  }

  /**
   * Set the key to be used by the current algorithm (for MAC computing).
   * @param key The key.
   */
  public void setKey(byte[] key) {
    keyBuffer.setBytes(key);
  }

  /**
   * Specify whether getDigest returns the digest in encoded form.
   * @param appendMode If set to true the digest is returned encoded; otherwise it is returned raw.
   */
  public void setAppendMode(boolean appendMode) {
    this.appendMode = appendMode;
  }

  /**
   * Returns the length (in bits) of the digest buffer with the current algorithm.
   * @return The length.
   */
  public int getDigestLength() {
    return CryptoUtil.digestBits(algorithmName());
  }

  /**
   * Set using platform hash.
   * @param enabled if set to true use platform hash; otherwise don't.
   */
  public void setPlatformHash(boolean enabled) {
    if (enabled != platformHash) {
      platformHash = enabled;
      state = 0;
    }
  }

  /**
   * Process the given source.
   */
  public void process() throws AsnException {
    byte[] buf = new byte[0x40000];
    int count = 0;

    digestBuffer.clear();

    prepareInput();

    try {
      do {
        count = input.read(buf);

        if (count > 0) {
          update(StringUtil.copy(buf, 0, count), false);
        }

        updateProgress(count);
      } while (count > 0);

      update(EMPTY, true);
    }
    catch (IOException e) {
      throw new AsnException(104, "An I/O exception has occurred: " + AsnException.describe(e));
    }
    finally {
      closeInput();
    }
  }

  /**
   * Update the digest/mac computation with the next data to be processed.
   * @param nextBytes The next bytes to be processed.
   * @param lastUpdate If set to true these will be the last data to be processed; otherwise should be set to false.
   * @return The computed digest/mac.
   */
  public byte[] update(byte[] nextBytes,boolean lastUpdate) {
    digestBuffer.clear();

    // Initialize the algorithm if it is idle or has finished.
    if (state == 0 || state == 2)
      initAlgorithm();

    if (lastUpdate) {
      try {
        if (usingHmac) {
          hmacEngine.updateMac(nextBytes, true);
          digestBuffer.setBytes(hmacEngine.computeMac());
        }
        else {
          hashFunction.updateDigest(nextBytes, true);
          digestBuffer.setBytes(hashFunction.digest());
        }

        state = 2;
      } catch (Exception e) {
        throw new AsnException(0, AsnException.describe(e));
      }
    }
    else {
      try {
        if (usingHmac) {
          hmacEngine.updateMac(nextBytes, false);
        }
        else {
          hashFunction.updateDigest(nextBytes, false);
        }
      } catch (Exception e) {
        throw new AsnException(0, AsnException.describe(e));
      }
    }

    return digestBuffer.toBytes();
  }

  @Override
  protected String getOrSetProperty(ConfigProperty p) throws AsnException {
    if (p.isNamed("HashSize") && p.isGet()) {
      return "" + getDigestLength();
    }
    else if (p.isNamed("SHA3UseKeccak")) {
      if (p.isGet()) {
        return "" + useKeccak;
      }
      else {
        useKeccak = p.getBoolean();
      }
    }
    else if (p.isNamed("CloseInputStreamAfterProcessing")) {
      if (p.isGet())
        return "" + closeStreamAfter;
      else
        closeStreamAfter = p.getBoolean();
    }
    else if (p.isNamed("UseFIPSCompliantAPI")) {
      if (p.isGet())
        return super.getOrSetProperty(p);
      else {
        if (fipsCompliant != p.getBoolean()) {
          super.getOrSetProperty(p);
          state = 0;
        }
      }
    }
    else if (p.isNamed("UsePlatformHash")) {
      if (p.isGet())
        return platformHash ? "True" : "False";
      else {
        setPlatformHash(p.getBoolean());
      }
    }
    else
      return super.getOrSetProperty(p);

    return "";
  }

  // Attributes.
  protected ErrorAndCountListener listener = null;

  protected InputStream input = null;
  protected TextBuffer fileSource = new TextBuffer();
  protected BinaryBuffer dataSource = new BinaryBuffer();
  private TextBuffer digestBuffer = new TextBuffer();
  private TextBuffer keyBuffer = new TextBuffer();

  // Internal utility methods.
  protected void reset() throws AsnException {
    algorithmId = 2;
    keyBuffer.clear();
    dataSource.clear();
    fileSource.clear();
    digestBuffer.clear();
    closeInput();
    totalBytes = 0;
    processedBytes = 0;

    state = 0;
    appendMode = true;
    usingHmac = false;
    hashFunction = null;
    hmacEngine = null;
  }

  protected void initAlgorithm() {
    usingHmac = false;
    hashFunction = new CryptoService();
    hmacEngine = new CryptoService();

    int options = 0;
    if (platformHash)
      options = 2; // platform provider

    try {
      switch (algorithmId) {
        case 0:
          hashFunction.initDigestWithMode("sha1", options);
          break;
        case 1:
          hashFunction.initDigestWithMode("sha224", options);
          break;
        case 2:
          hashFunction.initDigestWithMode("sha256", options);
          break;
        case 3:
          hashFunction.initDigestWithMode("sha384", options);
          break;
        case 4:
          hashFunction.initDigestWithMode("sha512", options);
          break;
        case 5:
          hashFunction.initDigestWithMode("md2", options);
          break;
        case 6:
          hashFunction.initDigestWithMode("md4", options);
          break;
        case 7:
          hashFunction.initDigestWithMode("md5", options);
          break;
        case 8:
          hashFunction.initDigestWithMode("ripemd160", options);
          break;
        case 9:
          hashFunction.initDigestWithMode("md5sha1", options);
          break;
        case 10:
          hmacEngine.initMac("hmacmd5", keyBuffer.toBytes());
          usingHmac=true;
          break;
        case 11:
          hmacEngine.initMac("hmacsha1", keyBuffer.toBytes());
          usingHmac=true;
          break;
        case 12:
          hmacEngine.initMac("hmacsha224", keyBuffer.toBytes());
          usingHmac=true;
          break;
        case 13:
          hmacEngine.initMac("hmacsha256", keyBuffer.toBytes());
          usingHmac=true;
          break;
        case 14:
          hmacEngine.initMac("hmacsha384", keyBuffer.toBytes());
          usingHmac=true;
          break;
        case 15:
          hmacEngine.initMac("hmacsha512", keyBuffer.toBytes());
          usingHmac=true;
          break;
        case 16:
          hmacEngine.initMac("hmacripemd160", keyBuffer.toBytes());
          usingHmac=true;
          break;
        case 17:
          hashFunction.initDigestWithMode(useKeccak ? "keccak224" : "sha3_224", options);
          break;
        case 18:
          hashFunction.initDigestWithMode(useKeccak ? "keccak256" : "sha3_256", options);
          break;
        case 19:
          hashFunction.initDigestWithMode(useKeccak ? "keccak384" : "sha3_384", options);
          break;
        case 20:
          hashFunction.initDigestWithMode(useKeccak ? "keccak512" : "sha3_512", options);
          break;
        case 21:
          hashFunction.initDigestWithMode("SHA512/224", options);
          break;
        case 22:
          hashFunction.initDigestWithMode("SHA512/256", options);
          break;
        default:
          state = 1;
          throw new AsnException(101, "Unsupported algorithm");
      }
    }
    catch (CryptoException x) {
      // Codes 10 to 16 are the HMAC algorithms.
      if (algorithmId >= 10 && algorithmId <= 16) {
        if (hmacEngine.isUnset()) {
          throw new AsnException(101, "Unsupported algorithm");
        }
      }
      else {
        if (hashFunction.isUnset()) {
          throw new AsnException(101, "Unsupported algorithm");
        }
      }

      throw new AsnException(101, "Initialization error");
    }

    state = 1;
  }

  private void prepareInput() {
    totalBytes = 0;
    processedBytes = 0;
    inputOwned = false;
    boolean fileLoading = false;

    if (input == null) {
      inputOwned = true;

      if (fileSource.length() > 0) {
        fileLoading = true;

        try {
          input = new FileInputStream(fileSource.toText());
        } catch (FileNotFoundException e) {
          throw new AsnException(305, "An I/O exception has occurred: " + AsnException.describe(e));
        }
      }
      else {
        // Data buffer.
        input = new ByteArrayInputStream(dataSource.toBytes());
      }
    }
    else {
      inputOwned = closeStreamAfter;
    }

    // Input length prediction.
    try {
      if (fileLoading) {
        totalBytes = Base64Util.fileSize(fileSource.toText());
      }
      else {
        totalBytes = input.available();
      }
    } catch (Exception e) {
      totalBytes = -1L;
    }
  }

  private void closeInput() {
    try {
      if (inputOwned && input != null) {
        input.close();
      }
    } catch (IOException e) {
      throw new AsnException(304, "Error writing data.");
    } finally {
      input = null;
    }
  }

  private String algorithmName() {
    switch (algorithmId) {
      case 0: return "sha1";
      case 1: return "sha224";
      case 2: return "sha256";
      case 3: return "sha384";
      case 4: return "sha512";
      case 5: return "md2";
      case 6: return "md4";
      case 7: return "md5";
      case 8: return "ripemd160";
      case 9: return "md5sha1";
      case 10: return "hmacmd5";
      case 11: return "hmacsha1";
      case 12: return "hmacsha224";
      case 13: return "hmacsha256";
      case 14: return "hmacsha384";
      case 15: return "hmacsha512";
      case 16: return "hmacripemd160";
      case 17: return "sha3_224";
      case 18: return "sha3_256";
      case 19: return "sha3_384";
      case 20: return "sha3_512";
      case 21: return "sha512_224";
      case 22: return "sha512_256";
      default:
        state = 1;
        throw new AsnException(101, "Unsupported algorithm");
    }
  }

  public void updateProgress(long byteCount) {
    if (byteCount <= 0)
      return;
    processedBytes += byteCount;
    int percent = -1;
    if (totalBytes > 0) {
      percent = (int) (processedBytes * 100 / totalBytes);
      if (percent > 100) {
        percent = 100;
      }
    }
    fireProgress(processedBytes, percent);
  }

  @Override
  public void onError(int code, String message) {
    if (listener != null) {
      listener.onError(code, message);
    }
  }

  public void fireProgress(long processedBytes, int percent) {
    if (listener != null) {
      listener.onCount(processedBytes, percent);
    }
  }

  // Internal attributes.
  private int algorithmId;
  private long totalBytes;
  private long processedBytes;
  private int state; // 0 = not initialized, 1 = initialized or failed, 2 = finished
  private boolean appendMode;
  private boolean usingHmac;
  protected CryptoService hashFunction;
  private CryptoService hmacEngine;
  private boolean inputOwned = false;
  private boolean closeStreamAfter;
  private boolean platformHash;
  private boolean useKeccak;
}
