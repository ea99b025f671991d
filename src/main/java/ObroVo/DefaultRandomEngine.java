package ObroVo;

import java.security.SecureRandom;

/**
 * The default random number generator (java.security.SecureRandom); personalisation data, when
 * given, is mixed into its seed.
 */
class DefaultRandomEngine extends RandomSource {
  private final SecureRandom random = new SecureRandom();

  DefaultRandomEngine() {
  }

  DefaultRandomEngine(byte[] personalisation) {
    this.random.setSeed(personalisation);
  }

  @Override
  public void nextBytes(byte[] bytes) {
    this.random.nextBytes(bytes);
  }
}
