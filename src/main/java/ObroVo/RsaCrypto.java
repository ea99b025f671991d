/*
 * Wraps a CipherEngine created for RSA and forwards each RsaEngine operation to it, reordering
 * arguments where the engine's signature differs. setKey swaps in a fresh engine initialized from
 * the given HostKeySignature and then stores that signature for getKey. Until setKey is called,
 * the engine has not been initialized by this class, and getKey returns the default
 * HostKeySignature built at construction.
 */
package ObroVo;

import java.io.InputStream;

public class RsaCrypto
 implements RsaEngine
{
  CipherEngine rsa = new CipherEngine("RSA");
  HostKeySignature config = new HostKeySignature();

  @Override
  public void setKey(HostKeySignature config)
    throws CryptoException
  {
    // A new engine is built for every key so that nothing from an earlier key carries over. If
    // initialize throws, rsa already holds the new engine while config still holds the previous
    // signature.
    this.rsa = new CipherEngine("RSA");

    this.rsa.initialize(config);

    this.config = config;
  }

  @Override
  public HostKeySignature getKey() {
    return this.config;
  }

  @Override
  public void reset() {
    this.rsa.reset();
  }

  @Override
  public byte[] encrypt(byte[] clearBytes, boolean usePublicKey, byte[] ccode, String sessionKeyAlgorithm, String keyName)
    throws CryptoException
  {
    return this.rsa.encrypt(clearBytes, usePublicKey, ccode, sessionKeyAlgorithm, keyName);
  }

  @Override
  public byte[] decrypt(byte[] encryptedData, boolean usePrivateKey, byte[] ccode, String sessionKeyAlgorithm, String keyName)
    throws CryptoException
  {
    return this.rsa.decrypt(encryptedData, usePrivateKey, ccode, sessionKeyAlgorithm, keyName);
  }

  public byte[] encryptStream(InputStream tempStream, String sessionKey, boolean compressEncryptedData, int compressionLevel)
    throws CryptoException
  {
    // The engine takes the session key before the stream, the reverse of this method's order.
    return this.rsa.encryptStream(sessionKey, tempStream, compressEncryptedData, compressionLevel);
  }

  @Override
  public byte[] digest(byte[] clearData, String sessionKey, boolean compressData, String digest, int compressionLevel)
    throws CryptoException
  {
    // digest is served by the engine's encryptWithKey, with the digest name passed fourth.
    return this.rsa.encryptWithKey(clearData, sessionKey, compressData, digest, compressionLevel);
  }

  public boolean verifyStream(byte[] signature, InputStream stream, String algorithm, boolean hash, int digestCode)
    throws CryptoException
  {
    // The engine takes the stream first and the signature third.
    return this.rsa.verifyStream(stream, algorithm, signature, hash, digestCode);
  }

  @Override
  public boolean verify(byte[] data, byte[] signature, String sessionKey, boolean publicKey, String keyName, int keySize, boolean oaep)
    throws CryptoException
  {
    // The engine receives signature, session key and data in that order, not data first.
    return this.rsa.verify(signature, sessionKey, data, publicKey, keyName, keySize, oaep);
  }
}
