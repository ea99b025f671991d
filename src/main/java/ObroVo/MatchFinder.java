/*
 * Finds earlier occurrences of the bytes at the current buffer position, using hash heads from
 * HashChain plus a cyclic array that links each position to the previous one with the same hash.
 * getMatches inserts the current position and returns candidate lengths and distances in
 * increasing length order. skip inserts positions without searching. Positions are counted by
 * cyclicPos, and any candidate a full window or more behind is dropped.
 */
package ObroVo;

final class MatchFinder extends MatchFinderBase {

    private final HashChain hasher;
    private final int[] nextPosition;
    private final MatchBuffer matches;
    private final int maxChainLength;
    private final int cyclicPositionSize;
    private int currentPos = (-1);
    private int cyclicPos;

    MatchFinder(int dictionarySize, int extraSizeBefore, int extraSizeAfter, int niceLength, int matchLengthLimit, int depthLimit) {

        super(dictionarySize, extraSizeBefore, extraSizeAfter, niceLength, matchLengthLimit);
        hasher = new HashChain(dictionarySize);
        cyclicPositionSize = dictionarySize + 1;
        nextPosition = (new int[cyclicPositionSize]);

        // Starting at cyclicPositionSize means positions still stored as zero, as in the fresh
        // nextPosition array, are already at least a window behind and fail the distance checks.
        cyclicPos = cyclicPositionSize;
        matches = new MatchBuffer(niceLength - 1);
        // Chain walk depth is depthLimit if positive, otherwise 4 + niceLength / 4, for example 20
        // when niceLength is 64.
        maxChainLength = ((depthLimit > 0) ? depthLimit : (4 + niceLength / 4));

    }

    private int insertHash() {

        int available = this.computeHash(4, 4);
        if (available != 0) {
            // rebase all stored positions before the counter overflows
            if (++cyclicPos == Integer.MAX_VALUE) {
                int offset = Integer.MAX_VALUE - cyclicPositionSize;
                hasher.shift(offset);
                normalizeTable(nextPosition, offset);
                cyclicPos -= offset;
            }
            // currentPos is the slot in nextPosition for the position just inserted, wrapping from
            // cyclicPositionSize - 1 back to 0.
            if (++currentPos == cyclicPositionSize) {
                currentPos = 0;
            }
        }
        return available;

    }

    @Override
    public MatchBuffer getMatches() {
        matches.count = 0;
        int matchLimit = this.keepAfter;
        int len = this.niceLength;
        int maxLen = insertHash();
        // Near the end of input fewer bytes than matchLimit remain, so both the limit and the nice
        // length are cut to what is available; with nothing left, no matches are returned.
        if (maxLen < matchLimit) {
            if (maxLen == 0) {
                return matches;
            }
            matchLimit = maxLen;
            if (len > maxLen) {
                len = maxLen;
            }
        }
        hasher.update(buffer, this.bufPos);
        int delta2 = this.cyclicPos - hasher.getDelta();
        int altDelta = this.cyclicPos - hasher.getAltDelta();
        int lastPos = hasher.getHead();
        hasher.setPosition(cyclicPos);
        nextPosition[currentPos] = lastPos;
        int bestLen = 0;
        int delta = delta2;
        // delta2 and altDelta are distances to two earlier positions reported by the hasher. A
        // matching first byte is recorded as length 2 or 3 and extended afterwards, with distances
        // stored as offset minus one.
        if (delta2 < cyclicPositionSize) {
            if (buffer[this.bufPos - delta2] == buffer[this.bufPos]) {
                bestLen = 2;
                matches.lengths[0] = 2;
                matches.distances[0] = delta2 - 1;
                matches.count = 1;
            }
        }
        if (delta != altDelta) {
            if (altDelta < cyclicPositionSize) {
                if (buffer[this.bufPos - altDelta] == buffer[this.bufPos]) {
                    bestLen = 3;
                    matches.distances[matches.count++] = altDelta - 1;
                    delta = altDelta;
                }
            }
        }
        if (matches.count > 0) {
            while (bestLen < matchLimit && buffer[this.bufPos + bestLen - delta] == buffer[this.bufPos + bestLen]) {
                ++bestLen;
            }
            matches.lengths[matches.count - 1] = bestLen;
            if (bestLen >= len) {
                return matches;
            }
        }
        // Chain candidates must exceed bestLen, so a chain match needs at least 4 bytes to be
        // added.
        if (bestLen < 3) {
            bestLen = 3;
        }
        int depth = maxChainLength;
        do {
            int offset = cyclicPos - lastPos;
            if (offset>= cyclicPositionSize) {
                return matches;
            }
            if (depth-- == 0) {
                return matches;
            }
            // Maps the offset back to a cyclic slot: with cyclicPositionSize 8, currentPos 2 and
            // offset 5, the slot is 2 - 5 + 8 = 5.
            lastPos = nextPosition[currentPos - offset + ((offset > currentPos) ? cyclicPositionSize : 0)];
            // Comparing the byte at bestLen first rejects most candidates that could not become
            // longer, before the full comparison runs.
            if (buffer[this.bufPos + bestLen - offset] == buffer[this.bufPos + bestLen])
            {
                if (buffer[this.bufPos - offset] == buffer[this.bufPos])
                {
                    int matchLen = 0;
                    while (++matchLen < matchLimit && buffer[this.bufPos + matchLen - offset] == buffer[this.bufPos + matchLen]) {
                    }
                    if (matchLen > bestLen) {
                        bestLen = matchLen;
                        matches.lengths[matches.count] = matchLen;
                        matches.distances[matches.count] = offset - 1;
                        ++matches.count;
                        if (matchLen < len) {
                            continue;
                        }
                        return matches;
                    }
                }
            }
        } while (true);
    }

    @Override
    public void skip(int count) {
        assert count >= 0;
        while (count-- > 0) {
            int available = insertHash();
            if (available == 0) {
                continue;
            }
            hasher.update(buffer, this.bufPos);
            nextPosition[currentPos] = hasher.getHead();
            hasher.setPosition(cyclicPos);
        }
    }

}
