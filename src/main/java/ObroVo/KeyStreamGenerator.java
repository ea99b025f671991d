/*
 * Keeps three 32-bit state words that are seeded from fixed values and then stirred by each key
 * byte through CRC updates and a multiply-add step; nextKeyByte derives one byte from the third
 * word without changing any state.
 */
package ObroVo;

class KeyStreamGenerator {

    private int stateA, stateB, stateC;

    public KeyStreamGenerator() {
        this.stateA = this.stateB = this.stateC = 0;
    }

    public KeyStreamGenerator(byte[] Key) {
        this.init(Key);
    }

    public void init(byte[] Key) {
        this.stateA = 305419896;
        this.stateB = 591751049;
        this.stateC = 878082192;
        this.updateAll(Key);
    }

    public byte nextKeyByte() {
        // Only the low 16 bits of stateC matter, with bit 1 forced on: if those bits are 0, i is 2
        // and (2 * 3) >> 8 gives 0.
        int i = (this.stateC & 65535) | 2;
        return (byte)((i * (i ^ 1)) >> 8);
    }

    public void updateState(byte b) {
        this.stateA = Crc32.update(this.stateA, b);
        this.stateB += (this.stateA & 255);
        this.stateB = this.stateB * 134775813 + 1;
        this.stateC = Crc32.update(this.stateC, (byte)(this.stateB >> 24));
    }

    public void updateAll(byte[] Key) {
        for (int i = 0; i < Key.length; i++) {
            this.updateState(Key[i]);
        }
    }

}
