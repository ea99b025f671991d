package ObroVo;

/**
 * SHAKE128 with a 256-bit output, on the Keccak sponge of Sha3Digest256.
 */
public class Shake128Digest extends Sha3Digest256 {

  public Shake128Digest() {
    super(256, 256, (byte) 0x1F);
  }
}
