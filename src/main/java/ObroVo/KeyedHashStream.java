/*
 * Produces a repeatable byte stream from a key and a seed by chained keyed hashing. Before each
 * block the running state is rehashed, and the block is the hash of that state followed by the
 * seed. A counter records every byte handed out, so generateBytes can skip forward to a given
 * position before returning output.
 */
package ObroVo;

class KeyedHashStream
{
    private byte[] state = null;
    private byte[] buffer = null;
    private byte[] block = null;

    private int blockPos = 0;
    private int counter = 0;

    private byte[] key = null;
    private byte[] seed = null;

    public KeyedHashStream(byte[] hkey, byte[] fkey, byte[] seed1)
    {
        key = hkey;
        // The seed is the fkey bytes followed by the seed1 bytes, e.g. 4 and 8 bytes give a
        // 12-byte seed.
        seed = new byte[fkey.length + seed1.length];
        System.arraycopy(fkey, 0, seed, 0, fkey.length);
        System.arraycopy(seed1, 0, seed, fkey.length, seed1.length);
        state = seed;
        // An empty block makes the first nextByte call compute a block.
        block = new byte[0];
        blockPos = 0;
        counter = 0;
        // Sized to hold a 20-byte state followed by the seed.
        buffer = new byte[20 + seed.length];
    }

    private byte nextByte() throws ConnectorException2
    {
        if (blockPos >= block.length)
        {
            // hash the prior block to advance the state
            // A(x) = HMAC(key, A(x - 1))
            // A(0) = seed
            try
            {
                state = HmacUtils.hmac(state, key);
                System.arraycopy(state, 0, buffer, 0, state.length);
                System.arraycopy(seed, 0, buffer, state.length, seed.length);

                // hash the state to generate a new block
                block = HmacUtils.hmac(buffer, key);
                blockPos = 0;
            }
            catch (Exception outer)
            {
                // Any failure while hashing is rethrown as a ConnectorException2 that does not
                // carry the cause.
                throw CoreExceptions.newError("CRM2011ServiceHandlerException", "The keyed hash could not be computed.");
            }
        }

        // return the next byte and advance
        counter++;
        // The counter includes skipped bytes and is never reset.
        return block[blockPos++];
    }

    public byte[] generateBytes(int maxBytes, int firstCounter) throws ConnectorException2
    {
        // Discards bytes until the overall position reaches firstCounter; if it is already past,
        // nothing is skipped or rewound. Example: on a fresh stream generateBytes(128, 16) drops
        // 16 bytes and returns the next 16.
        while (counter < firstCounter)
            nextByte();

        // maxBytes is given in bits: 160 gives 20 bytes, and 100 gives 12, dropping the remainder.
        maxBytes = maxBytes / 8;
        byte[] arr = new byte[maxBytes];
        for (int i = 0; i < arr.length; i++)
        {
            arr[i] = nextByte();
        }
        return arr;
    }
}
