package ObroVo;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

/**
 * Base of the block cipher transforms. A subclass expands its key in the constructor and
 * transforms the bytes in block in place in processBlock; this class chains the blocks in the
 * cipher mode (1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS, 6 CTR) and pads the last block in the padding
 * mode (1 none, 2 PKCS7, 3 zeros, 4 ANSI X9.23, 5 ISO 10126).
 * <p>
 * compress transforms whole blocks (a decryptor that strips padding keeps the last block back)
 * and decompress transforms the final data, then resets the chaining so the transform can be
 * reused. In OFB, CFB and CTR mode the output of processBlock is the key stream, so any length is
 * accepted. A subclass that sets counterMode transforms the data itself, block by block, with no
 * chaining or padding. A decrypting subclass sets decrypting.
 */
abstract class BlockCipher implements CryptoTransform {

  /** The block processBlock transforms in place. */
  protected byte[] block;
  /** The cipher mode. */
  protected int mode;
  /** The padding mode. */
  protected int padding;
  /** Set by the subclass once its key schedule is built. */
  protected boolean initialized;
  /** Set by the subclass once it is ready to transform. */
  protected boolean ready;
  /** Set by a subclass that transforms the data itself (a stream cipher). */
  protected boolean counterMode;
  /** Set by a subclass that decrypts. */
  protected boolean decrypting;

  private final int blockSize;
  private final int outputBlockSize;
  private final int segmentSize;
  private final byte[] iv;
  private byte[] register;
  private byte[] keyStream;
  private byte[] feedback;
  private int keyStreamPos;
  private byte[] heldBlock;
  private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

  /**
   * @param iv the IV (or nonce); null or short IVs are filled with zeros
   * @param blockSize the block size in bytes
   * @param outputBlockSize the output block size in bytes
   * @param mode the cipher mode
   * @param padding the padding mode
   * @param feedbackSize the CFB feedback size in bits
   */
  protected BlockCipher(byte[] iv, int blockSize, int outputBlockSize, int mode, int padding, int feedbackSize) {
    this.blockSize = blockSize;
    this.outputBlockSize = outputBlockSize;
    this.mode = mode;
    this.padding = padding;
    int segment = feedbackSize / 8;
    this.segmentSize = (segment <= 0 || segment > blockSize) ? blockSize : segment;
    this.block = new byte[blockSize];
    this.feedback = new byte[this.segmentSize];
    this.iv = new byte[blockSize];
    if (iv != null) {
      System.arraycopy(iv, 0, this.iv, 0, Math.min(iv.length, blockSize));
    }
    restart();
  }

  /**
   * Transforms the bytes in block in place.
   */
  protected abstract void processBlock() throws Exception;

  @Override
  public boolean isFinished() {
    return true;
  }

  @Override
  public int getMinInputSize() {
    return blockSize;
  }

  @Override
  public int getMinOutputSize() {
    return outputBlockSize;
  }

  @Override
  public int compress(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception {
    checkReady();
    if (isStreamMode()) {
      return streamTransform(input, offset, length, output, outputOffset);
    }
    if (counterMode) {
      pending.write(input, offset, length);
      byte[] data = pending.toByteArray();
      int whole = data.length - data.length % blockSize;
      pending.reset();
      pending.write(data, whole, data.length - whole);
      for (int i = 0; i < whole; i += blockSize) {
        cryptBlock(data, i, output, outputOffset + i);
      }
      return whole;
    }
    if (mode == 5) {
      pending.write(input, offset, length);
      return 0;
    }
    if (length % blockSize != 0) {
      throw new CryptoException("The input length must be a multiple of the block size.");
    }
    int written = 0;
    for (int i = 0; i < length; i += blockSize) {
      if (decrypting && stripsPadding()) {
        // Keep the last block back: it may be the padded final block.
        if (heldBlock != null) {
          chainBlock(heldBlock, 0, output, outputOffset + written);
          written += blockSize;
        }
        heldBlock = new byte[blockSize];
        System.arraycopy(input, offset + i, heldBlock, 0, blockSize);
      }
      else {
        chainBlock(input, offset + i, output, outputOffset + written);
        written += blockSize;
      }
    }
    return written;
  }

  @Override
  public byte[] decompress(byte[] input, int offset, int length) throws Exception {
    checkReady();
    try {
      if (isStreamMode()) {
        byte[] out = new byte[length];
        streamTransform(input, offset, length, out, 0);
        return out;
      }
      if (counterMode) {
        pending.write(input, offset, length);
        byte[] data = pending.toByteArray();
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i += blockSize) {
          int n = Math.min(blockSize, data.length - i);
          byte[] tmp = new byte[blockSize];
          System.arraycopy(data, i, tmp, 0, n);
          cryptBlock(tmp, 0, tmp, 0);
          System.arraycopy(tmp, 0, out, i, n);
        }
        return out;
      }
      if (mode == 5) {
        pending.write(input, offset, length);
        return stealCiphertext(pending.toByteArray());
      }
      return decrypting ? finalDecrypt(input, offset, length) : finalEncrypt(input, offset, length);
    }
    finally {
      restart();
    }
  }

  private byte[] finalEncrypt(byte[] input, int offset, int length) throws Exception {
    int rem = length % blockSize;
    int padLength;
    if (padding == 2 || padding == 4 || padding == 5) {
      padLength = blockSize - rem;
    }
    else if (padding == 3) {
      padLength = rem == 0 ? 0 : blockSize - rem;
    }
    else if (rem != 0) {
      throw new CryptoException("The input data is not a complete block.");
    }
    else {
      padLength = 0;
    }
    byte[] data = new byte[length + padLength];
    System.arraycopy(input, offset, data, 0, length);
    if (padding == 2) {
      for (int i = length; i < data.length; i++) {
        data[i] = (byte) padLength;
      }
    }
    else if (padding == 4) {
      data[data.length - 1] = (byte) padLength;
    }
    else if (padding == 5) {
      byte[] random = new byte[padLength];
      new SecureRandom().nextBytes(random);
      System.arraycopy(random, 0, data, length, padLength);
      data[data.length - 1] = (byte) padLength;
    }
    byte[] out = new byte[data.length];
    for (int i = 0; i < data.length; i += blockSize) {
      chainBlock(data, i, out, i);
    }
    return out;
  }

  private byte[] finalDecrypt(byte[] input, int offset, int length) throws Exception {
    if (length % blockSize != 0) {
      throw new CryptoException("The input data is not a complete block.");
    }
    int held = heldBlock == null ? 0 : blockSize;
    byte[] data = new byte[held + length];
    if (heldBlock != null) {
      System.arraycopy(heldBlock, 0, data, 0, blockSize);
    }
    System.arraycopy(input, offset, data, held, length);
    byte[] out = new byte[data.length];
    for (int i = 0; i < data.length; i += blockSize) {
      chainBlock(data, i, out, i);
    }
    if (!stripsPadding() || out.length == 0) {
      return out;
    }
    int padLength = out[out.length - 1] & 0xFF;
    if (padLength == 0 || padLength > blockSize) {
      throw new CryptoException("Padding is invalid and cannot be removed.");
    }
    for (int i = out.length - padLength; padding == 2 && i < out.length; i++) {
      if ((out[i] & 0xFF) != padLength) {
        throw new CryptoException("Padding is invalid and cannot be removed.");
      }
    }
    for (int i = out.length - padLength; padding == 4 && i < out.length - 1; i++) {
      if (out[i] != 0) {
        throw new CryptoException("Padding is invalid and cannot be removed.");
      }
    }
    byte[] result = new byte[out.length - padLength];
    System.arraycopy(out, 0, result, 0, result.length);
    return result;
  }

  // CBC with ciphertext stealing; the last two blocks are swapped.
  private byte[] stealCiphertext(byte[] data) throws Exception {
    int n = data.length;
    if (n <= blockSize) {
      if (n != blockSize) {
        throw new CryptoException("CTS mode needs at least one complete block.");
      }
      byte[] out = new byte[n];
      cbcBlock(data, 0, out, 0);
      return out;
    }
    int m = n % blockSize == 0 ? blockSize : n % blockSize;
    int head = n - m - blockSize;
    byte[] out = new byte[n];
    for (int i = 0; i < head; i += blockSize) {
      cbcBlock(data, i, out, i);
    }
    if (!decrypting) {
      byte[] penultimate = new byte[blockSize];
      cbcBlock(data, head, penultimate, 0);
      byte[] last = new byte[blockSize];
      System.arraycopy(data, head + blockSize, last, 0, m);
      byte[] lastCipher = new byte[blockSize];
      cbcBlock(last, 0, lastCipher, 0);
      System.arraycopy(lastCipher, 0, out, head, blockSize);
      System.arraycopy(penultimate, 0, out, head + blockSize, m);
    }
    else {
      byte[] x = new byte[blockSize];
      cryptBlock(data, head, x, 0);
      byte[] penultimate = new byte[blockSize];
      System.arraycopy(data, head + blockSize, penultimate, 0, m);
      System.arraycopy(x, m, penultimate, m, blockSize - m);
      for (int i = 0; i < m; i++) {
        out[head + blockSize + i] = (byte) (x[i] ^ penultimate[i]);
      }
      cbcBlock(penultimate, 0, out, head);
    }
    return out;
  }

  private void chainBlock(byte[] in, int inOff, byte[] out, int outOff) throws Exception {
    if (mode == 2) {
      cryptBlock(in, inOff, out, outOff);
    }
    else {
      cbcBlock(in, inOff, out, outOff);
    }
  }

  private void cbcBlock(byte[] in, int inOff, byte[] out, int outOff) throws Exception {
    if (!decrypting) {
      for (int i = 0; i < blockSize; i++) {
        block[i] = (byte) (in[inOff + i] ^ register[i]);
      }
      processBlock();
      System.arraycopy(block, 0, register, 0, blockSize);
      System.arraycopy(block, 0, out, outOff, blockSize);
    }
    else {
      byte[] cipherText = new byte[blockSize];
      System.arraycopy(in, inOff, cipherText, 0, blockSize);
      System.arraycopy(cipherText, 0, block, 0, blockSize);
      processBlock();
      for (int i = 0; i < blockSize; i++) {
        out[outOff + i] = (byte) (block[i] ^ register[i]);
      }
      register = cipherText;
    }
  }

  private void cryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws Exception {
    System.arraycopy(in, inOff, block, 0, blockSize);
    processBlock();
    System.arraycopy(block, 0, out, outOff, blockSize);
  }

  // OFB, CFB and CTR: the key stream comes from processBlock over the register.
  private int streamTransform(byte[] in, int inOff, int length, byte[] out, int outOff) throws Exception {
    int limit = mode == 4 ? segmentSize : blockSize;
    for (int i = 0; i < length; i++) {
      if (keyStreamPos >= limit) {
        nextKeyStream();
      }
      byte c = in[inOff + i];
      byte p = (byte) (c ^ keyStream[keyStreamPos]);
      out[outOff + i] = p;
      if (mode == 4) {
        // The cipher text of the segment is fed back into the register.
        feedback[keyStreamPos] = decrypting ? c : p;
      }
      keyStreamPos++;
    }
    return length;
  }

  private void nextKeyStream() throws Exception {
    if (mode == 4 && keyStream != null) {
      byte[] next = new byte[blockSize];
      System.arraycopy(register, segmentSize, next, 0, blockSize - segmentSize);
      System.arraycopy(feedback, 0, next, blockSize - segmentSize, segmentSize);
      register = next;
    }
    System.arraycopy(register, 0, block, 0, blockSize);
    processBlock();
    keyStream = block.clone();
    keyStreamPos = 0;
    if (mode == 3) {
      System.arraycopy(keyStream, 0, register, 0, blockSize);
    }
    else if (mode == 6) {
      for (int i = blockSize - 1; i >= 0; i--) {
        if (++register[i] != 0) {
          break;
        }
      }
    }
  }

  private boolean isStreamMode() {
    return !counterMode && (mode == 3 || mode == 4 || mode == 6);
  }

  private boolean stripsPadding() {
    return padding == 2 || padding == 4 || padding == 5;
  }

  private void checkReady() throws CryptoException {
    if (!initialized || !ready) {
      throw new CryptoException("The cipher transform is not initialized.");
    }
  }

  private void restart() {
    register = iv.clone();
    keyStream = null;
    keyStreamPos = Integer.MAX_VALUE;
    heldBlock = null;
    pending.reset();
  }
}
