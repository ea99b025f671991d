package ObroVo;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The named parameters of a key: the curve or algorithm name (e.g. Ed25519) and its object
 * identifier.
 */
public class PbeParams implements AlgorithmParameterSpec {
  private final String name;
  private final String oid;

  public PbeParams(String name, String oid) {
    this.name = name;
    this.oid = oid;
  }

  public String getName() {
    return this.name;
  }

  public String getOid() {
    return this.oid;
  }
}
