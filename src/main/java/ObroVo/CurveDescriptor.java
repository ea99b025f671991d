package ObroVo;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

/**
 * The domain parameters of a prime-field elliptic curve (unsigned big-endian numbers), and the
 * named curves that the JCA knows them for.
 */
class CurveDescriptor {
  private static final String[] NAMED_CURVES = { "1.2.840.10045.3.1.7", "1.3.132.0.34", "1.3.132.0.35", "1.3.132.0.10" };

  byte[] prime;
  byte[] coefficientA;
  byte[] coefficientB;
  byte[] generatorX;
  byte[] generatorY;
  byte[] order;
  int cofactor = 1;
  byte[] seed;

  public CurveDescriptor(byte[] prime, byte[] coefficientA, byte[] coefficientB, byte[] generatorX, byte[] generatorY, byte[] order, byte[] seed) {
    this.prime = prime;
    this.coefficientA = coefficientA;
    this.coefficientB = coefficientB;
    this.generatorX = generatorX;
    this.generatorY = generatorY;
    this.order = order;
    this.seed = seed;
  }

  /** The parameters of the named curve with the object identifier, or null when it is not known. */
  public static CurveDescriptor forOid(String oid) {
    if (oid == null) {
      return null;
    }
    try {
      AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
      parameters.init(new ECGenParameterSpec(oid));
      ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
      CurveDescriptor curve = new CurveDescriptor(((ECFieldFp) spec.getCurve().getField()).getP().toByteArray(),
          spec.getCurve().getA().toByteArray(), spec.getCurve().getB().toByteArray(),
          spec.getGenerator().getAffineX().toByteArray(), spec.getGenerator().getAffineY().toByteArray(),
          spec.getOrder().toByteArray(), spec.getCurve().getSeed());
      curve.cofactor = spec.getCofactor();
      return curve;
    } catch (Exception ex) {
      return null;
    }
  }

  /** The object identifier of the named curve with these parameters, or null. */
  public String getOid() {
    for (String oid : NAMED_CURVES) {
      CurveDescriptor named = forOid(oid);
      if (named != null && same(prime, named.prime) && same(coefficientA, named.coefficientA)
          && same(coefficientB, named.coefficientB) && same(generatorX, named.generatorX)
          && same(generatorY, named.generatorY) && same(order, named.order)) {
        return oid;
      }
    }
    return null;
  }

  private static boolean same(byte[] a, byte[] b) {
    return a != null && b != null && new BigInteger(1, a).equals(new BigInteger(1, b));
  }
}
