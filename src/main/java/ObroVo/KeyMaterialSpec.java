package ObroVo;

import java.security.spec.KeySpec;

class KeyMaterialSpec implements KeySpec {

    private PbeParams keyHolder;
    private byte[] keyBytes;

    /**
     * Holds key bytes together with their parameters.
     */
    public KeyMaterialSpec(byte[] keyBytes, PbeParams keyHolder) {
        this.keyHolder = keyHolder;
        this.keyBytes = keyBytes;
    }
}
