/*
 * Checksum algorithm whose update stores the given long into the byte range and whose compute
 * reads a long back from the same range, both through ByteOrderUtil. The offset and length given
 * to the two calls must match for the stored value to round-trip.
 */
package ObroVo;

class UnsafeLongAccessor extends ChecksumAlgorithm
    {
        @Override
        public void updateChecksum(long value,
            byte[] bytes, int offset, int length)
        {
            ByteOrderUtil.putLong(
                value, bytes, offset, length);
        }


        @Override
        public long computeChecksum(
            byte[] bytes, int offset, int length)
        {
            return ByteOrderUtil.getLong(
                bytes, offset, length);
        }
    }
