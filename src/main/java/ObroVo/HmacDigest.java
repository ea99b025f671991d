/*
 * Computes an HMAC with the JCA Mac class from the BCFIPS provider. The output size in bits comes
 * from the algorithm name. The key may only be set before any data is fed in, and the Mac is bound
 * to that key on the first update. finish returns the digest and allows a new key to be set again.
 */
package ObroVo;

import java.security.Key;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class HmacDigest extends KeyedHashAlgorithm
{
  private Mac mac = null;
  private Key key = null;
  private String algorithm;
  /**
   * True between the first update and the next finish or reset; setKey refuses to run while it is
   * set.
   */
  private boolean hashingStarted;

  public HmacDigest(String algorithm)
    throws ProtocolException
  {
    this.algorithm = algorithm;
    this.hashingStarted = false;
    this.hashSize = digestBits(algorithm);
    reset();
  }

  @Override
  public void setKey(byte[] keyBytes)
    throws ProtocolException
  {
    if (this.hashingStarted) {
      throw new ProtocolException("Cannot set key once hashing has begun.");
    }
    this.key = new SecretKeySpec(keyBytes, this.algorithm);
  }

  @Override
  public void reset()
    throws ProtocolException
  {
    try
    {
      // A fresh Mac instance replaces the old one, discarding any partial data.
      this.mac = Mac.getInstance(this.algorithm, "BCFIPS");
    } catch (Exception e) {
      throw new ProtocolException(e.getMessage());
    }
    this.hashingStarted = false;
  }

  @Override
  protected void update(byte[] data, int offset, int length)
    throws ProtocolException
  {
    // The MAC is initialized lazily with the key on the first update
    if (!this.hashingStarted) {
      this.hashingStarted = true;
      try {
        this.mac.init(this.key);
      } catch (Exception e) {
        throw new ProtocolException(e.getMessage());
      }
    }
    this.mac.update(data, offset, length);
  }

  @Override
  protected byte[] finish()
    throws ProtocolException
  {
    this.hashingStarted = false;
    // Clearing the flag means the next update calls init again with the current key.
    return this.mac.doFinal();
  }

  /**
   * Matches on the name's suffix after lowercasing, e.g. HmacSHA384 becomes hmacsha384 and yields
   * 384; null, empty or unrecognised names give -1.
   */
  private static int digestBits(String algorithm)
  {
    if (StringUtil.isNullOrEmpty(algorithm)) {
      return -1;
    }
    algorithm = algorithm.toLowerCase(Locale.ROOT);
    if (algorithm.endsWith("sha1")) {
      return 160;
    }
    if (algorithm.endsWith("sha256")) {
      return 256;
    }
    if (algorithm.endsWith("sha224")) {
      return 224;
    }
    if (algorithm.endsWith("sha384")) {
      return 384;
    }
    if (algorithm.endsWith("sha512")) {
      return 512;
    }
    if (algorithm.endsWith("md5")) {
      return 128;
    }
    return -1;
  }
}
