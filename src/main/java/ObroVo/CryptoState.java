package ObroVo;

/**
 * The state of one use (encoder, decoder, MAC or cipher) of a secured channel; CryptoStateSet
 * keeps one for each.
 */
class CryptoState {
}
