package ObroVo;

/**
 * The keys of a CryptoSettings context.
 */
public interface KeyCollection {
}
