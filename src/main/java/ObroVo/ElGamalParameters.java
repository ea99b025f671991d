package ObroVo;

/**
 * ElGamal key parameters as unsigned big-endian bytes: prime p, generator g, public value y and,
 * for a private key, the secret x.
 */
public class ElGamalParameters {
  public byte[] p;
  public byte[] g;
  public byte[] y;
  public byte[] x;
}
