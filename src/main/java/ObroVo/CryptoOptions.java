package ObroVo;

/**
 * The crypto options of a CryptoSettings context.
 */
public interface CryptoOptions {
}
