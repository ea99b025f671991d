package ObroVo;

/**
 * SHA3-384 (Keccak-384 with setKeccak(true)), on the Keccak sponge of Sha3Digest256.
 */
public class Sha3Digest384 extends Sha3Digest256 {

  public Sha3Digest384() {
    super(768, 384, (byte) 0x06);
  }
}
