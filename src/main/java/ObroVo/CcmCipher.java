/*
 * Performs CCM authenticated encryption in place over data from offset for length bytes, using
 * AesCore for both a CBC-MAC and a counter stream. ccmMac chains a first block of flags, nonce and
 * length, then the associated data, then the message. ccmProcess masks that MAC with counter block
 * zero to form the tag. Encryption takes the MAC over the plaintext before overwriting it and
 * writes the tag into params.tag. Decryption recovers the plaintext first, then recomputes the MAC
 * and compares it with the unmasked tag.
 */
package ObroVo;

public class CcmCipher extends AuthenticatedCipher {
  public CcmCipher() throws ProtocolException {
  }

  static void ccmProcess(final AuthenticatedCipher.Params params, final byte[] data, final int offset, final int length, final boolean encrypt) throws ProtocolException {
    // A nonce of 7 to 13 bytes leaves a length field L = 15 - nonce length, which is 2 to 8 bytes.
    if (params.nonce == null || params.nonce.length < 7 || params.nonce.length > 13) {
      throw new ProtocolException("Invalid nonce.");
    }
    if (params.tag == null || params.tag.length != params.tagLength) {
      throw new ProtocolException("Invalid parameter: tag.");
    } else {
      // size in bytes of the CCM length field
      final int lengthFieldSize = 15 - params.nonce.length;
      // With L below 4 the length must fit in L bytes: a 13-byte nonce gives L = 2, so at most
      // 65535 bytes. With L of 4 or more, every int length fits.
      if (lengthFieldSize < 4 && length >= 1 << 8 * lengthFieldSize) {
        throw new ProtocolException("The data is too large.");
      } else {
        final byte[] counterBlock = new byte[16];
        // The flags byte holds L - 1, the nonce follows, and the counter bytes stay zero; a
        // 12-byte nonce gives flags 2.
        counterBlock[0] = (byte) (lengthFieldSize - 1 & 0x7);
        System.arraycopy(params.nonce, 0, counterBlock, 1, params.nonce.length);
        final AesCore cipher = new AesCore();
        cipher.setKey(params.key);
        cipher.setIv(counterBlock);
        cipher.setMode(6);
        cipher.setPadding(1);
        final CbcMac mac = new CbcMac(new AesCore(), params.key);
        mac.initialize();
        int position = offset;
        final int blockSize = cipher.getBitSize() / 8;
        if (encrypt) {
          final CryptoTransform encryptor = cipher.createEncryptor();
          // The MAC is taken before the loop below overwrites the plaintext, and it is encrypted
          // first so that it uses counter block zero.
          final byte[] ccmMac = ccmMac(params, mac, data, offset, length);

          try {
            encryptor.compress(ccmMac, 0, ccmMac.length, ccmMac, 0);
          }
          catch (Exception ex) {
            throw new ProtocolException(ex.toString());
          }
          System.arraycopy(ccmMac, 0, params.tag, 0, params.tagLength);
          // The loop handles whole blocks while more than one block's worth remains, and the rest
          // goes through decompress. For length 20 with 16-byte blocks, bytes 0 to 15 are handled
          // here, and the last 4 are padded into lastBlock, of which only 4 are copied back.
          while (position < offset + length - blockSize) {
            try {
              encryptor.compress(data, position, ccmMac.length, data, position);
              position += blockSize;
            }
            catch (Exception ex2) {
              throw new ProtocolException(ex2.toString());
            }
          }
          byte[] lastBlock;
          if (length + offset - position > 0) {
            lastBlock = new byte[blockSize];
            System.arraycopy(data, position, lastBlock, 0, length + offset - position);
          }
          else {
            lastBlock = new byte[0];
          }
          byte[] finalBlock;
          try {
            finalBlock = encryptor.decompress(lastBlock, 0, lastBlock.length);
          }
          catch (Exception ex3) {
            throw new ProtocolException(ex3.toString());
          }
          System.arraycopy(finalBlock, 0, data, position, length + offset - position);
        }
        else {
          final CryptoTransform decryptor = cipher.createDecryptor();
          final byte[] tagBlock = new byte[blockSize];
          try {
            // The tag is zero-padded to a block and decrypted with counter block zero, which
            // leaves the expected MAC in its first tagLength bytes.
            System.arraycopy(params.tag, 0, tagBlock, 0, params.tagLength);
            decryptor.compress(tagBlock, 0, tagBlock.length, tagBlock, 0);
            // compress returns how many bytes it handled; the remaining tail is finished through
            // decompress on a zero-padded block, and only that tail is copied back.
            position += decryptor.compress(data, offset, length, data, offset);
            final byte[] lastBlock = new byte[blockSize];
            System.arraycopy(data, position, lastBlock, 0, length - position + offset);
            System.arraycopy(decryptor.decompress(lastBlock, 0, blockSize), 0, data, position, length - position + offset);
          }
          catch (Exception ex4) {
            throw new ProtocolException(ex4.toString());
          }
          final byte[] ccmMac2 = ccmMac(params, mac, data, offset, length);
          boolean valid = true;
          // Every tag byte is compared. On a mismatch the error is raised after the data has
          // already been decrypted in place.
          for (int i = 0; i < params.tagLength; ++i) {
            if (ccmMac2[i] != tagBlock[i]) {
              valid = false;
            }
          }
          if (!valid) {
            throw new ProtocolException("Failed to decrypt. Invalid Mac.");
          }
        }
      }
    }
  }

  static byte[] ccmMac(final AuthenticatedCipher.Params params, final CbcMac mac, final byte[] data, final int offset, final int length) throws ProtocolException {
    final byte[] block = new byte[16];
    boolean hasAssociatedData = false;
    if (params.associatedData != null && params.associatedData.length > 0) {
      hasAssociatedData = true;
    }
    // 0x40 marks associated data, bits 3 to 5 hold (tagLength - 2) / 2 and bits 0 to 2 hold L - 1.
    // A 16-byte tag, a 12-byte nonce and associated data give 0x40 | 0x38 | 0x02 = 0x7A.
    if (hasAssociatedData) {
      block[0] |= 0x40;
    }
    block[0] |= (byte) (((params.tagLength - 2) / 2 & 0x7) << 3);
    block[0] |= (byte) (15 - params.nonce.length - 1 & 0x7);
    System.arraycopy(params.nonce, 0, block, 1, params.nonce.length);
    // message length, big-endian, in the last bytes of the first block
    int remaining = length;
    // Bytes are written backward from the last one: 300 = 0x012C gives block[15] = 0x2C and
    // block[14] = 0x01. A zero length writes nothing.
    for (int i = 1; remaining > 0; remaining >>>= 8, ++i) {
      block[block.length - i] = (byte) (remaining & 0xFF);
    }
    mac.transformBlock(block, 0, block.length, null, 0);

    if (hasAssociatedData) {
      int headerLength;
      // Data shorter than 65280 bytes gets a two-byte big-endian length; longer data gets 0xFF
      // 0xFE and a four-byte length.
      if (params.associatedData.length < 65280) {
        headerLength = 2;
        mac.writeByte((byte) (params.associatedData.length >> 8));
        mac.writeByte((byte) params.associatedData.length);
      }
      else {
        headerLength = 6;
        mac.writeByte((byte) 0xFF);
        mac.writeByte((byte) 0xFE);
        mac.writeByte((byte) (params.associatedData.length >> 24));
        mac.writeByte((byte) (params.associatedData.length >> 16));
        mac.writeByte((byte) (params.associatedData.length >> 8));
        mac.writeByte((byte) params.associatedData.length);
      }
      mac.transformBlock(params.associatedData, 0, params.associatedData.length, null, 0);
      // pad the associated data to a full block
      final int partial = (headerLength + params.associatedData.length) % 16;
      if (partial != 0) {
        for (int j = partial; j != 16; ++j) {
          mac.writeByte((byte) 0);
        }
      }
    }
    mac.transformFinalBlock(data, offset, length);
    return mac.getHash();
  }
}
