package ObroVo;

import java.io.IOException;

/**
 * The PPMd variant I (revision 1) model with its range decoder, as ZIP stores it (method 98):
 * contexts of up to 16 preceding bytes whose symbol counts predict the next byte, escapes to
 * shorter contexts with secondary escape estimation, and the restart or cut-off of the model when
 * its memory is full. It follows the public-domain PPMd var.I code (Dmitry Shkarin, as revised
 * by Igor Pavlov) step by step: the contexts, their symbol lists and the text live in one byte
 * array managed in 12-byte units, since where memory runs out changes the model, and a stream only
 * decodes right when the model evolves exactly as the coder's did.
 *
 * decode reads coded bytes from the bit reader and writes the decoded bytes to the window; it
 * holds back a margin of input while more may come, so that no symbol runs out of input halfway,
 * and release lowers that margin.
 */
class PpmdModel
{
    private static final int MAX_ORDER = 16;
    private static final int MAX_FREQ = 124;
    private static final int UNIT_SIZE = 12;
    private static final int NUM_INDEXES = 38;
    private static final int EMPTY_NODE = 0xFFFFFFFF;
    private static final int INT_BITS = 7;
    private static final int PERIOD_BITS = 7;
    private static final int BIN_SCALE = 1 << (INT_BITS + PERIOD_BITS);
    private static final int FLAG_RESCALED = 1 << 2;
    private static final int FLAG_PREV_HIGH = 1 << 4;
    private static final long MASK32 = 0xFFFFFFFFL;
    private static final long TOP = 1L << 24;
    private static final long BOT = 1L << 15;
    private static final int DEFAULT_MARGIN = 128;
    private static final int OUTPUT_PER_CALL = 1 << 16;
    private static final int[] INIT_BIN_ESC = { 0x3CDD, 0x1F3F, 0x59BF, 0x48F3, 0x64A1, 0x5ABC, 0x6632, 0x6051 };
    private static final int[] EXP_ESCAPE = { 25, 14, 9, 7, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2 };

    private final int maxOrder;
    private final int memorySize;
    private final int restoreMethod;

    private byte[] mem = null;
    private int alignOffset;
    private int size;

    private int minContext, maxContext, foundState;
    private int orderFall, initEsc, prevSuccess, runLength, initRL;
    private int glueCount;
    private int loUnit, hiUnit, text, unitsStart;

    private final int[] indx2Units = new int[NUM_INDEXES];
    private final int[] units2Indx = new int[128];
    private final int[] freeList = new int[NUM_INDEXES];
    private final int[] stamps = new int[NUM_INDEXES];
    private final int[] ns2BSIndx = new int[256];
    private final int[] ns2Indx = new int[260];

    // the SEE contexts, See[24][32] and a dummy one at index 24 * 32
    private static final int DUMMY_SEE = 24 * 32;
    private final int[] seeSumm = new int[DUMMY_SEE + 1];
    private final int[] seeShift = new int[DUMMY_SEE + 1];
    private final int[] seeCount = new int[DUMMY_SEE + 1];
    private final int[][] binSumm = new int[25][64];

    private long range, code, low;
    private boolean started = false;
    private boolean ended = false;
    private int margin = DEFAULT_MARGIN;
    private int overrun = 0;
    private BitReader in = null;
    private final int[] charMask = new int[256];

    public PpmdModel(int order, int memoryMB, int restoreMethod)
    {
        if (restoreMethod > 1)
        {
            throw new AsnException(101, "Unsupported PPMd restore method.");
        }
        this.maxOrder = order;
        this.memorySize = memoryMB << 20;
        this.restoreMethod = restoreMethod;

        for (int i = 0, k = 0; i < NUM_INDEXES; i++)
        {
            int step = (i >= 12) ? 4 : (i >> 2) + 1;
            do
            {
                units2Indx[k++] = i;
            }
            while (--step != 0);
            indx2Units[i] = k;
        }

        ns2BSIndx[0] = 0;
        ns2BSIndx[1] = 2;
        for (int i = 2; i < 11; i++)
        {
            ns2BSIndx[i] = 4;
        }
        for (int i = 11; i < 256; i++)
        {
            ns2BSIndx[i] = 6;
        }

        int i = 0;
        for (; i < 5; i++)
        {
            ns2Indx[i] = i;
        }
        for (int m = i, k = 1; i < 260; i++)
        {
            ns2Indx[i] = m;
            if (--k == 0)
            {
                k = (++m) - 4;
            }
        }
    }

    /**
     * Allocates the model's memory, unless it is more than limit bytes; false when it cannot be
     * had.
     */
    public boolean allocate(long limit)
    {
        if (memorySize > limit)
        {
            return false;
        }
        try
        {
            alignOffset = (4 - memorySize) & 3;
            mem = new byte[alignOffset + memorySize];
            size = memorySize;
            return true;
        }
        catch (OutOfMemoryError ex)
        {
            return false;
        }
    }

    /**
     * Sets how many input bytes decode keeps back while more input may come; 0 when the input
     * is complete.
     */
    public void release(int keep)
    {
        margin = keep;
    }

    /**
     * Decodes symbols into the window: returns 1 at the end marker, 0 when it needs more input
     * and 2 when it paused after a full share of output.
     */
    public int decode(BitReader input, OutputWindow output) throws IOException
    {
        if (ended)
        {
            return 1;
        }
        in = input;
        if (!started)
        {
            if (input.available() < Math.max(4, margin))
            {
                return 0;
            }
            code = 0;
            range = MASK32;
            low = 0;
            for (int i = 0; i < 4; i++)
            {
                code = ((code << 8) | readByte()) & MASK32;
            }
            if (code == MASK32)
            {
                throw new AsnException(101, "Bad PPMd data.");
            }
            restartModel();
            started = true;
        }
        for (int produced = 0; margin == 0 || produced < OUTPUT_PER_CALL; produced++)
        {
            if (margin > 0 && input.available() < margin)
            {
                return 0;
            }
            int sym = decodeSymbol();
            if (sym == -1)
            {
                ended = true;
                return 1;
            }
            if (sym < 0 || overrun > 4)
            {
                throw new AsnException(101, "Bad PPMd data.");
            }
            output.writeByte((byte) sym);
        }
        return 2;
    }

    private int readByte()
    {
        int b = in.readBits(8);
        if (b < 0)
        {
            overrun++;
            return 0;
        }
        return b;
    }

    // ---------- access to the memory: contexts, states and free nodes ----------

    private int u8(int a)
    {
        return mem[a] & 0xFF;
    }

    private int u16(int a)
    {
        return (mem[a] & 0xFF) | (mem[a + 1] & 0xFF) << 8;
    }

    private int u32(int a)
    {
        return (mem[a] & 0xFF) | (mem[a + 1] & 0xFF) << 8 | (mem[a + 2] & 0xFF) << 16 | (mem[a + 3] & 0xFF) << 24;
    }

    private void set8(int a, int v)
    {
        mem[a] = (byte) v;
    }

    private void set16(int a, int v)
    {
        mem[a] = (byte) v;
        mem[a + 1] = (byte) (v >>> 8);
    }

    private void set32(int a, int v)
    {
        mem[a] = (byte) v;
        mem[a + 1] = (byte) (v >>> 8);
        mem[a + 2] = (byte) (v >>> 16);
        mem[a + 3] = (byte) (v >>> 24);
    }

    // context: NumStats, Flags, SummFreq (or the one state), Stats, Suffix
    private int numStats(int c)
    {
        return u8(c);
    }

    private int flags(int c)
    {
        return u8(c + 1);
    }

    private int summFreq(int c)
    {
        return u16(c + 2);
    }

    private int stats(int c)
    {
        return u32(c + 4);
    }

    private int suffix(int c)
    {
        return u32(c + 8);
    }

    private static int oneState(int c)
    {
        return c + 2;
    }

    // state: Symbol, Freq, Successor
    private int symbol(int s)
    {
        return u8(s);
    }

    private int freq(int s)
    {
        return u8(s + 1);
    }

    private int successor(int s)
    {
        return u32(s + 2);
    }

    private void setSuccessor(int s, int v)
    {
        set32(s + 2, v);
    }

    private void copyState(int dest, int src)
    {
        System.arraycopy(mem, src, mem, dest, 6);
    }

    private void swapStates(int a, int b)
    {
        for (int i = 0; i < 6; i++)
        {
            byte t = mem[a + i];
            mem[a + i] = mem[b + i];
            mem[b + i] = t;
        }
    }

    private int u2i(int nu)
    {
        return units2Indx[nu - 1];
    }

    private static int hiBitsFlag3(int sym)
    {
        return ((sym + 0xC0) >>> 5) & (1 << 3);
    }

    private static int hiBitsFlag4(int sym)
    {
        return ((sym + 0xC0) >>> 4) & (1 << 4);
    }

    // ---------- memory allocator ----------

    private void insertNode(int node, int indx)
    {
        set32(node, EMPTY_NODE);
        set32(node + 4, freeList[indx]);
        set32(node + 8, indx2Units[indx]);
        freeList[indx] = node;
        stamps[indx]++;
    }

    private int removeNode(int indx)
    {
        int node = freeList[indx];
        freeList[indx] = u32(node + 4);
        stamps[indx]--;
        return node;
    }

    private void splitBlock(int ptr, int oldIndx, int newIndx)
    {
        int nu = indx2Units[oldIndx] - indx2Units[newIndx];
        ptr += indx2Units[newIndx] * UNIT_SIZE;
        int i = u2i(nu);
        if (indx2Units[i] != nu)
        {
            int k = indx2Units[--i];
            insertNode(ptr + k * UNIT_SIZE, nu - k - 1);
        }
        insertNode(ptr, i);
    }

    private void glueFreeBlocks()
    {
        glueCount = 1 << 13;
        java.util.Arrays.fill(stamps, 0);
        if (loUnit != hiUnit)
        {
            set32(loUnit, 0);
        }

        // the chained list of all free nodes, each merged with the free nodes right after it;
        // prev is the address of the link to set, -1 for the head
        int head = 0;
        int prev = -1;
        for (int i = 0; i < NUM_INDEXES; i++)
        {
            int next = freeList[i];
            freeList[i] = 0;
            while (next != 0)
            {
                int node = next;
                int nu = u32(node + 8);
                if (prev < 0)
                {
                    head = next;
                }
                else
                {
                    set32(prev, next);
                }
                next = u32(node + 4);
                if (nu != 0)
                {
                    prev = node + 4;
                    int node2;
                    while (u32(node2 = node + nu * UNIT_SIZE) == EMPTY_NODE)
                    {
                        nu += u32(node2 + 8);
                        set32(node2 + 8, 0);
                        set32(node + 8, nu);
                    }
                }
            }
        }
        if (prev < 0)
        {
            head = 0;
        }
        else
        {
            set32(prev, 0);
        }

        while (head != 0)
        {
            int node = head;
            int nu = u32(node + 8);
            head = u32(node + 4);
            if (nu == 0)
            {
                continue;
            }
            for (; nu > 128; nu -= 128, node += 128 * UNIT_SIZE)
            {
                insertNode(node, NUM_INDEXES - 1);
            }
            int i = u2i(nu);
            if (indx2Units[i] != nu)
            {
                int k = indx2Units[--i];
                insertNode(node + k * UNIT_SIZE, nu - k - 1);
            }
            insertNode(node, i);
        }
    }

    private int allocUnitsRare(int indx)
    {
        if (glueCount == 0)
        {
            glueFreeBlocks();
            if (freeList[indx] != 0)
            {
                return removeNode(indx);
            }
        }
        int i = indx;
        do
        {
            if (++i == NUM_INDEXES)
            {
                int numBytes = indx2Units[indx] * UNIT_SIZE;
                int us = unitsStart;
                glueCount--;
                if (us - text > numBytes)
                {
                    unitsStart = us - numBytes;
                    return unitsStart;
                }
                return 0;
            }
        }
        while (freeList[i] == 0);
        int block = removeNode(i);
        splitBlock(block, i, indx);
        return block;
    }

    private int allocUnits(int indx)
    {
        if (freeList[indx] != 0)
        {
            return removeNode(indx);
        }
        int numBytes = indx2Units[indx] * UNIT_SIZE;
        int lo = loUnit;
        if (hiUnit - lo >= numBytes)
        {
            loUnit = lo + numBytes;
            return lo;
        }
        return allocUnitsRare(indx);
    }

    private int shrinkUnits(int oldPtr, int oldNU, int newNU)
    {
        int i0 = u2i(oldNU);
        int i1 = u2i(newNU);
        if (i0 == i1)
        {
            return oldPtr;
        }
        if (freeList[i1] != 0)
        {
            int ptr = removeNode(i1);
            System.arraycopy(mem, oldPtr, mem, ptr, newNU * UNIT_SIZE);
            insertNode(oldPtr, i0);
            return ptr;
        }
        splitBlock(oldPtr, i0, i1);
        return oldPtr;
    }

    private void freeUnits(int ptr, int nu)
    {
        insertNode(ptr, u2i(nu));
    }

    private void specialFreeUnit(int ptr)
    {
        if (ptr != unitsStart)
        {
            insertNode(ptr, 0);
        }
        else
        {
            unitsStart += UNIT_SIZE;
        }
    }

    private void expandTextArea()
    {
        int[] count = new int[NUM_INDEXES];
        if (loUnit != hiUnit)
        {
            set32(loUnit, 0);
        }
        int node = unitsStart;
        while (u32(node) == EMPTY_NODE)
        {
            int nu = u32(node + 8);
            set32(node, 0);
            count[u2i(nu)]++;
            node += nu * UNIT_SIZE;
        }
        unitsStart = node;

        for (int i = 0; i < NUM_INDEXES; i++)
        {
            int cnt = count[i];
            if (cnt == 0)
            {
                continue;
            }
            // prev is the address of the link to set, -1 for the list head
            int prev = -1;
            int n = freeList[i];
            stamps[i] -= cnt;
            for (;;)
            {
                int cur = n;
                n = u32(cur + 4);
                if (u32(cur) != 0)
                {
                    prev = cur + 4;
                    continue;
                }
                if (prev < 0)
                {
                    freeList[i] = n;
                }
                else
                {
                    set32(prev, n);
                }
                if (--cnt == 0)
                {
                    break;
                }
            }
        }
    }

    // ---------- the model ----------

    private void restartModel()
    {
        java.util.Arrays.fill(freeList, 0);
        java.util.Arrays.fill(stamps, 0);
        text = alignOffset;
        hiUnit = text + size;
        loUnit = unitsStart = hiUnit - size / 8 / UNIT_SIZE * 7 * UNIT_SIZE;
        glueCount = 0;

        orderFall = maxOrder;
        runLength = initRL = -((maxOrder < 12) ? maxOrder : 12) - 1;
        prevSuccess = 0;

        hiUnit -= UNIT_SIZE;
        int mc = hiUnit;
        int s = loUnit;
        loUnit += (256 / 2) * UNIT_SIZE;
        maxContext = minContext = mc;
        foundState = s;
        set8(mc + 1, 0);
        set8(mc, 256 - 1);
        set16(mc + 2, 256 + 1);
        set32(mc + 4, s);
        set32(mc + 8, 0);
        for (int i = 0; i < 256; i++, s += 6)
        {
            set8(s, i);
            set8(s + 1, 1);
            setSuccessor(s, 0);
        }

        for (int i = 0, m = 0; m < 25; m++)
        {
            while (ns2Indx[i] == m)
            {
                i++;
            }
            for (int k = 0; k < 8; k++)
            {
                int val = BIN_SCALE - INIT_BIN_ESC[k] / (i + 1);
                for (int r = 0; r < 64; r += 8)
                {
                    binSumm[m][k + r] = val;
                }
            }
        }

        for (int i = 0, m = 0; m < 24; m++)
        {
            while (ns2Indx[i + 3] == m + 3)
            {
                i++;
            }
            int summ = (2 * i + 5) << (PERIOD_BITS - 4);
            for (int k = 0; k < 32; k++)
            {
                seeSumm[m * 32 + k] = summ;
                seeShift[m * 32 + k] = PERIOD_BITS - 4;
                seeCount[m * 32 + k] = 7;
            }
        }
        seeSumm[DUMMY_SEE] = 0;
        seeShift[DUMMY_SEE] = PERIOD_BITS;
        seeCount[DUMMY_SEE] = 64;
    }

    /**
     * Shrinks the symbol list of a context after symbols were removed, scaling the counts down
     * when scale is 1.
     */
    private void refresh(int ctx, int oldNU, int scale)
    {
        int i = numStats(ctx);
        int s = shrinkUnits(stats(ctx), oldNU, (i + 2) >> 1);
        set32(ctx + 4, s);
        scale |= (summFreq(ctx) >= (1 << 15)) ? 1 : 0;

        int flags = symbol(s) + 0xC0;
        int f = freq(s);
        int escFreq = summFreq(ctx) - f;
        f = (f + scale) >> scale;
        int sumFreq = f;
        set8(s + 1, f);
        do
        {
            s += 6;
            f = freq(s);
            escFreq -= f;
            f = (f + scale) >> scale;
            sumFreq += f;
            set8(s + 1, f);
            flags |= symbol(s) + 0xC0;
        }
        while (--i != 0);

        set16(ctx + 2, sumFreq + ((escFreq + scale) >> scale));
        set8(ctx + 1, (flags(ctx) & (FLAG_PREV_HIGH + FLAG_RESCALED * scale)) + ((flags >>> 5) & (1 << 3)));
    }

    private int cutOff(int ctx, int order)
    {
        int ns = numStats(ctx);
        if (ns == 0)
        {
            int s = oneState(ctx);
            int succ = successor(s);
            if (succ >= unitsStart)
            {
                succ = (order < maxOrder) ? cutOff(succ, order + 1) : 0;
                setSuccessor(s, succ);
                if (succ != 0 || order <= 9)
                {
                    return ctx;
                }
            }
            specialFreeUnit(ctx);
            return 0;
        }

        int nu = (ns + 2) >> 1;
        int indx = u2i(nu);
        int stats = stats(ctx);
        int distance = stats - unitsStart;
        if (distance >= 0 && distance <= (1 << 14) && stats <= freeList[indx])
        {
            int ptr = removeNode(indx);
            set32(ctx + 4, ptr);
            System.arraycopy(mem, stats, mem, ptr, nu * UNIT_SIZE);
            if (stats != unitsStart)
            {
                insertNode(stats, indx);
            }
            else
            {
                unitsStart += indx2Units[indx] * UNIT_SIZE;
            }
            stats = ptr;
        }

        int s = stats + ns * 6;
        do
        {
            int succ = successor(s);
            if (succ < unitsStart)
            {
                int s2 = stats + (ns--) * 6;
                if (order != 0)
                {
                    if (s != s2)
                    {
                        copyState(s, s2);
                    }
                }
                else
                {
                    swapStates(s, s2);
                    setSuccessor(s2, 0);
                }
            }
            else
            {
                setSuccessor(s, (order < maxOrder) ? cutOff(succ, order + 1) : 0);
            }
            s -= 6;
        }
        while (s >= stats);

        if (ns != numStats(ctx) && order != 0)
        {
            if (ns < 0)
            {
                freeUnits(stats, nu);
                specialFreeUnit(ctx);
                return 0;
            }
            set8(ctx, ns);
            if (ns == 0)
            {
                int sym = symbol(stats);
                set8(ctx + 1, (flags(ctx) & FLAG_PREV_HIGH) + hiBitsFlag3(sym));
                set8(ctx + 2, sym);
                set8(ctx + 3, (freq(stats) + 11) >> 3);
                set32(ctx + 4, successor(stats));
                freeUnits(stats, nu);
            }
            else
            {
                refresh(ctx, nu, (summFreq(ctx) > 16 * ns) ? 1 : 0);
            }
        }
        return ctx;
    }

    private long usedMemory()
    {
        long v = 0;
        for (int i = 0; i < NUM_INDEXES; i++)
        {
            v += (long) stamps[i] * indx2Units[i];
        }
        return (long) size - (hiUnit - loUnit) - (unitsStart - text) - v * UNIT_SIZE;
    }

    private void restoreModel(int ctxError)
    {
        text = alignOffset;
        int c;
        for (c = maxContext; c != ctxError; c = suffix(c))
        {
            int ns = numStats(c) - 1;
            set8(c, ns);
            if (ns == 0)
            {
                int s = stats(c);
                set8(c + 1, (flags(c) & FLAG_PREV_HIGH) + hiBitsFlag3(symbol(s)));
                set8(c + 2, symbol(s));
                set8(c + 3, (freq(s) + 11) >> 3);
                set32(c + 4, successor(s));
                specialFreeUnit(s);
            }
            else
            {
                refresh(c, (ns + 3) >> 1, 0);
            }
        }
        for (; c != minContext; c = suffix(c))
        {
            if (numStats(c) == 0)
            {
                set8(c + 3, (u8(c + 3) + 1) >> 1);
            }
            else
            {
                set16(c + 2, summFreq(c) + 4);
                if (summFreq(c) > 128 + 4 * numStats(c))
                {
                    refresh(c, (numStats(c) + 2) >> 1, 1);
                }
            }
        }

        if (restoreMethod == 0 || usedMemory() < (size >>> 1))
        {
            restartModel();
        }
        else
        {
            while (suffix(maxContext) != 0)
            {
                maxContext = suffix(maxContext);
            }
            do
            {
                cutOff(maxContext, 0);
                expandTextArea();
            }
            while (usedMemory() > 3L * (size >>> 2));
            glueCount = 0;
            orderFall = maxOrder;
        }
        minContext = maxContext;
    }

    private int createSuccessors(boolean skip, int s1, int c)
    {
        int upBranch = successor(foundState);
        int numPs = 0;
        int[] ps = new int[MAX_ORDER + 1];
        if (!skip)
        {
            ps[numPs++] = foundState;
        }

        while (suffix(c) != 0)
        {
            int s;
            c = suffix(c);
            if (s1 != 0)
            {
                s = s1;
                s1 = 0;
            }
            else if (numStats(c) != 0)
            {
                int sym = symbol(foundState);
                for (s = stats(c); symbol(s) != sym; s += 6)
                {
                }
                if (freq(s) < MAX_FREQ - 9)
                {
                    set8(s + 1, freq(s) + 1);
                    set16(c + 2, summFreq(c) + 1);
                }
            }
            else
            {
                s = oneState(c);
                int bump = (numStats(suffix(c)) == 0 && freq(s) < 24) ? 1 : 0;
                set8(s + 1, freq(s) + bump);
            }
            int succ = successor(s);
            if (succ != upBranch)
            {
                c = succ;
                if (numPs == 0)
                {
                    return c;
                }
                break;
            }
            ps[numPs++] = s;
        }

        int newSym = u8(upBranch);
        upBranch++;
        int flags = hiBitsFlag4(symbol(foundState)) + hiBitsFlag3(newSym);
        int newFreq;
        if (numStats(c) == 0)
        {
            newFreq = u8(c + 3);
        }
        else
        {
            int s;
            for (s = stats(c); symbol(s) != newSym; s += 6)
            {
            }
            long cf = freq(s) - 1;
            long s0 = (summFreq(c) - numStats(c) - cf) & MASK32;
            newFreq = (int) (1 + ((2 * cf <= s0) ? ((5 * cf > s0) ? 1 : 0) : ((cf + 2 * s0 - 3) / s0)));
        }

        do
        {
            int c1;
            if (hiUnit != loUnit)
            {
                c1 = (hiUnit -= UNIT_SIZE);
            }
            else if (freeList[0] != 0)
            {
                c1 = removeNode(0);
            }
            else
            {
                c1 = allocUnitsRare(0);
                if (c1 == 0)
                {
                    return 0;
                }
            }
            set8(c1 + 1, flags);
            set8(c1, 0);
            set8(c1 + 2, newSym);
            set8(c1 + 3, newFreq);
            setSuccessor(oneState(c1), upBranch);
            set32(c1 + 8, c);
            setSuccessor(ps[--numPs], c1);
            c = c1;
        }
        while (numPs != 0);
        return c;
    }

    private int reduceOrder(int s1, int c)
    {
        int s = 0;
        int c1 = c;
        int upBranch = text;
        setSuccessor(foundState, upBranch);
        orderFall++;

        for (;;)
        {
            if (s1 != 0)
            {
                c = suffix(c);
                s = s1;
                s1 = 0;
            }
            else
            {
                if (suffix(c) == 0)
                {
                    return c;
                }
                c = suffix(c);
                if (numStats(c) != 0)
                {
                    int sym = symbol(foundState);
                    s = stats(c);
                    while (symbol(s) != sym)
                    {
                        s += 6;
                    }
                    if (freq(s) < MAX_FREQ - 9)
                    {
                        set8(s + 1, freq(s) + 2);
                        set16(c + 2, summFreq(c) + 2);
                    }
                }
                else
                {
                    s = oneState(c);
                    set8(s + 1, freq(s) + ((freq(s) < 32) ? 1 : 0));
                }
            }
            if (successor(s) != 0)
            {
                break;
            }
            setSuccessor(s, upBranch);
            orderFall++;
        }

        if (successor(s) <= upBranch)
        {
            int s2 = foundState;
            foundState = s;
            setSuccessor(s, createSuccessors(false, 0, c));
            foundState = s2;
        }

        int succ = successor(s);
        if (orderFall == 1 && c1 == maxContext)
        {
            setSuccessor(foundState, succ);
            text--;
        }
        return succ;
    }

    private void updateModel()
    {
        int minSuccessor = successor(foundState);
        int fFreq = freq(foundState);
        int fSymbol = symbol(foundState);
        int s = 0;
        int c;
        int maxSuccessor;

        if (fFreq < MAX_FREQ / 4 && suffix(minContext) != 0)
        {
            c = suffix(minContext);
            if (numStats(c) == 0)
            {
                s = oneState(c);
                if (freq(s) < 32)
                {
                    set8(s + 1, freq(s) + 1);
                }
            }
            else
            {
                s = stats(c);
                if (symbol(s) != fSymbol)
                {
                    do
                    {
                        s += 6;
                    }
                    while (symbol(s) != fSymbol);
                    if (freq(s) >= freq(s - 6))
                    {
                        swapStates(s, s - 6);
                        s -= 6;
                    }
                }
                if (freq(s) < MAX_FREQ - 9)
                {
                    set8(s + 1, freq(s) + 2);
                    set16(c + 2, summFreq(c) + 2);
                }
            }
        }

        c = maxContext;
        if (orderFall == 0 && minSuccessor != 0)
        {
            int cs = createSuccessors(true, s, minContext);
            if (cs == 0)
            {
                setSuccessor(foundState, 0);
                restoreModel(c);
                return;
            }
            setSuccessor(foundState, cs);
            minContext = maxContext = cs;
            return;
        }

        set8(text++, fSymbol);
        if (text >= unitsStart)
        {
            restoreModel(c);
            return;
        }
        maxSuccessor = text;

        if (minSuccessor == 0)
        {
            int cs = reduceOrder(s, minContext);
            if (cs == 0)
            {
                restoreModel(c);
                return;
            }
            minSuccessor = cs;
        }
        else if (minSuccessor < unitsStart)
        {
            int cs = createSuccessors(false, s, minContext);
            if (cs == 0)
            {
                restoreModel(c);
                return;
            }
            minSuccessor = cs;
        }

        if (--orderFall == 0)
        {
            maxSuccessor = minSuccessor;
            text -= (maxContext != minContext) ? 1 : 0;
        }

        int flag = hiBitsFlag3(fSymbol);
        int ns = numStats(minContext);
        long s0 = (summFreq(minContext) - ns - fFreq) & MASK32;

        for (; c != minContext; c = suffix(c))
        {
            int ns1 = numStats(c);
            long sum;
            if (ns1 != 0)
            {
                if ((ns1 & 1) != 0)
                {
                    int oldNU = (ns1 + 1) >> 1;
                    int i = u2i(oldNU);
                    if (i != u2i(oldNU + 1))
                    {
                        int ptr = allocUnits(i + 1);
                        if (ptr == 0)
                        {
                            restoreModel(c);
                            return;
                        }
                        int oldPtr = stats(c);
                        System.arraycopy(mem, oldPtr, mem, ptr, oldNU * UNIT_SIZE);
                        insertNode(oldPtr, i);
                        set32(c + 4, ptr);
                    }
                }
                sum = summFreq(c);
                sum += (3 * ns1 + 1 < ns) ? 1 : 0;
            }
            else
            {
                int st = allocUnits(0);
                if (st == 0)
                {
                    restoreModel(c);
                    return;
                }
                int f = u8(c + 3);
                set8(st, u8(c + 2));
                set32(st + 2, u32(c + 4));
                set32(c + 4, st);
                f = (f < MAX_FREQ / 4 - 1) ? f << 1 : MAX_FREQ - 4;
                set8(st + 1, f);
                sum = f + initEsc + ((ns > 2) ? 1 : 0);
            }

            int st = stats(c) + (ns1 + 1) * 6;
            long cf = 2 * (sum + 6) * fFreq;
            long sf = (s0 + sum) & MASK32;
            set8(st, fSymbol);
            set8(c, ns1 + 1);
            setSuccessor(st, maxSuccessor);
            set8(c + 1, flags(c) | flag);
            if (cf < 6 * sf)
            {
                cf = 1 + ((cf > sf) ? 1 : 0) + ((cf >= 4 * sf) ? 1 : 0);
                sum += 4;
            }
            else
            {
                cf = 4 + ((cf > 9 * sf) ? 1 : 0) + ((cf > 12 * sf) ? 1 : 0) + ((cf > 15 * sf) ? 1 : 0);
                sum += cf;
            }
            set16(c + 2, (int) sum);
            set8(st + 1, (int) cf);
        }
        maxContext = minContext = minSuccessor;
    }

    private void rescale()
    {
        int stats = stats(minContext);
        int s = foundState;
        if (s != stats)
        {
            byte[] tmp = new byte[6];
            System.arraycopy(mem, s, tmp, 0, 6);
            do
            {
                copyState(s, s - 6);
                s -= 6;
            }
            while (s != stats);
            System.arraycopy(tmp, 0, mem, s, 6);
        }

        int sumFreq = freq(s);
        int escFreq = summFreq(minContext) - sumFreq;
        int adder = (orderFall != 0) ? 1 : 0;
        sumFreq = (sumFreq + 4 + adder) >> 1;
        int i = numStats(minContext);
        set8(s + 1, sumFreq);
        do
        {
            s += 6;
            int f = freq(s);
            escFreq -= f;
            f = (f + adder) >> 1;
            sumFreq += f;
            set8(s + 1, f);
            if (f > freq(s - 6))
            {
                byte[] tmp = new byte[6];
                System.arraycopy(mem, s, tmp, 0, 6);
                int s1 = s;
                do
                {
                    copyState(s1, s1 - 6);
                    s1 -= 6;
                }
                while (s1 != stats && f > freq(s1 - 6));
                System.arraycopy(tmp, 0, mem, s1, 6);
            }
        }
        while (--i != 0);

        if (freq(s) == 0)
        {
            i = 0;
            do
            {
                i++;
                s -= 6;
            }
            while (freq(s) == 0);
            escFreq += i;
            int mc = minContext;
            int numStats = numStats(mc);
            int numStatsNew = numStats - i;
            set8(mc, numStatsNew);
            int n0 = (numStats + 2) >> 1;
            if (numStatsNew == 0)
            {
                int f = (2 * freq(stats) + escFreq - 1) / escFreq;
                if (f > MAX_FREQ / 3)
                {
                    f = MAX_FREQ / 3;
                }
                set8(mc + 1, (flags(mc) & FLAG_PREV_HIGH) + hiBitsFlag3(symbol(stats)));
                s = oneState(mc);
                copyState(s, stats);
                set8(s + 1, f);
                foundState = s;
                insertNode(stats, u2i(n0));
                return;
            }
            int n1 = (numStatsNew + 2) >> 1;
            if (n0 != n1)
            {
                set32(mc + 4, shrinkUnits(stats, n0, n1));
            }
        }

        int mc = minContext;
        set16(mc + 2, sumFreq + escFreq - (escFreq >> 1));
        set8(mc + 1, flags(mc) | FLAG_RESCALED);
        foundState = stats(mc);
    }

    private int makeEscFreq(int numMasked, long[] escFreq)
    {
        int mc = minContext;
        int numStats = numStats(mc);
        if (numStats != 0xFF)
        {
            int see = (ns2Indx[numStats + 2] - 3) * 32
                + ((summFreq(mc) > 11 * (numStats + 1)) ? 1 : 0)
                + 2 * ((2 * numStats < numStats(suffix(mc)) + numMasked) ? 1 : 0)
                + flags(mc);
            int summ = seeSumm[see];
            int r = summ >>> seeShift[see];
            seeSumm[see] = (summ - r) & 0xFFFF;
            escFreq[0] = r + ((r == 0) ? 1 : 0);
            return see;
        }
        escFreq[0] = 1;
        return DUMMY_SEE;
    }

    private void nextContext()
    {
        int c = successor(foundState);
        if (orderFall == 0 && c >= unitsStart)
        {
            maxContext = minContext = c;
        }
        else
        {
            updateModel();
        }
    }

    private void update1()
    {
        int s = foundState;
        int f = freq(s) + 4;
        set16(minContext + 2, summFreq(minContext) + 4);
        set8(s + 1, f);
        if (f > freq(s - 6))
        {
            swapStates(s, s - 6);
            foundState = s - 6;
            if (f > MAX_FREQ)
            {
                rescale();
            }
        }
        nextContext();
    }

    private void update1First()
    {
        int s = foundState;
        int mc = minContext;
        int f = freq(s);
        int summ = summFreq(mc);
        prevSuccess = (2 * f >= summ) ? 1 : 0;
        runLength += prevSuccess;
        set16(mc + 2, summ + 4);
        f += 4;
        set8(s + 1, f);
        if (f > MAX_FREQ)
        {
            rescale();
        }
        nextContext();
    }

    private void update2()
    {
        int s = foundState;
        int f = freq(s) + 4;
        runLength = initRL;
        set16(minContext + 2, summFreq(minContext) + 4);
        set8(s + 1, f);
        if (f > MAX_FREQ)
        {
            rescale();
        }
        updateModel();
    }

    // ---------- range decoder ----------

    private void normalize()
    {
        while (true)
        {
            if (((low ^ ((low + range) & MASK32)) & MASK32) >= TOP)
            {
                if (range >= BOT)
                {
                    return;
                }
                range = (-low) & (BOT - 1);
            }
            code = ((code << 8) | readByte()) & MASK32;
            range = (range << 8) & MASK32;
            low = (low << 8) & MASK32;
        }
    }

    private long threshold(long total)
    {
        range = range / total;
        return code / range;
    }

    private void rangeDecode(long start, long size)
    {
        start = (start * range) & MASK32;
        low = (low + start) & MASK32;
        code = (code - start) & MASK32;
        range = (range * size) & MASK32;
    }

    private int decodeSymbol()
    {
        int mc = minContext;
        if (numStats(mc) != 0)
        {
            int s = stats(mc);
            long summ = summFreq(mc);
            if (summ > range)
            {
                summ = range;
            }
            long count = threshold(summ);
            long hiCnt = count;
            count = (count - freq(s)) & MASK32;
            if ((int) count < 0)
            {
                rangeDecode(0, freq(s));
                normalize();
                foundState = s;
                int sym = symbol(s);
                update1First();
                return sym;
            }
            prevSuccess = 0;
            int i = numStats(mc);
            do
            {
                s += 6;
                count = (count - freq(s)) & MASK32;
                if ((int) count < 0)
                {
                    rangeDecode(((hiCnt - count) & MASK32) - freq(s), freq(s));
                    normalize();
                    foundState = s;
                    int sym = symbol(s);
                    update1();
                    return sym;
                }
            }
            while (--i != 0);
            if (hiCnt >= summ)
            {
                return -2;
            }
            hiCnt = (hiCnt - count) & MASK32;
            rangeDecode(hiCnt, summ - hiCnt);
            java.util.Arrays.fill(charMask, 0xFF);
            charMask[symbol(s)] = 0;
            int s2 = stats(mc);
            do
            {
                charMask[symbol(s2)] = 0;
                charMask[symbol(s2 + 6)] = 0;
                s2 += 12;
            }
            while (s2 < s);
        }
        else
        {
            int s = oneState(mc);
            int[] row = binSumm[ns2Indx[freq(s) - 1]];
            int col = prevSuccess + ((runLength >> 26) & 0x20) + ns2BSIndx[numStats(suffix(mc))] + flags(mc);
            long pr = row[col];
            long size0 = (range >>> 14) * pr;
            pr = pr - ((pr + (1 << (PERIOD_BITS - 2))) >> PERIOD_BITS);
            if (code < size0)
            {
                row[col] = (int) ((pr + (1 << INT_BITS)) & 0xFFFF);
                range = size0;
                normalize();
                int f = freq(s);
                int c = successor(s);
                int sym = symbol(s);
                foundState = s;
                prevSuccess = 1;
                runLength++;
                set8(s + 1, f + ((f < 196) ? 1 : 0));
                if (orderFall == 0 && c >= unitsStart)
                {
                    maxContext = minContext = c;
                }
                else
                {
                    updateModel();
                }
                return sym;
            }
            row[col] = (int) (pr & 0xFFFF);
            initEsc = EXP_ESCAPE[(int) (pr >>> 10)];
            low = (low + size0) & MASK32;
            code = (code - size0) & MASK32;
            range = ((range & ~((long) BIN_SCALE - 1)) - size0) & MASK32;
            java.util.Arrays.fill(charMask, 0xFF);
            charMask[symbol(s)] = 0;
            prevSuccess = 0;
        }

        long[] escFreq = new long[1];
        for (;;)
        {
            normalize();
            mc = minContext;
            int numMasked = numStats(mc);
            do
            {
                orderFall++;
                if (suffix(mc) == 0)
                {
                    return -1;
                }
                mc = suffix(mc);
            }
            while (numStats(mc) == numMasked);

            int s = stats(mc);
            int num = numStats(mc) + 1;
            int num2 = num / 2;
            num &= 1;
            long hiCnt = (num != 0) ? (freq(s) & charMask[symbol(s)]) : 0;
            s += num * 6;
            minContext = mc;
            do
            {
                hiCnt += freq(s) & charMask[symbol(s)];
                hiCnt += freq(s + 6) & charMask[symbol(s + 6)];
                s += 12;
            }
            while (--num2 != 0);

            int see = makeEscFreq(numMasked, escFreq);
            long freqSum = escFreq[0] + hiCnt;
            long freqSum2 = (freqSum > range) ? range : freqSum;
            long count = threshold(freqSum2);

            if (count < hiCnt)
            {
                s = stats(minContext);
                hiCnt = count;
                for (;;)
                {
                    count = (count - (freq(s) & charMask[symbol(s)])) & MASK32;
                    s += 6;
                    if ((int) count < 0)
                    {
                        break;
                    }
                }
                s -= 6;
                rangeDecode(((hiCnt - count) & MASK32) - freq(s), freq(s));
                normalize();
                if (seeShift[see] < PERIOD_BITS && --seeCount[see] == 0)
                {
                    seeSumm[see] = (seeSumm[see] << 1) & 0xFFFF;
                    seeCount[see] = (3 << seeShift[see]++) & 0xFF;
                }
                foundState = s;
                int sym = symbol(s);
                update2();
                return sym;
            }
            if (count >= freqSum2)
            {
                return -2;
            }
            rangeDecode(hiCnt, freqSum2 - hiCnt);
            seeSumm[see] = (int) ((seeSumm[see] + freqSum) & 0xFFFF);

            s = stats(minContext);
            int end = s + (numStats(minContext) + 1) * 6;
            do
            {
                charMask[symbol(s)] = 0;
                s += 6;
            }
            while (s != end);
        }
    }
}
