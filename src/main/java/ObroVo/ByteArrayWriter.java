package ObroVo;

import java.io.ByteArrayOutputStream;

/**
 * Collects big-endian 32-bit integers and byte arrays into a byte array.
 */
class ByteArrayWriter extends ByteArrayOutputStream {

  public void writeInt(int value) {
    write(value >>> 24);
    write(value >>> 16);
    write(value >>> 8);
    write(value);
  }

  public void writeBytes(byte[] bytes) {
    write(bytes, 0, bytes.length);
  }
}
