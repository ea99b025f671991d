package ObroVo;

class DecimalCodec {
  private static final int[] POWERS_OF_TEN = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};
  private static final int[] DIGITS_TO_BYTES = {0, 1, 1, 2, 2, 3, 3, 4, 4, 4};

  protected static int readDecimal(ByteReader reader, int len, DecoderState state) throws Exception {
    if (len < 2) {
      throw new Exception("JSON wrapper: Binary data length is too short.");
    }

    byte precision = reader.readRawByte();
    byte scale = reader.readRawByte();
    if (decimalBinSize(precision, scale) != len - 2) {
      throw new Exception("JSON wrapper: Mismatch in binary data size and expected size.");
    }

    return readDecimalData(reader, state, precision, scale, true);
  }

  protected static int formatDecimal(DecoderState state, StringBuilder build, int boff, int precision, int scale) throws Exception {
    int deststate = stripLeadingZeroes(state);
    int[] src = state.slots;
    int srcPos = state.bits;
    int intPart = precision != 0 ? precision - scale : 0;
    int intLen = Math.max(1, precision != 0 ? intPart : deststate);
    int frac = state.tail;
    int fraclen = precision != 0 ? scale : frac;
    int outlen = state.full ? 1 : 0 + intLen + (frac != 0 ? 1 : 0) + fraclen;
    int trunc = 0;
    if (precision != 0) {
      if (frac > scale) {
        trunc = 1;
        frac = scale;
      }
      if (deststate > intPart) {
        trunc = 2;
        deststate = intPart;
      }

    } else if (outlen > --boff) {
      int tlen = outlen - boff;
      trunc = frac != 0 && tlen <= frac + 1 ? 1 : 2;
      if (frac != 0 && tlen >= frac + 1) {
        --tlen;
      }

      if (tlen > frac) {
        intLen = deststate -= tlen - frac;
        frac = 0;
      } else {
        frac -= tlen;
      }

      fraclen = frac;
      outlen = state.full ? 1 : 0 + intLen + (frac != 0 ? 1 : 0) + fraclen;
    }

    int len = outlen;
    if (state.full) {
      build.append('-');
    }

    if (precision != 0) {
      // left-pad the integer part with zeroes up to the requested width
      int zeros = intLen - deststate;
      if (deststate == 0) {
        zeros--;
      }
      for (; zeros > 0; --zeros) {
        build.append('0');
      }
    }

    if (deststate != 0) {
      int segdig = deststate % 9;
      if (segdig != 0) {
        int x = src[srcPos++];
        if (x >= POWERS_OF_TEN[segdig]) {
          x %= POWERS_OF_TEN[segdig];
        }

        MysqlDatetimeCodec.appendFixedDigits(x, segdig, build);
        deststate -= segdig;
      }

      for (; deststate > 0; deststate -= 9) {
        MysqlDatetimeCodec.appendFixedDigits(src[srcPos++], 9, build);
      }

      if (deststate != 0) {
        throw new Exception("JSON wrapper: Error occurred while converting integer part of decimal to string.");
      }
    } else {
      build.append('0');
    }

    if (frac != 0) {
      int trailingZeros = fraclen - frac;
      build.append('.');

      for (; frac >= 9; frac -= 9) {
        MysqlDatetimeCodec.appendFixedDigits(src[srcPos++], 9, build);
      }

      if (frac < 0 || frac >= 9) {
        throw new Exception("JSON wrapper: Error occurred while converting fractional part of decimal to string.");
      }

      if (frac > 0) {
        MysqlDatetimeCodec.appendFixedDigits(divByPow10(src[srcPos++], 9 - frac), frac, build);
      }

      for (int i = 0; i < trailingZeros; ++i) {
        build.append('0');
      }
    }

    return trunc;
  }

  private static int decimalBinSize(int precision, int scale) throws Exception {
    return decimalBinSizeInline(precision, scale);
  }

  private static int decimalBinSizeInline(int precision, int scale) throws Exception {
    if (scale >= 0 && precision > 0 && scale <= precision) {
      int intg = precision - scale;
      int intg0 = intg / 9;
      int intg0x = intg - intg0 * 9;
      int frac0 = scale / 9;
      int frac0x = scale - frac0 * 9;
      return intg0 * 4 + DIGITS_TO_BYTES[intg0x] + frac0 * 4 + DIGITS_TO_BYTES[frac0x];
    } else {
      throw new Exception("JSON wrapper: Invalid precision and scale values for decimalBinSizeInline.");
    }
  }

  private static int readDecimalData(ByteReader reader, DecoderState s, int p, int f, boolean fixTail) throws Exception {
    return readDecimalDigits(reader, s, p, f, fixTail);
  }

  private static int readDecimalDigits(ByteReader reader, DecoderState s, int precision, int scale, boolean fixTail) throws Exception {
    int trunc = 0;
    int intg = precision - scale;
    int intg0 = intg / 9;
    int frac0 = scale / 9;
    int intg0x = intg - intg0 * 9;
    int frac0x = scale - frac0 * 9;
    int intgx = intg0 + (intg0x > 0 ? 1 : 0);
    int fracx = frac0 + (frac0x > 0 ? 1 : 0);
    int[] buf = s.slots;
    int pos = 0;
    int scan = reader.getPosition();
    // the sign is stored in the high bit of the first byte
    int mask = (reader.readRawByte() & 128) != 0 ? 0 : -1;
    reader.setPosition(scan);
    int binSize = decimalBinSizeInline(precision, scale);
    byte[] d_copy = reader.readBytes(binSize);
    d_copy[0] = (byte) (d_copy[0] ^ 128);
    ByteReader dataReader = new ByteReader(d_copy, 0, binSize);
    int error;
    if (intgx + fracx > s.capacity) {
      error = 2;
      if (intgx > s.capacity) {
        intgx = s.capacity;
        fracx = 0;
      } else {
        fracx = s.capacity - intgx;
        error = 1;
      }
    } else {
      error = 0;
    }

    if (error > 0) {
      if (intgx < intg0 + (intg0x > 0 ? 1 : 0)) {
        // skip the leading integer words that do not fit
        dataReader.skip(DIGITS_TO_BYTES[intg0x] + 4 * (intg0 - intgx));
        intg0x = 0;
        frac0x = 0;
        frac0 = 0;
        intg0 = intgx;
      } else {
        frac0x = 0;
        frac0 = fracx;
      }
    }

    s.full = mask != 0;
    s.head = intg0 * 9 + intg0x;
    s.tail = frac0 * 9 + frac0x;
    int start;
    if (intg0x != 0) {
      start = DIGITS_TO_BYTES[intg0x];
      int x = 0;
      switch (start) {
        case 1:
          x = dataReader.readByte();
          break;
        case 2:
          x = (short) dataReader.readShortBigEndian();
          break;
        case 3:
          x = dataReader.readInt24BigEndian() << 8 >> 8;
          break;
        case 4:
          x = dataReader.readIntBigEndian();
          break;
        default:
          throw new Exception("JSON wrapper: Invalid digit length during conversion.");
      }

      buf[pos] = x ^ mask;
      if (buf[pos] >= POWERS_OF_TEN[intg0x + 1]) {
        throw new Exception("JSON wrapper: Digit value exceeds allowed range.");
      }

      if (buf[pos] != 0 || fixTail) {
        ++pos;
      } else {
        s.head -= intg0x;
      }
    }

    start = dataReader.getPosition() + intg0 * 4;

    while (dataReader.getPosition() < start) {
      buf[pos] = dataReader.readIntBigEndian() ^ mask;
      if (buf[pos] > 999999999) {
        throw new Exception("JSON wrapper: Digit value exceeds allowed range.");
      }

      if (buf[pos] != 0 || fixTail) {
        ++pos;
      } else {
        s.head -= 9;
      }
    }

    if (s.head < 0) {
      throw new Exception("JSON wrapper: Invalid integer part length.");
    } else {
      start = dataReader.getPosition() + frac0 * 4;

      while (dataReader.getPosition() < start) {
        buf[pos] = dataReader.readIntBigEndian() ^ mask;
        if (buf[pos] > 999999999) {
          throw new Exception("JSON wrapper: Digit value exceeds allowed range.");
        }

        ++pos;
      }

      if (frac0x != 0) {
        start = DIGITS_TO_BYTES[frac0x];
        int x = 0;
        switch (start) {
          case 1:
            x = dataReader.readByte();
            break;
          case 2:
            x = (short) dataReader.readShortBigEndian();
            break;
          case 3:
            x = dataReader.readInt24BigEndian() << 8 >> 8;
            break;
          case 4:
            x = dataReader.readIntBigEndian();
            break;
          default:
            throw new Exception("JSON wrapper: Invalid digit length during conversion.");
        }

        buf[pos] = (x ^ mask) * POWERS_OF_TEN[9 - frac0x];
        ++pos;
      }

      s.index = pos;
      if (s.head == 0 && s.tail == 0) {
        resetToZero(s);
      }

      return error;
    }
  }

  private static void resetToZero(DecoderState s) {
    s.slots[0] = 0;
    s.head = 1;
    s.tail = 0;
    s.full = false;
  }

  private static int stripLeadingZeroes(DecoderState d) throws Exception {
    int shiftedDigits = wordCount(d.head) * 9;
    int x = 0;

    int[] buf;
    for (buf = d.slots; shiftedDigits > 0 && buf[x] == 0; shiftedDigits -= 9) {
      ++x;
    }

    if (shiftedDigits > 0) {
      int digitsInFirstWord = MysqlDatetimeCodec.digitCount(buf[x]);
      if (digitsInFirstWord > 9) {
        throw new Exception("JSON wrapper: Invalid digit count while removing leading zeroes.");
      }

      shiftedDigits -= 9 - digitsInFirstWord;
      if (shiftedDigits <= 0) {
        throw new Exception("JSON wrapper: Invalid digit count while removing leading zeroes.");
      }
    }

    d.bits = x;
    return shiftedDigits;
  }

  private static int wordCount(int digits) {
    return (digits + 9 - 1) / 9;
  }

  private static int divByPow10(int x, int n) throws Exception {
    if (x < 0) {
      throw new Exception("JSON wrapper: Negative input value for divByPow10.");
    } else {
      switch (n) {
        case 0:
          return x / 1;
        case 1:
          return x / 10;
        case 2:
          return x / 100;
        case 3:
          return x / 1000;
        case 4:
          return x / 10000;
        case 5:
          return x / 100000;
        case 6:
          return x / 1000000;
        case 7:
          return x / 10000000;
        case 8:
          return x / 100000000;
        default:
          return x / POWERS_OF_TEN[n];
      }
    }
  }
}
