package ObroVo;

import java.util.List;

/**
 * Base of the crypto algorithm providers: names the algorithms a provider offers and creates
 * them by name (lower case). The method names are also the ones a provider class loaded by
 * ReflectiveAlgorithmProvider is called by.
 */
abstract class AlgorithmProviderBase {

  public abstract String getName();

  public abstract List getAsymmetricAlgorithms() throws CryptoException;

  public abstract List getKeyedHashAlgorithms() throws CryptoException;

  public abstract List getSymmetricAlgorithms() throws CryptoException;

  public abstract SlotHolder getAsymmetricAlgorithm(String name) throws CryptoException;

  public abstract AbstractByteTransform getHashAlgorithm(String name) throws CryptoException;

  /**
   * The hash algorithm used for TLS handshakes; the plain hash algorithm unless overridden.
   */
  public AbstractByteTransform getTlsHashAlgorithm(String name) throws CryptoException {
    return getHashAlgorithm(name);
  }

  public abstract KeyedHashAlgorithm getKeyedHashAlgorithm(String name) throws CryptoException;

  public abstract RandomSource getRandomNumberGenerator(String name) throws CryptoException;

  public abstract GcmEngine getSymmetricAlgorithm(String name) throws CryptoException;

  /**
   * Creates an instance of a provider class through its public no-argument constructor.
   */
  protected static Object createProvider(Class providerClass) throws Exception {
    return providerClass.getConstructor().newInstance();
  }
}
