package ObroVo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes data as a BZip2 stream: run length coding of the input, the Burrows-Wheeler transform
 * of each block, move-to-front and zero-run coding of the result and Huffman coding with several
 * tables chosen per group of 50 symbols. The coded bytes go to the output stream when there is
 * one, otherwise to the ByteSink. The block size is given in units of 100000 bytes (1 to 9).
 */
class DeflaterStream {

	private static final int GROUP_SIZE = 50;
	private static final int MAX_CODE_LENGTH = 17;

	private final OutputStream out;
	private final ByteSink listener;
	private final byte[] outBuffer;
	private int outCount = 0;

	private final int blockSize100k;
	private final int blockLimit;
	private final byte[] block;
	private int blockLength = 0;

	private int runChar = -1;
	private int runLength = 0;
	private final InflaterStream.Crc32Msb crc = new InflaterStream.Crc32Msb();
	private int combinedCrc = 0;

	private long bitBuffer = 0;
	private int bitCount = 0;
	private boolean headerWritten = false;
	private boolean finished = false;

	public DeflaterStream(OutputStream out, int blockSize, ByteSink listener) {
		this(out, blockSize, listener, 4096);
	}

	public DeflaterStream(OutputStream out, int blockSize, ByteSink listener, int bufferSize) {
		this.out = out;
		this.listener = listener;
		this.outBuffer = new byte[Math.max(bufferSize, 64)];
		this.blockSize100k = Math.max(1, Math.min(9, blockSize));
		this.blockLimit = blockSize100k * 100000 - 19;
		this.block = new byte[blockLimit + 5];
	}

	public void write(int b) throws IOException {
		if (finished)
			throw new IOException("The stream was already finished.");
		b &= 0xFF;
		if (b == runChar && runLength < 255) {
			runLength++;
			return;
		}
		if (runLength > 0)
			flushRun();
		runChar = b;
		runLength = 1;
	}

	public void deflate(byte[] buf, int offset, int length) throws IOException {
		for (int i = 0; i < length; i++)
			write(buf[offset + i]);
	}

	/**
	 * Codes the pending data, writes the end of stream marker and flushes the output.
	 */
	public void finish() throws IOException {
		if (finished)
			return;
		if (runLength > 0)
			flushRun();
		endBlock();
		writeHeader();
		writeBits(24, (int) (InflaterStream.END_MAGIC >>> 24));
		writeBits(24, (int) (InflaterStream.END_MAGIC & 0xFFFFFF));
		writeBits(32, combinedCrc);
		if (bitCount > 0)
			writeBits(8 - bitCount, 0);
		drain();
		if (out != null)
			out.flush();
		finished = true;
	}

	private void flushRun() throws IOException {
		if (blockLength + 5 > blockLimit)
			endBlock();
		for (int i = 0; i < runLength; i++)
			crc.update(runChar);
		for (int i = 0; i < Math.min(runLength, 4); i++)
			block[blockLength++] = (byte) runChar;
		if (runLength >= 4)
			block[blockLength++] = (byte) (runLength - 4);
		runLength = 0;
	}

	private void writeHeader() throws IOException {
		if (headerWritten)
			return;
		headerWritten = true;
		writeBits(8, 'B');
		writeBits(8, 'Z');
		writeBits(8, 'h');
		writeBits(8, '0' + blockSize100k);
	}

	private void endBlock() throws IOException {
		if (blockLength == 0)
			return;
		writeHeader();
		int blockCrc = crc.getValue();
		combinedCrc = (combinedCrc << 1 | combinedCrc >>> 31) ^ blockCrc;
		writeBits(24, (int) (InflaterStream.BLOCK_MAGIC >>> 24));
		writeBits(24, (int) (InflaterStream.BLOCK_MAGIC & 0xFFFFFF));
		writeBits(32, blockCrc);
		writeBits(1, 0);

		int n = blockLength;
		int[] sa = sortRotations(block, n);
		int origPtr = 0;
		byte[] last = new byte[n];
		for (int i = 0; i < n; i++) {
			if (sa[i] == 0)
				origPtr = i;
			last[i] = block[(sa[i] + n - 1) % n];
		}
		writeBits(24, origPtr);
		writeCodedBlock(last, n);
		blockLength = 0;
		crc.reset();
	}

	/**
	 * Sorts the cyclic rotations of the block by prefix doubling and returns their start
	 * positions in sorted order.
	 */
	private static int[] sortRotations(byte[] s, int n) {
		int[] sa = new int[n];
		int[] cls = new int[n];
		int[] sa2 = new int[n];
		int[] cls2 = new int[n];
		int[] cnt = new int[Math.max(256, n)];
		for (int i = 0; i < n; i++)
			cnt[s[i] & 0xFF]++;
		for (int i = 1; i < 256; i++)
			cnt[i] += cnt[i - 1];
		for (int i = n - 1; i >= 0; i--)
			sa[--cnt[s[i] & 0xFF]] = i;
		int classes = 1;
		cls[sa[0]] = 0;
		for (int i = 1; i < n; i++) {
			if (s[sa[i]] != s[sa[i - 1]])
				classes++;
			cls[sa[i]] = classes - 1;
		}
		for (int k = 1; k < n && classes < n; k <<= 1) {
			for (int i = 0; i < n; i++) {
				sa2[i] = sa[i] - k;
				if (sa2[i] < 0)
					sa2[i] += n;
			}
			java.util.Arrays.fill(cnt, 0, classes, 0);
			for (int i = 0; i < n; i++)
				cnt[cls[sa2[i]]]++;
			for (int i = 1; i < classes; i++)
				cnt[i] += cnt[i - 1];
			for (int i = n - 1; i >= 0; i--)
				sa[--cnt[cls[sa2[i]]]] = sa2[i];
			cls2[sa[0]] = 0;
			classes = 1;
			for (int i = 1; i < n; i++) {
				int a = sa[i], b = sa[i - 1];
				if (cls[a] != cls[b] || cls[(a + k) % n] != cls[(b + k) % n])
					classes++;
				cls2[a] = classes - 1;
			}
			int[] t = cls;
			cls = cls2;
			cls2 = t;
		}
		return sa;
	}

	/**
	 * Move-to-front and zero-run coding of the transformed block, then the tables, selectors and
	 * Huffman codes.
	 */
	private void writeCodedBlock(byte[] last, int n) throws IOException {
		boolean[] inUse = new boolean[256];
		for (int i = 0; i < n; i++)
			inUse[last[i] & 0xFF] = true;
		int[] unseqToSeq = new int[256];
		int nInUse = 0;
		for (int i = 0; i < 256; i++)
			if (inUse[i])
				unseqToSeq[i] = nInUse++;
		int alphaSize = nInUse + 2;
		int eob = nInUse + 1;

		int[] mtfv = new int[n + 1];
		int nMtf = 0;
		int[] freq = new int[alphaSize];
		int[] list = new int[nInUse];
		for (int i = 0; i < nInUse; i++)
			list[i] = i;
		int zeroRun = 0;
		for (int i = 0; i < n; i++) {
			int seq = unseqToSeq[last[i] & 0xFF];
			int j = 0;
			while (list[j] != seq)
				j++;
			if (j == 0) {
				zeroRun++;
				continue;
			}
			for (; zeroRun > 0; zeroRun >>= 1) {
				zeroRun--;
				int sym = zeroRun & 1;
				mtfv[nMtf++] = sym;
				freq[sym]++;
			}
			System.arraycopy(list, 0, list, 1, j);
			list[0] = seq;
			mtfv[nMtf++] = j + 1;
			freq[j + 1]++;
		}
		for (; zeroRun > 0; zeroRun >>= 1) {
			zeroRun--;
			int sym = zeroRun & 1;
			mtfv[nMtf++] = sym;
			freq[sym]++;
		}
		mtfv[nMtf++] = eob;
		freq[eob]++;

		// the used byte values
		int inUse16 = 0;
		for (int i = 0; i < 16; i++)
			for (int j = 0; j < 16; j++)
				if (inUse[i * 16 + j])
					inUse16 |= 0x8000 >>> i;
		writeBits(16, inUse16);
		for (int i = 0; i < 16; i++) {
			if ((inUse16 & (0x8000 >>> i)) == 0)
				continue;
			int bits = 0;
			for (int j = 0; j < 16; j++)
				if (inUse[i * 16 + j])
					bits |= 0x8000 >>> j;
			writeBits(16, bits);
		}

		int nGroups = nMtf < 200 ? 2 : nMtf < 600 ? 3 : nMtf < 1200 ? 4 : nMtf < 2400 ? 5 : 6;
		int nSelectors = (nMtf + GROUP_SIZE - 1) / GROUP_SIZE;
		int[][] len = chooseTables(mtfv, nMtf, freq, alphaSize, nGroups);
		int[] selectors = new int[nSelectors];
		for (int g = 0; g < nSelectors; g++)
			selectors[g] = cheapestTable(len, mtfv, g * GROUP_SIZE, Math.min(nMtf, (g + 1) * GROUP_SIZE));

		writeBits(3, nGroups);
		writeBits(15, nSelectors);
		int[] groupList = new int[nGroups];
		for (int i = 0; i < nGroups; i++)
			groupList[i] = i;
		for (int g = 0; g < nSelectors; g++) {
			int j = 0;
			while (groupList[j] != selectors[g])
				j++;
			System.arraycopy(groupList, 0, groupList, 1, j);
			groupList[0] = selectors[g];
			for (int k = 0; k < j; k++)
				writeBits(1, 1);
			writeBits(1, 0);
		}

		int[][] codes = new int[nGroups][];
		for (int t = 0; t < nGroups; t++) {
			int curr = len[t][0];
			writeBits(5, curr);
			for (int i = 0; i < alphaSize; i++) {
				for (; curr < len[t][i]; curr++)
					writeBits(2, 2);
				for (; curr > len[t][i]; curr--)
					writeBits(2, 3);
				writeBits(1, 0);
			}
			codes[t] = canonicalCodes(len[t], alphaSize);
		}

		for (int i = 0; i < nMtf; i++) {
			int t = selectors[i / GROUP_SIZE];
			writeBits(len[t][mtfv[i]], codes[t][mtfv[i]]);
		}
	}

	/**
	 * Starts with tables that each favour one range of symbols, then lets each group of symbols
	 * pick its cheapest table and rebuilds the tables from the counts of the groups that picked
	 * them, a few times over.
	 */
	private static int[][] chooseTables(int[] mtfv, int nMtf, int[] freq, int alphaSize, int nGroups) {
		int[][] len = new int[nGroups][alphaSize];
		int remaining = nMtf;
		int lo = 0;
		for (int t = nGroups; t > 0; t--) {
			int target = remaining / t;
			int hi = lo - 1;
			int sum = 0;
			while (sum < target && hi < alphaSize - 1)
				sum += freq[++hi];
			for (int v = 0; v < alphaSize; v++)
				len[nGroups - t][v] = (v >= lo && v <= hi) ? 0 : 15;
			lo = hi + 1;
			remaining -= sum;
		}
		for (int iter = 0; iter < 4; iter++) {
			int[][] tableFreq = new int[nGroups][alphaSize];
			for (int start = 0; start < nMtf; start += GROUP_SIZE) {
				int end = Math.min(nMtf, start + GROUP_SIZE);
				int t = cheapestTable(len, mtfv, start, end);
				for (int i = start; i < end; i++)
					tableFreq[t][mtfv[i]]++;
			}
			for (int t = 0; t < nGroups; t++)
				len[t] = codeLengths(tableFreq[t], alphaSize);
		}
		return len;
	}

	private static int cheapestTable(int[][] len, int[] mtfv, int start, int end) {
		int best = 0;
		long bestCost = Long.MAX_VALUE;
		for (int t = 0; t < len.length; t++) {
			long cost = 0;
			for (int i = start; i < end; i++)
				cost += len[t][mtfv[i]];
			if (cost < bestCost) {
				bestCost = cost;
				best = t;
			}
		}
		return best;
	}

	/**
	 * Huffman code lengths for all symbols, none longer than MAX_CODE_LENGTH; symbols that do not
	 * occur still get a code.
	 */
	private static int[] codeLengths(int[] freq, int alphaSize) {
		long[] weight = new long[alphaSize];
		for (int i = 0; i < alphaSize; i++)
			weight[i] = Math.max(freq[i], 0) + 1;
		while (true) {
			int nodes = alphaSize;
			long[] w = new long[2 * alphaSize];
			int[] parent = new int[2 * alphaSize];
			System.arraycopy(weight, 0, w, 0, alphaSize);
			java.util.PriorityQueue<Integer> heap = new java.util.PriorityQueue<Integer>(alphaSize,
					(a, b) -> w[a] != w[b] ? Long.compare(w[a], w[b]) : Integer.compare(a, b));
			for (int i = 0; i < alphaSize; i++)
				heap.add(i);
			while (heap.size() > 1) {
				int a = heap.poll(), b = heap.poll();
				w[nodes] = w[a] + w[b];
				parent[a] = parent[b] = nodes;
				heap.add(nodes++);
			}
			int root = nodes - 1;
			int[] len = new int[alphaSize];
			boolean tooLong = false;
			for (int i = 0; i < alphaSize; i++) {
				int depth = 0;
				for (int k = i; k != root; k = parent[k])
					depth++;
				len[i] = depth;
				tooLong |= depth > MAX_CODE_LENGTH;
			}
			if (!tooLong)
				return len;
			for (int i = 0; i < alphaSize; i++)
				weight[i] = 1 + weight[i] / 2;
		}
	}

	private static int[] canonicalCodes(int[] len, int alphaSize) {
		int[] codes = new int[alphaSize];
		int code = 0;
		for (int l = 1; l <= 20; l++) {
			for (int i = 0; i < alphaSize; i++)
				if (len[i] == l)
					codes[i] = code++;
			code <<= 1;
		}
		return codes;
	}

	private void writeBits(int n, int value) throws IOException {
		bitBuffer = (bitBuffer << n) | (value & ((1L << n) - 1));
		bitCount += n;
		while (bitCount >= 8) {
			bitCount -= 8;
			if (outCount == outBuffer.length)
				drain();
			outBuffer[outCount++] = (byte) (bitBuffer >>> bitCount);
		}
	}

	private void drain() throws IOException {
		if (outCount == 0)
			return;
		if (out != null)
			out.write(outBuffer, 0, outCount);
		else if (listener != null)
			listener.write2(outBuffer, 0, outCount);
		outCount = 0;
	}
}
