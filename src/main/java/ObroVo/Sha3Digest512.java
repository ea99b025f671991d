package ObroVo;

/**
 * SHA3-512 (Keccak-512 with setKeccak(true)), on the Keccak sponge of Sha3Digest256.
 */
public class Sha3Digest512 extends Sha3Digest256 {

  public Sha3Digest512() {
    super(1024, 512, (byte) 0x06);
  }
}
