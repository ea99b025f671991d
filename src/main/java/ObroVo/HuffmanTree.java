/*
 * Builds length-limited prefix codes from symbol frequencies and writes symbols with them. Callers
 * fill frequencies, call buildCodes, then call setOutput before writeSymbol. buildCodes merges
 * NodeQueue nodes into a tree and takes each symbol's depth as its length. Lengths above
 * maxCodeLength are clamped and redistributed, and codes are then assigned by length and symbol
 * index. If building fails with code 132, a single one-bit length is set instead.
 */
package ObroVo;

class HuffmanTree
{
  public byte maxCodeLength = 15;

  public short[] frequencies = null;

  public short[] codes = null;

  public byte[] codeLengths = null;

  private GrowableBitBuffer output = null;

  private static byte[] nibbleReverseTable = null;

  static
  {
    nibbleReverseTable = new byte[16];
    nibbleReverseTable[0] = 0x0;
    nibbleReverseTable[1] = 0x8;
    nibbleReverseTable[2] = 0x4;
    nibbleReverseTable[3] = 0xC;
  
    for (int i = 0; i < 4; i++)
    {
      nibbleReverseTable[4 + i] = (byte) ((nibbleReverseTable[i] + 0x2) & 0xF);
      nibbleReverseTable[8 + i] = (byte) ((nibbleReverseTable[i] + 0x1) & 0xF);
      nibbleReverseTable[12 + i] = (byte) ((nibbleReverseTable[i] + 0x3) & 0xF);
    }
  }

  /**
   * ui must fit in 16 bits, because ui >> 12 indexes the 16-entry table directly; each nibble is
   * looked up and moved to the mirrored nibble position.
   */
  public static short reverseBits16( int ui ) throws java.lang.RuntimeException
  {
      return (short)((nibbleReverseTable[ui & 0xF] << 12) | (nibbleReverseTable[(ui >> 4) & 0xF] << 8) | (nibbleReverseTable[(ui >> 8) & 0xF] << 4) | (nibbleReverseTable[ui >> 12] & 0xF));
  } 

  public HuffmanTree(int NUM_FREQ, int MAX_CODE_LEN)
  {
    int i;

    maxCodeLength = (byte) MAX_CODE_LEN;
    frequencies = new short[NUM_FREQ];
    codes = new short[NUM_FREQ];
    codeLengths = new byte[NUM_FREQ];

    for (i = 0; i < NUM_FREQ; i++)
    {
      this.frequencies[i] = 0;
      this.codes[i] = 0;
      this.codeLengths[i] = 0;
    }
  }

  public void buildCodes() throws AsnException
  {
    try {
      HuffmanNode root = buildTree(this.frequencies);
      root.assignLengths(
          this.codeLengths, 
          0);

      short[] vcl = countLengths(this.codeLengths);
      assignCodes(this.codeLengths, vcl);
    }
    catch (AsnException ex)
    {
      if (ex.getCode() == 132)
      {
        fillDefaultCode();
      }
      else
      {
        throw ex;
      }
    }
  }

  public void setOutput(GrowableBitBuffer off)
  {
    this.output = off;
  }

  public void writeSymbol(int value)
  {
    this.output.writeBits(codes[value], codeLengths[value]);
  }

  public int getNumCodes()
  {
    // Returns one past the highest symbol with a nonzero length, or 1 when every length is zero,
    // because the scan stops at index 0.
    int i = codeLengths.length - 1;

    while (codeLengths[i] == 0 && i > 0)
    {
      i--;
    }

    return i + 1;
  }

  private HuffmanNode buildTree(short[] vHist) throws AsnException
  {
    HuffmanNode t;
    HuffmanNode t1;
    HuffmanNode t2;
    NodeQueue orderedList = new NodeQueue(vHist, vHist.length);

    // Each pass joins the first two nodes under a new node and reinserts it, so n leaves take n -
    // 1 merges.
    while (orderedList.count > 1)
    {
      t1 = orderedList.removeFirst();
      t2 = orderedList.removeFirst();
      t = new HuffmanNode(t1, t2);
      orderedList.insert(t);
    }

    t = orderedList.removeFirst();
    return t;
  }

  private void adjustLengths(byte[] vcl, short[] vlc, int toadjust)
      throws AsnException
  {
    int toRemove;
    int i;

    i = this.maxCodeLength;

    while (true)
    {
      i--;

      if (vlc[i] == 0)
      {
        continue;
      }

      do
      {
        vlc[i]--;
        vlc[i + 1]++;
        // Moving one symbol from length i to i + 1 removes 1 << (maxCodeLength - i) units; with
        // maxCodeLength 15, a move from 14 to 15 removes 2.
        toadjust -= 1 << (this.maxCodeLength - i);
        i++;
      }
      while (toadjust > 0 && i < this.maxCodeLength);

      if (toadjust <= 0)
      {
        break;
      }
    }

    if (toadjust < 0)
    {
      vlc[this.maxCodeLength] += toadjust / 2;
      vlc[this.maxCodeLength - 1] -= toadjust / 2;

    }

    try {
      NodeQueue orderedList = new NodeQueue(
          this.frequencies, this.frequencies.length);
      HuffmanNode node;

      // Lengths are handed out from the longest down, each to the next symbol NodeQueue yields.
      for (i = this.maxCodeLength; i >= 1; i--)
      {
        for (toRemove = 0; toRemove < vlc[i]; toRemove++)
        {
          node = orderedList.removeFirst();
          vcl[node.symbol] = (byte) i;
        }
      }
    }
    catch (AsnException ex)
    {
      if (ex.getCode() == 132)
      {
        throw new AsnException(199, "Unexpected trivial heap.");

      }
      else
      {
        throw ex;
      }

    }

  }

  private int sumOverflow(byte[] nof) throws AsnException
  {
    int i = this.maxCodeLength + 0x64;
    int ret_val = 0;
    int toadd = 0;

    // Walks down to maxCodeLength + 1 and carries half the running count to the next shorter
    // length. With maxCodeLength 15, two symbols at length 17 give 2, plus 1 carried to 16, for a
    // result of 3; an odd carry throws.
    for (i--; i >= this.maxCodeLength + 1; i--)
    {
      if ((toadd % 2) != 0)
      {
        throw new AsnException(199, "Uneven overflow.");
      }

      ret_val += (toadd / 2) + nof[i];
      toadd = (toadd / 2) + nof[i];
    }

    return ret_val;
  }

  private short[] countLengths(byte[] vcl) throws AsnException
  {
    int i;
    int toadjust;
    // nof is indexed by the unclamped length, so depths up to maxCodeLength + 99 can be counted.
    byte[] nof = new byte[this.maxCodeLength + 0x64];

    for (i = 0; i < this.maxCodeLength + 0x64; i++)
    {
      nof[i] = 0;
    }

    toadjust = 0;

    short[] vlc = new short[this.maxCodeLength + 1];

    for (i = 0; i <= this.maxCodeLength; i++)
    {
      vlc[i] = 0;
    }

    for (i = 0; i < vcl.length; i++)
    {
      if (vcl[i] > this.maxCodeLength)
      {
        nof[vcl[i]]++;
        vcl[i] = this.maxCodeLength;
        toadjust = 1;
      }

      vlc[vcl[i]]++;
    }

    if (toadjust != 0)
    {
      adjustLengths(
          vcl, vlc, sumOverflow(nof));
    }

    return vlc;
  }

  private void assignCodes(byte[] vcl, short[] vlc) throws AsnException
  {
    int i;
    int increment;

    increment = 0;

    vlc[0] = 0;
    int[] nextCode = new int[this.maxCodeLength + 1];

    for (i = 1; i <= this.maxCodeLength; i++)
    {
      nextCode[i] = increment;
      // Sums each length's share of a 16-bit space; lengths 1, 2 and 2 give 32768 + 2 * 16384 =
      // 65536, the only total accepted.
      increment += vlc[i] << (16 - i);
    }

    if (increment != 1 << 16)
    {
      throw new AsnException(199, 
          "Codes do not add up");
    }

    for (i = 0; i < vcl.length; i++)
    {
      if (vcl[i] != 0)
      {
        codes[i] = reverseBits16(nextCode[vcl[i]]);
        // Symbols of equal length get consecutive codes in index order, each step being 1 << (16 -
        // length).
        nextCode[vcl[i]] += (1 << (16 - vcl[i]));
      }
    }
  }

  /**
   * Gives length 1 to the first symbol with a nonzero frequency, or to symbol 0 when every
   * frequency is zero.
   */
  private void fillDefaultCode()
  {
    int i;

    for (i = 0; i < frequencies.length && frequencies[i] == 0; i++)
    {
    }

    if (i != frequencies.length)
    {
      codeLengths[i] = 1;
    }
    else
    {
      codeLengths[0] = 1;
    }
  }
}
