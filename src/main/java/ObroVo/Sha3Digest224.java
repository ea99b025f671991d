package ObroVo;

/**
 * SHA3-224 (Keccak-224 with setKeccak(true)), on the Keccak sponge of Sha3Digest256.
 */
public class Sha3Digest224 extends Sha3Digest256 {

  public Sha3Digest224() {
    super(448, 224, (byte) 0x06);
  }
}
