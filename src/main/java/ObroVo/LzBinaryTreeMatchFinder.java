/*
 * Finds earlier occurrences of the bytes at the current position for an LZ-style compressor,
 * keeping hash heads in the hash array and a binary search tree of previous window positions in
 * the son array. setMode picks the hash scheme, setConfig then sizes the window and the tables,
 * and reset zeroes the heads before input is read. For each position, findMatches writes pairs of
 * match length and distance minus one into the caller's array, while skip updates the same
 * structures without reporting anything. Both advance through movePos, which wraps the cyclic tree
 * index and rebases all stored positions before they grow too large.
 */
package ObroVo;

import java.io.IOException;

public class LzBinaryTreeMatchFinder extends MatchFinderBase
{

  /**
   * These defaults equal what setMode sets for a mode above 2; cutValue stays 255 until setConfig
   * runs.
   */
  public LzBinaryTreeMatchFinder()
  {
    cyclicSize = 0;
    cutValue = 255;
    hashSizeSum = 0;
    btMode = true;
    fastBytes = 0;
    minMatchCheck = 4;
    fixedHashOffset = 66560;
  }

  public void setMode(int compressionMode)
  {
    // Modes above 2 use a four-byte hash plus auxiliary two- and three-byte tables; lower modes
    // use a single two-byte hash. Call setMode before setConfig, because setConfig adds
    // fixedHashOffset into the hash size.
    btMode = compressionMode > 2;
    if(btMode)
    {
      fastBytes = 0;
      minMatchCheck = 4;
      fixedHashOffset = 0x10400;
    } else
    {
      fastBytes = 2;
      minMatchCheck = 3;
      fixedHashOffset = 0;
    }
  }

  @Override
  public void reset()
    throws IOException
  {
    // Zeroed heads read as empty, because a stored position of 0 is never above the search limit.
    super.reset();
    for(int i = 0; i < hashSizeSum; i++)
      hash[i] = 0;
    cyclicPos = 0;
    reduceOffsets(-1);
  }

  @Override
  public void movePos()
    throws IOException
  {
    // Wrapping at cyclicSize reuses each tree slot once the window has moved past its old
    // position.
    cyclicPos++;
    if(cyclicPos >= cyclicSize)
      cyclicPos = 0;
    super.movePos();
    // When pos reaches 0x3fffffff, every stored position is rebased so that ints do not overflow.
    if(pos == 0x3fffffff)
      normalizeAll();
  }

  public boolean setConfig(int historySize, int keepAddSize, int matchMaxLen, int nextLenCheck)
  {
    // A history above 0x3ffffeff is refused with false before any field changes.
    if(historySize > 0x3ffffeff)
      return false;
    // Bounds the tree nodes visited per position; for example, matchMaxLen 273 gives 16 + 136 =
    // 152.
    cutValue = 16 + (matchMaxLen >> 1);
    super.create(historySize + keepAddSize, matchMaxLen + nextLenCheck, ((historySize + keepAddSize + matchMaxLen) + nextLenCheck) / 2 + 256);
    this.matchMaxLen = matchMaxLen;
    // There is one tree node per history byte plus the current one. The arrays are reallocated
    // only when their size changes, so a repeated call with the same sizes keeps the old contents.
    int cyclicSizeNew = historySize + 1;
    if(cyclicSize != cyclicSizeNew)
    {
      cyclicSize = cyclicSizeNew;
      son = new int[cyclicSize * 2];
    }
    int hashSizeNew = 0x10000;
    if(btMode)
    {
      // Smears historySize-1 into all-ones, halves it, forces at least 16 bits and halves once
      // more above 2^24. For example, historySize 1<<20 gives 0xFFFFF, then 0x7FFFF as the mask,
      // and a table of 0x80000 + 0x10400 entries.
      int temp = historySize - 1;
      temp |= temp >> 1;
      temp |= temp >> 2;
      temp |= temp >> 4;
      temp |= temp >> 8;
      temp >>= 1;
      temp |= 0xffff;
      if(temp > 0x1000000)
        temp >>= 1;
      hashMask = temp;
      temp++;
      hashSizeNew = temp + fixedHashOffset;
    }
    if(hashSizeNew != hashSizeSum)
    {
      hashSizeSum = hashSizeNew;
      hash = new int[hashSizeSum];
    }
    return true;
  }

  public int findMatches(int out_distances[])
    throws IOException
  {
    int maxMatchLen;
    // Near the end of input the length is capped by the bytes remaining. Below minMatchCheck there
    // are too few bytes to hash, so the position is only advanced and zero pairs are returned.
    if(pos + matchMaxLen <= end)
    {
      maxMatchLen = matchMaxLen;
    } else
    {
      maxMatchLen = end - pos;
      if(maxMatchLen < minMatchCheck)
      {
        movePos();
        return 0;
      }
    }
    int returnedLen = 0;
    // Candidates at or below limit have left the cyclic window, or are empty zeros, and end the
    // search.
    int limit = pos <= cyclicSize ? 0 : pos - cyclicSize;
    int currMatch = start + pos;
    int matchedLen = 1;
    int hashIndex = 0;
    int hashIndex2 = 0;
    int matchIndex;
    if(btMode)
    {
      // Three hashes come from the same bytes: 10 bits of a two-byte hash, 16 bits after mixing in
      // the third byte, and the four-byte hash masked by hashMask.
      int hashValue = crcTable[buffer[currMatch] & 0xff] ^ buffer[currMatch + 1] & 0xff;
      hashIndex = hashValue & 0x3ff;
      hashValue ^= (buffer[currMatch + 2] & 0xff) << 8;
      hashIndex2 = hashValue & 0xffff;
      hashValue = (hashValue ^ crcTable[buffer[currMatch + 3] & 0xff] << 5) & hashMask;
      matchIndex = hashValue;
    } else
    {
      matchIndex = (buffer[currMatch] & 0xff) ^ (buffer[currMatch + 1] & 0xff) << 8;
    }
    int curMatch = hash[fixedHashOffset + matchIndex];
    if(btMode)
    {
      int curMatch2 = hash[hashIndex];
      int curMatch3 = hash[0x400 + hashIndex2];
      hash[hashIndex] = pos;
      hash[0x400 + hashIndex2] = pos;
      // A length-2 pair is reported when the previous head is inside the window and its first byte
      // equals the current one.
      if(curMatch2 > limit && buffer[start + curMatch2] == buffer[currMatch])
      {
        matchedLen = 2;
        out_distances[returnedLen++] = 2;
        out_distances[returnedLen++] = pos - curMatch2 - 1;
      }
      if(curMatch3 > limit && buffer[start + curMatch3] == buffer[currMatch])
      {
        // If the three-byte head is the same position as the two-byte one, the length-3 pair
        // overwrites the length-2 pair instead of adding a second pair.
        if(curMatch3 == curMatch2)
          returnedLen -= 2;
        matchedLen = 3;
        out_distances[returnedLen++] = 3;
        out_distances[returnedLen++] = pos - curMatch3 - 1;
        curMatch2 = curMatch3;
      }
      // When the last short candidate is also the main head, its pair is removed and matchedLen is
      // reset, leaving the tree walk to report that position with its measured length.
      if(returnedLen != 0 && curMatch2 == curMatch)
      {
        returnedLen -= 2;
        matchedLen = 1;
      }
    }
    // The current position becomes the newest head, and the previous head, curMatch, is the root
    // of the tree to walk.
    hash[fixedHashOffset + matchIndex] = pos;
    // The new node is inserted as the root. ptr1, an even slot, receives the next smaller
    // candidate, ptr0, an odd slot, the next larger one, and len1 and len0 track the prefix each
    // side shares with the current bytes.
    int ptr0 = (cyclicPos << 1) + 1;
    int ptr1 = cyclicPos << 1;
    int len0 = fastBytes;
    int len1 = fastBytes;
    // Outside bt mode, the two-byte hash (b0 ^ b1<<8) is exact, so a head inside the window that
    // differs at byte 2 is reported at once as a length-2 match.
    if(fastBytes != 0 && curMatch > limit && buffer[start + curMatch + fastBytes] != buffer[currMatch + fastBytes])
    {
      matchedLen = fastBytes;
      out_distances[returnedLen++] = fastBytes;
      out_distances[returnedLen++] = pos - curMatch - 1;
    }
    // Splits the existing tree around the current string while searching it, visiting at most
    // cutValue nodes.
    for(int count = cutValue; ;)
    {
      // Leaving the window or running out of budget closes both open links with 0, an empty
      // position.
      if(curMatch <= limit || count-- == 0)
      {
        son[ptr1] = 0;
        son[ptr0] = 0;
        break;
      }
      int delta = pos - curMatch;
      // Maps the distance back to the candidate's cyclic slot; for example, cyclicPos 3, delta 5
      // and cyclicSize 100 give slot 98.
      int cyclicPos2 = delta <= cyclicPos ? cyclicPos - delta : cyclicPos - delta + cyclicSize;
      cyclicPos2 <<= 1;
      int pairLen = start + curMatch;
      // Every node on the path shares at least min(len0, len1) leading bytes with the current
      // string, so comparison starts there.
      int curLen = Math.min(len0, len1);
      if(buffer[pairLen + curLen] == buffer[currMatch + curLen])
      {
        while(++curLen != maxMatchLen && buffer[pairLen + curLen] == buffer[currMatch + curLen]);
        // A pair is added only when its length is longer than matchedLen, the longest reported so
        // far.
        if(matchedLen < curLen)
        {
          matchedLen = curLen;
          out_distances[returnedLen++] = curLen;
          out_distances[returnedLen++] = delta - 1;
          // At full length the candidate is replaced by the new node, which takes over both of its
          // subtrees, and the walk stops.
          if(curLen == maxMatchLen)
          {
            son[ptr1] = son[cyclicPos2];
            son[ptr0] = son[cyclicPos2 + 1];
            break;
          }
        }
      }
      // An unsigned byte comparison picks the side. A smaller candidate hangs off ptr1 and the
      // walk continues into its larger, odd subtree; otherwise the mirror-image steps run.
      if((buffer[pairLen + curLen] & 0xff) < (buffer[currMatch + curLen] & 0xff))
      {
        son[ptr1] = curMatch;
        ptr1 = cyclicPos2 + 1;
        curMatch = son[ptr1];
        len1 = curLen;
      } else
      {
        son[ptr0] = curMatch;
        ptr0 = cyclicPos2;
        curMatch = son[ptr0];
        len0 = curLen;
      }
    }

    // The position advances after every search, so the next call examines the following byte.
    movePos();
    return returnedLen;
  }

  public void skip(int num)
    throws IOException
  {
    // num must be at least 1, because the do-while handles one position before it tests --num.
    do
    {
      int maxMatchLen;
      if(pos + matchMaxLen <= end)
      {
        maxMatchLen = matchMaxLen;
      } else
      {
        maxMatchLen = end - pos;
        if(maxMatchLen < minMatchCheck)
        {
          movePos();
          // continue goes to the loop test, so a short tail position still counts toward num.
          continue;
        }
      }
      int limit = pos <= cyclicSize ? 0 : pos - cyclicSize;
      int currMatch = start + pos;
      int hashIndex = 0;
      int hashIndex2 = 0;
      int matchIndex;
      if(btMode)
      {
        int temp = crcTable[buffer[currMatch] & 0xff] ^ buffer[currMatch + 1] & 0xff;
        hashIndex = temp & 0x3ff;
        // The two- and three-byte heads are overwritten at once, since skip needs no candidates
        // from them.
        hash[hashIndex] = pos;
        temp ^= (buffer[currMatch + 2] & 0xff) << 8;
        hashIndex2 = temp & 0xffff;
        hash[0x400 + hashIndex2] = pos;
        temp = (temp ^ crcTable[buffer[currMatch + 3] & 0xff] << 5) & hashMask;
        matchIndex = temp;
      } else
      {
        matchIndex = (buffer[currMatch] & 0xff) ^ (buffer[currMatch + 1] & 0xff) << 8;
      }
      // The tree insertion below matches findMatches step for step, but nothing is recorded.
      int curMatch = hash[fixedHashOffset + matchIndex];
      hash[fixedHashOffset + matchIndex] = pos;
      int ptr0 = (cyclicPos << 1) + 1;
      int ptr1 = cyclicPos << 1;
      int len0 = fastBytes;
      int len1 = fastBytes;
      for(int count = cutValue; ;)
      {
        if(curMatch <= limit || count-- == 0)
        {
          son[ptr1] = 0;
          son[ptr0] = 0;
          break;
        }
        int delta = pos - curMatch;
        int cyclicPos2 = delta <= cyclicPos ? cyclicPos - delta : cyclicPos - delta + cyclicSize;
        cyclicPos2 <<= 1;
        int pairLen = start + curMatch;
        int curLen = Math.min(len0, len1);
        if(buffer[pairLen + curLen] == buffer[currMatch + curLen])
        {
          while(++curLen != maxMatchLen && buffer[pairLen + curLen] == buffer[currMatch + curLen]);
          if(curLen == maxMatchLen)
          {
            son[ptr1] = son[cyclicPos2];
            son[ptr0] = son[cyclicPos2 + 1];
            break;
          }
        }
        if((buffer[pairLen + curLen] & 0xff) < (buffer[currMatch + curLen] & 0xff))
        {
          son[ptr1] = curMatch;
          ptr1 = cyclicPos2 + 1;
          curMatch = son[ptr1];
          len1 = curLen;
        } else
        {
          son[ptr0] = curMatch;
          ptr0 = cyclicPos2;
          curMatch = son[ptr0];
          len0 = curLen;
        }
      }

      movePos();
    } while(--num != 0);
  }

  /**
   * Subtracts subValue from each of the first numItems entries, clamping values at or below it to
   * 0 so they read as empty.
   */
  void normalizeDistances(int items[], int numItems, int subValue)
  {
    for(int i = 0; i < numItems; i++)
    {
      int value = items[i];
      if(value <= subValue)
        value = 0;
      else
        value -= subValue;
      items[i] = value;
    }

  }

  void normalizeAll()
  {
    // Subtracting pos - cyclicSize maps the oldest position inside the window to 1 and anything
    // older to 0.
    int subValue = pos - cyclicSize;
    normalizeDistances(son, cyclicSize * 2, subValue);
    normalizeDistances(hash, hashSizeSum, subValue);
    reduceOffsets(subValue);
  }

  /**
   * CRC-32 table for the reflected polynomial 0xedb88320, used here only to scatter bytes in the
   * hashes.
   */
  private static final int crcTable[];
  int matchMaxLen;
  /**
   * Two ints per cyclic slot hold the smaller-subtree (even) and larger-subtree (odd) child
   * positions of that slot's node.
   */
  int son[];
  int cyclicPos;
  int cyclicSize;
  int cutValue;
  /**
   * In bt mode the table holds 1024 two-byte heads, then 65536 three-byte heads from 0x400, then
   * the main table from 0x10400; otherwise it holds only 65536 two-byte heads from 0.
   */
  int hash[];
  int hashSizeSum;
  int hashMask;
  int fixedHashOffset;
  /**
   * Non-zero only outside bt mode: the known-equal prefix length that the tree walk starts from.
   */
  int fastBytes;
  /**
   * The fewest bytes that must remain for a search: 4 in bt mode, which reads four bytes, and 3
   * otherwise.
   */
  int minMatchCheck;
  boolean btMode;

  static 
  {
    crcTable = new int[256];
    for(int i = 0; i < 256; i++)
    {
      int r = i;
      for(int j = 0; j < 8; j++)
        if((r & 1) != 0)
          r = r >>> 1 ^ 0xedb88320;
        else
          r >>>= 1;

      crcTable[i] = r;
    }

  }
}
