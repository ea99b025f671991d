package ObroVo;

/**
 * this class is used to sort pieces of an out-of-order
 * data stream.
 */
class OutOfOrderByteBuffer
{
    private long offset = 0;
    private OffsetList segments = new OffsetList();
    private byte[] data = null;

    public long getOffset()
    {
        return(offset);
    }

    public byte[] getData()
    {
        return(data);
    }

    /**
     * insert the specified byte buffer into the list. if the value
     * returned is zero, then there is an ordered buffer available
     * for retrieval by getData(). the value returned is a flag:
     * 1 : the specified data is not in order (inserted but not returned)
     * 0 : the specified data is in order (inserted and returned)
     *-1 : the specified data has already been processed
     */
    public int insert(long offset, byte[] src)
    {
        long segmentOffset = offset;
        long segmentLength;

        segmentLength = src.length;

        data = null;

        if ((segmentOffset + segmentLength) <= this.offset)
        {
            // segment already processed
            return(-1);
        }

        if (segmentOffset < this.offset)
        {
            // blend in the last part of the segment
            int skip;

            skip = (int)(this.offset - segmentOffset);
            segmentLength -= skip;
            src = StringUtil.copy(src, skip, (int)segmentLength);
            segmentOffset = this.offset;
        }

        if (segmentOffset == this.offset)
        {
            // segment is in order
            NodeList.Node node;

            // find the first segment after the start of the new segment
            if (!segments.isEmpty() && ((Segment)segments.getFirst().value).offset <= (segmentOffset + segmentLength))
            {
                // there is overlap between this segment and a previous segment
                Segment segment;
                long segmentEnd = segmentOffset + segmentLength;
                BufferedOutput output = new BufferedOutput();

                // add this new segment
                output.write(src);

                // merge the lower values from the new segment, and ignore duplicates
                node = segments.getFirst();

                while (node != null)
                {
                    segment = (Segment)node.value;

                    if (segmentEnd < segment.offset)
                    {
                        // new segment has lower values than the next segment in the list
                        break;
                    }

                    if ((segmentEnd >= segment.offset) &&
                        (segmentEnd < segment.endOffset()))
                    {
                        // new segment possesses some of the lower values
                        int newSkip = (int)(segmentEnd - segment.offset);
                        output.writeRange(segment.bytes, newSkip, segment.bytes.length);
                        segmentEnd = segment.endOffset();
                    }

                    node = node.next;
                }

                if (node != null)
                {
                    // remove all nodes before the current node
                    segments.removeBefore(node);
                }
                else
                {
                    // remove all nodes
                    segments.clear();
                }

                this.offset = segmentEnd;
                data = output.toByteArray();
                return(0);
            }
            else
            {
                // there is no overlap
                this.offset += segmentLength;
                data = src;
                return(0);
            }
        }
        else
        {
            // create a segment for this data block
            Segment segment;

            segment = new Segment(segmentOffset, src);

            // add this segment to the list
            segments.insert(segmentOffset, segment);

            // data is not in order, but has been added
            return(1);
        }
    }

    public void reset()
    {
        offset = 0;
        segments.clear();
        data = null;
    }

    /**
     * this class contains a data block and its offset within the data
     * stream
     */
    class Segment
    {
        public long offset = 0;
        public byte[] bytes = null;

        /** construct an instance */
        public Segment(long offset, byte[] bytes)
        {
            this.offset = offset;
            this.bytes = bytes;
        }

        /** returns the offset that directly follows this segment */
        public long endOffset()
        {
            return(offset + (bytes == null ? 0 : bytes.length));
        }
    }
}
