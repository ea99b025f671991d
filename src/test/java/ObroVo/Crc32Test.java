package ObroVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class Crc32Test {
    @Test
    void checksumMatchesTheStandardCrc32() {
        byte[] data = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);
        Crc32 crc = new Crc32();
        crc.update(data, 0, 10);
        for (int i = 10; i < data.length; i++) {
            crc.update(data[i]);
        }
        assertEquals(0x414FA339, crc.getValue());
        crc.reset();
        crc.update(data, 0, 0);
        assertEquals(0, crc.getValue());
    }
}
