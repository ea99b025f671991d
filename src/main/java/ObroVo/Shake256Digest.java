package ObroVo;

/**
 * SHAKE256 with a 512-bit output, on the Keccak sponge of Sha3Digest256.
 */
public class Shake256Digest extends Sha3Digest256 {

  public Shake256Digest() {
    super(512, 512, (byte) 0x1F);
  }
}
