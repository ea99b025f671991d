/*
 * Each transform builds a new KeyedHashStream from the stored key with the given nonce and iv,
 * then returns bytesToProduce bytes from position 0, so calls share no stream state.
 */
package ObroVo;

/* Holds a private copy of the key and produces output bytes from a keyed hash stream. */
class KeyedCipher {

    private byte[] key;

    KeyedCipher(byte[] key){
        this.key = new byte[key.length];
        System.arraycopy(key, 0, this.key, 0, key.length);
    }

    public byte[] transform(byte[] nonce, byte[] iv, int bytesToProduce) throws ConnectorException2 {
        KeyedHashStream keyedHash = new KeyedHashStream(key, nonce, iv);

        return keyedHash.generateBytes(bytesToProduce, 0);
    }
}
