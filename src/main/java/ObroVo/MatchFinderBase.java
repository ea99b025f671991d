/*
 * Keeps a sliding byte window over an input stream for match finding. create sizes the buffer,
 * setInput and reset start filling it, movePos advances pos and refills, and getMatchLen compares
 * bytes at pos with earlier ones. The byte at pos lives at buffer[start + pos]; start goes
 * negative as moveBlock slides data down, and the sum stays the buffer index.
 */
package ObroVo;

import java.io.IOException;
import java.io.InputStream;

public class MatchFinderBase {

    public byte[] buffer;
    InputStream input;
    int readLimit;
    boolean eof;
    int matchLimit;
    public int start;
    public int size;
    public int pos;
    int keepBefore;
    int keepAfter;
    public int end;
    // Used by the finders that advance with computeHash: the longest match worth searching
    // further for, and the buffer index of the current position.
    int niceLength;
    int bufPos;
    boolean started;

    public MatchFinderBase(){
    }

    public MatchFinderBase(int dictionarySize, int extraSizeBefore, int extraSizeAfter, int niceLength, int matchLengthLimit){
        int before = dictionarySize + extraSizeBefore;
        create(before, matchLengthLimit, extraSizeAfter + (before + matchLengthLimit) / 2 + 256);
        this.niceLength = niceLength;
    }

    public void moveBlock(){

        // Keeps keepBefore bytes of history plus one more. With start 0, pos 100 and keepBefore
        // 10, offset becomes 89, start becomes -89, and pos then maps to index 11.
        int offset = (start + pos - keepBefore);

        if (offset > 0){
            offset -= 1;
        }
        int numBytes = (start + end) - offset;

        for (int i = 0; i < numBytes; i++){
            buffer[i] = buffer[offset + i];
        }

        start -= offset;
    }

    public void readBlock() throws IOException{
        if (eof) return;

        while (true)
        {
            int bytesToRead = 0 - start + size - end;
            if (bytesToRead == 0){
                return;
            }

            int numProcessedBytes = input.read(buffer, start + end, bytesToRead);

            if (numProcessedBytes == -1)
            {
                readLimit = end;
                // At end of input, readLimit is capped so that start + readLimit stays within
                // matchLimit.
                if (start + readLimit > matchLimit){
                    readLimit = matchLimit - start;
                }
                eof = true;
                return;
            }
            end += numProcessedBytes;

            if (end >= pos + keepAfter){
                // readLimit trails end by keepAfter, so a full match length can be read past any
                // position up to it.
                readLimit = end - keepAfter;
            }
        }

    }

    void freeBuffer(){
        buffer = null;
    }

    public void create(int keepAddBufferBefore, int matchMaxLen, int keepAddBufferAfter){

        keepBefore = keepAddBufferBefore;
        keepAfter = matchMaxLen;
        int bufferSize = keepBefore + keepAfter + keepAddBufferAfter;
        if (buffer == null || size != bufferSize)
        {
            freeBuffer();
            size = bufferSize;
            buffer = new byte[size];
        }
        matchLimit = (size - keepAfter);
    }

    public void setInput(InputStream inStream){
        input = inStream;
    }

    public void releaseInput(){
        input = null;
    }

    public void reset() throws IOException {
        start = 0;
        pos = 0;
        end = 0;
        eof = false;
        started = false;
        readBlock();
    }

    public void movePos() throws IOException {
        pos += 1;
        if(pos > readLimit){
            if(start + pos > matchLimit){
                moveBlock();
            }

            this.readBlock();
        }

    }

    public byte getByte(int diff){
        return buffer[(start + pos + diff)];
    }

    public int getMatchLen(int index, int distance, int limit){
        if (eof && pos + index + limit > end)
        {
            limit = end - (pos + index);
        }
        // A distance of 0 compares each byte with the one just before it.
        int i = distance + 1;

        index = (start + pos + index);
        int k;
        for (k = 0; (k < limit) && (buffer[(index + k)] == buffer[(index + k - i)]); k++) {}
        return k;
    }

    public int available(){
        return end - pos;
    }

    public void reduceOffsets(int index){
        // All four move by the same amount, so start + pos and start + end still index the same
        // bytes.
        start += index;
        readLimit -= index;
        pos -= index;
        end -= index;
    }


    /**
     * Moves to the next position (the first call after reset stays at position 0), sets bufPos
     * to its buffer index and returns the bytes available from it, or 0 when fewer than needed
     * remain: requiredForFlushing while more input may come, requiredForFinishing at its end.
     */
    public int computeHash(int requiredForFlushing, int requiredForFinishing){
        try {
            if (started) {
                movePos();
            }
            started = true;
        } catch (IOException ex) {
            throw new AsnException(ex);
        }
        bufPos = start + pos;
        int available = end - pos;
        if (available < (eof ? requiredForFinishing : requiredForFlushing)) {
            return 0;
        }
        return available;
    }

    /**
     * Lowers every stored position by offset, clamping those that fall out of range to 0.
     */
    public static void normalizeTable(int[] table, int offset){
        for (int i = 0; i < table.length; i++) {
            table[i] = (table[i] <= offset) ? 0 : table[i] - offset;
        }
    }

    /**
     * Moves to the next position and finds matches for its bytes by comparing with each earlier
     * position in the kept history, nearest first; lengths increase through the result and
     * distances are stored minus one. Subclasses replace this search with an index.
     */
    public MatchBuffer getMatches(){
        int available = computeHash(2, 2);
        MatchBuffer matches = new MatchBuffer(Math.max(keepAfter, 1));
        int limit = Math.min(available, keepAfter);
        int history = Math.min(bufPos, keepBefore);
        int best = 1;
        for (int distance = 1; distance <= history && best < limit; distance++) {
            int len = 0;
            while (len < limit && buffer[bufPos + len - distance] == buffer[bufPos + len]) {
                len++;
            }
            if (len > best) {
                best = len;
                matches.lengths[matches.count] = len;
                matches.distances[matches.count] = distance - 1;
                matches.count++;
            }
        }
        return matches;
    }

    /**
     * Moves count positions ahead without searching.
     */
    public void skip(int count) throws IOException {
        while (count-- > 0) {
            computeHash(2, 2);
        }
    }

}
