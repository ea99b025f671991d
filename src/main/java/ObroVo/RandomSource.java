package ObroVo;

/**
 * Base of the random number generators.
 */
public abstract class RandomSource {

  /**
   * Fills the array with random bytes.
   */
  public abstract void nextBytes(byte[] bytes);
}
