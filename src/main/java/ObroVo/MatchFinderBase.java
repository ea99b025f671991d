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

    public void skip(int index){
        // All four move by the same amount, so start + pos and start + end still index the same
        // bytes.
        start += index;
        readLimit -= index;
        pos -= index;
        end -= index;
    }


}
