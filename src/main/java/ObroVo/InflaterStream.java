package ObroVo;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads the data of a BZip2 stream: the "BZh" header with the block size digit, blocks of
 * Huffman coded move-to-front symbols that undo to the Burrows-Wheeler transform of the run
 * length coded data, and the end marker with the CRC of the whole stream. Each block is checked
 * against its CRC. read returns -1 at the end marker of a stream; isValid then tells whether
 * another stream follows in the source, whose header readHeader reads.
 */
public class InflaterStream extends InputStream implements ByteCountingStream {

	static final long BLOCK_MAGIC = 0x314159265359L;
	static final long END_MAGIC = 0x177245385090L;

	private final PushbackInputStream source;
	private final long size;
	private boolean closeSource = true;
	private boolean closed = false;
	private long bytesRead = 0;

	private long bitBuffer = 0;
	private int bitCount = 0;

	private boolean headerExpected = true;
	private boolean inStream = false;
	private int blockSizeMax = 900000;
	private int combinedCrc = 0;

	// the current block: tt holds the byte values in its low 8 bits and the inverse transform
	// links above them
	private int[] tt = null;
	private boolean blockActive = false;
	private int blockLength = 0;
	private int blockPos = 0;
	private int tPos = 0;
	private int blockCrc = 0;
	private final Crc32Msb crc = new Crc32Msb();

	// undoing the first run length coding: after four equal bytes the next value is a count
	private int lastByte = -1;
	private int sameCount = 0;
	private int repeat = 0;

	private final byte[] single = new byte[1];

	public InflaterStream(InputStream source) {
		this(source, -1L);
	}

	public InflaterStream(InputStream source, long size) {
		this.source = new PushbackInputStream(source, 1);
		this.size = size;
	}

	/**
	 * The size of the compressed source when known, otherwise -1.
	 */
	public long getSize() {
		return size;
	}

	@Override
	public long getBytesRead() {
		return bytesRead;
	}

	/**
	 * Whether close also closes the source.
	 */
	public void setCloseSource(boolean value) {
		closeSource = value;
	}

	/**
	 * Sets whether a stream header is still to be read before the blocks.
	 */
	public void setHeaderExpected(boolean value) {
		headerExpected = value;
		if (!value)
			inStream = true;
	}

	/**
	 * Starts reading a new stream, whose header is read with the first read.
	 */
	public void begin() {
		headerExpected = true;
		inStream = false;
		blockActive = false;
		blockPos = blockLength = 0;
		repeat = 0;
	}

	/**
	 * Reads and checks the stream header.
	 */
	public void readHeader() {
		if (readBits(8) != 'B' || readBits(8) != 'Z' || readBits(8) != 'h')
			throw new AsnException(102, "The BZip2 header is invalid.");
		int level = readBits(8) - '0';
		if (level < 1 || level > 9)
			throw new AsnException(102, "The BZip2 block size is invalid.");
		blockSizeMax = level * 100000;
		headerExpected = false;
		inStream = true;
		combinedCrc = 0;
		blockActive = false;
		blockPos = blockLength = 0;
	}

	/**
	 * True while a stream is being read, or when the source holds more bytes after the end of the
	 * last stream.
	 */
	public boolean isValid() {
		if (closed)
			return false;
		if (inStream)
			return true;
		try {
			int b = source.read();
			if (b == -1)
				return false;
			source.unread(b);
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	@Override
	public int read() {
		return read(single, 0, 1) == 1 ? single[0] & 0xFF : -1;
	}

	@Override
	public int read(byte[] buf, int offset, int length) {
		if (closed)
			throw new AsnException(101, "The stream was already closed.");
		if (headerExpected)
			readHeader();
		if (!inStream)
			return -1;
		int n = 0;
		while (n < length) {
			if (repeat > 0) {
				buf[offset + n++] = (byte) lastByte;
				crc.update(lastByte);
				repeat--;
				continue;
			}
			if (blockPos == blockLength) {
				if (blockActive)
					endBlock();
				if (!readBlock())
					break;
			}
			tPos = tt[tPos];
			int ch = tPos & 0xFF;
			tPos >>>= 8;
			blockPos++;
			if (sameCount == 4) {
				repeat = ch;
				sameCount = 0;
				continue;
			}
			if (ch == lastByte) {
				sameCount++;
			} else {
				lastByte = ch;
				sameCount = 1;
			}
			buf[offset + n++] = (byte) ch;
			crc.update(ch);
		}
		return (n == 0 && length > 0) ? -1 : n;
	}

	@Override
	public void close() {
		if (closed)
			return;
		closed = true;
		inStream = false;
		if (closeSource) {
			try {
				source.close();
			} catch (IOException ex) {
				throw new AsnException(ex);
			}
		}
	}

	private void endBlock() {
		int computed = crc.getValue();
		if (computed != blockCrc)
			throw new AsnException(127, "The CRC checksum of a block is incorrect.");
		combinedCrc = (combinedCrc << 1 | combinedCrc >>> 31) ^ blockCrc;
		blockActive = false;
	}

	/**
	 * Reads the next block, or the end marker; false at the end of the stream.
	 */
	private boolean readBlock() {
		long magic = ((long) readBits(24) << 24) | readBits(24);
		if (magic == END_MAGIC) {
			int stored = readBits(32);
			bitCount = 0;
			inStream = false;
			if (stored != combinedCrc)
				throw new AsnException(127, "The CRC checksum of the stream is incorrect.");
			return false;
		}
		if (magic != BLOCK_MAGIC)
			throw new AsnException(101, "Bad BZip2 block header.");
		blockCrc = readBits(32);
		if (readBits(1) != 0)
			throw new AsnException(101, "Randomised BZip2 blocks are not supported.");
		int origPtr = readBits(24);

		// the byte values used in the block
		int[] seqToUnseq = new int[256];
		int nInUse = 0;
		int inUse16 = readBits(16);
		for (int i = 0; i < 16; i++) {
			if ((inUse16 & (0x8000 >>> i)) != 0) {
				int bits = readBits(16);
				for (int j = 0; j < 16; j++)
					if ((bits & (0x8000 >>> j)) != 0)
						seqToUnseq[nInUse++] = i * 16 + j;
			}
		}
		if (nInUse == 0)
			throw new AsnException(101, "Bad BZip2 block: no symbols in use.");
		int alphaSize = nInUse + 2;

		// selectors, move-to-front coded in unary
		int nGroups = readBits(3);
		int nSelectors = readBits(15);
		if (nGroups < 2 || nGroups > 6 || nSelectors < 1)
			throw new AsnException(101, "Bad BZip2 block: invalid table count.");
		int[] mtfGroups = new int[nGroups];
		for (int i = 0; i < nGroups; i++)
			mtfGroups[i] = i;
		int[] selectors = new int[nSelectors];
		for (int i = 0; i < nSelectors; i++) {
			int j = 0;
			while (readBits(1) == 1) {
				if (++j >= nGroups)
					throw new AsnException(101, "Bad BZip2 block: invalid selector.");
			}
			int v = mtfGroups[j];
			System.arraycopy(mtfGroups, 0, mtfGroups, 1, j);
			mtfGroups[0] = v;
			selectors[i] = v;
		}

		// code lengths, delta coded, and the canonical decoding tables
		int[][] perm = new int[nGroups][];
		int[][] firstCode = new int[nGroups][22];
		int[][] firstIndex = new int[nGroups][22];
		int[][] count = new int[nGroups][22];
		int[] minLen = new int[nGroups];
		for (int t = 0; t < nGroups; t++) {
			int[] len = new int[alphaSize];
			int curr = readBits(5);
			for (int i = 0; i < alphaSize; i++) {
				while (true) {
					if (curr < 1 || curr > 20)
						throw new AsnException(101, "Bad BZip2 block: invalid code length.");
					if (readBits(1) == 0)
						break;
					curr += (readBits(1) == 0) ? 1 : -1;
				}
				len[i] = curr;
			}
			minLen[t] = 20;
			for (int i = 0; i < alphaSize; i++) {
				count[t][len[i]]++;
				minLen[t] = Math.min(minLen[t], len[i]);
			}
			perm[t] = new int[alphaSize];
			int code = 0, index = 0;
			for (int l = 1; l <= 20; l++) {
				firstCode[t][l] = code;
				firstIndex[t][l] = index;
				for (int i = 0; i < alphaSize; i++)
					if (len[i] == l)
						perm[t][index++] = i;
				code = (code + count[t][l]) << 1;
			}
		}

		// the symbols: zero runs as RUNA/RUNB digits, move-to-front indexes, end of block
		if (tt == null || tt.length < blockSizeMax)
			tt = new int[blockSizeMax];
		int[] unzftab = new int[256];
		int[] yy = new int[256];
		for (int i = 0; i < 256; i++)
			yy[i] = i;
		int eob = nInUse + 1;
		int nblock = 0;
		int groupNo = -1, groupPos = 0;
		int runLength = 0, runBit = 1;
		while (true) {
			if (groupPos == 0) {
				if (++groupNo >= nSelectors)
					throw new AsnException(101, "Bad BZip2 block: selectors exhausted.");
				groupPos = 50;
			}
			groupPos--;
			int t = selectors[groupNo];
			int l = minLen[t];
			int v = readBits(l);
			while (v < firstCode[t][l] || v - firstCode[t][l] >= count[t][l]) {
				if (++l > 20)
					throw new AsnException(101, "Bad BZip2 block: invalid code.");
				v = (v << 1) | readBits(1);
			}
			int sym = perm[t][firstIndex[t][l] + v - firstCode[t][l]];

			if (sym <= 1) {
				runLength += (sym + 1) * runBit;
				runBit <<= 1;
				if (runLength > blockSizeMax)
					throw new AsnException(101, "Bad BZip2 block: run too long.");
				continue;
			}
			if (runLength > 0) {
				if (nblock + runLength > blockSizeMax)
					throw new AsnException(101, "Bad BZip2 block: block too long.");
				int ch = seqToUnseq[yy[0]];
				unzftab[ch] += runLength;
				while (runLength-- > 0)
					tt[nblock++] = ch;
				runLength = 0;
				runBit = 1;
			}
			if (sym == eob)
				break;
			if (nblock >= blockSizeMax)
				throw new AsnException(101, "Bad BZip2 block: block too long.");
			int index = sym - 1;
			int value = yy[index];
			System.arraycopy(yy, 0, yy, 1, index);
			yy[0] = value;
			int ch = seqToUnseq[value];
			unzftab[ch]++;
			tt[nblock++] = ch;
		}
		if (origPtr >= nblock)
			throw new AsnException(101, "Bad BZip2 block: invalid origin pointer.");

		// inverse transform: link each position to the next one in the original order
		int[] cftab = new int[256];
		for (int i = 0, sum = 0; i < 256; i++) {
			cftab[i] = sum;
			sum += unzftab[i];
		}
		for (int i = 0; i < nblock; i++)
			tt[cftab[tt[i] & 0xFF]++] |= i << 8;
		tPos = tt[origPtr] >>> 8;
		blockLength = nblock;
		blockPos = 0;
		lastByte = -1;
		sameCount = 0;
		crc.reset();
		blockActive = true;
		return true;
	}

	private int readBits(int n) {
		try {
			while (bitCount < n) {
				int b = source.read();
				if (b == -1)
					throw new AsnException(101, "Unexpected end of compressed data.");
				bytesRead++;
				bitBuffer = (bitBuffer << 8) | b;
				bitCount += 8;
			}
		} catch (IOException ex) {
			throw new AsnException(ex);
		}
		bitCount -= n;
		return (int) ((bitBuffer >>> bitCount) & ((1L << n) - 1));
	}

	/**
	 * The CRC-32 of BZip2: the polynomial 0x04C11DB7 taken most significant bit first.
	 */
	static final class Crc32Msb {
		private static final int[] TABLE = new int[256];
		private int value = -1;

		static {
			for (int i = 0; i < 256; i++) {
				int c = i << 24;
				for (int j = 0; j < 8; j++)
					c = (c & 0x80000000) != 0 ? (c << 1) ^ 0x04C11DB7 : c << 1;
				TABLE[i] = c;
			}
		}

		void reset() {
			value = -1;
		}

		void update(int b) {
			value = (value << 8) ^ TABLE[((value >>> 24) ^ b) & 0xFF];
		}

		int getValue() {
			return ~value;
		}
	}
}
