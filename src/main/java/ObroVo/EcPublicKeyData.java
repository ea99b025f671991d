package ObroVo;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

/**
 * An EC public key made from its point and the curve's parameters (the curve's name that key
 * files carry beside them is not needed for it); its encoding is the X.509 SubjectPublicKeyInfo
 * that the JCA gives for it.
 */
class EcPublicKeyData implements ECPublicKey {
  private final ECPoint point;
  private final ECParameterSpec params;

  public EcPublicKeyData(BigInteger x, BigInteger y, ECParameterSpec params, String curveName) {
    this.point = new ECPoint(x, y);
    this.params = params;
  }

  @Override
  public ECPoint getW() {
    return point;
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
    return "X.509";
  }

  @Override
  public byte[] getEncoded() {
    try {
      return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, params)).getEncoded();
    } catch (Exception ex) {
      return null;
    }
  }
}
