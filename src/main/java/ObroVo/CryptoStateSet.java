/*
 * Groups four separate CryptoState objects for encoder, decoder, MAC and cipher use, all created
 * up front so none starts null.
 */
package ObroVo;

class CryptoStateSet {

    public CryptoState encoderState;
    public CryptoState decoderState;
    public CryptoState macState;
    public CryptoState cipherState;

    public CryptoStateSet() {
        this.encoderState = new CryptoState();
        this.decoderState = new CryptoState();
        this.macState = new CryptoState();
        this.cipherState = new CryptoState();
    }

}
