/*
 * Exposes a BitReader as a byte InputStream: each read() returns the next eight bits, first
 * calling closeQuietly on the callback stream whenever the reader reports needsRefill.
 */
package ObroVo;

import java.io.IOException;
import java.io.InputStream;

class BitStreamAdapter extends InputStream
{
    private BitReader bitSource = null;
    private CallbackInputStream refiller = null;

    public BitStreamAdapter(BitReader rdr, CallbackInputStream source)
    {
        bitSource = rdr;
        refiller = source;
    }

    public int read() throws IOException
    {
        if (bitSource.needsRefill())
            refiller.closeQuietly();

        return bitSource.readBits(8);
    }
}
