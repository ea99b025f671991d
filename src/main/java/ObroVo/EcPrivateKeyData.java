package ObroVo;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;

/**
 * An EC private key made from its private value and the curve's parameters (the public point and
 * the curve's name that key files carry beside them are not needed for it); its encoding is the
 * PKCS#8 one that the JCA gives for it.
 */
class EcPrivateKeyData implements ECPrivateKey {
  private final BigInteger value;
  private final ECParameterSpec params;

  public EcPrivateKeyData(BigInteger value, BigInteger publicX, BigInteger publicY, ECParameterSpec params, String curveName) {
    this.value = value;
    this.params = params;
  }

  @Override
  public BigInteger getS() {
    return value;
  }

  @Override
  public ECParameterSpec getParams() {
    return params;
  }

  @Override
  public String getAlgorithm() {
    return "EC";
  }

  @Override
  public String getFormat() {
    return "PKCS#8";
  }

  @Override
  public byte[] getEncoded() {
    try {
      return KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(value, params)).getEncoded();
    } catch (Exception ex) {
      return null;
    }
  }
}
