/*
 * Decompresses a PPMd stream as a state machine advanced by repeated decodeBlock calls. State 0
 * reads a 16-bit header, builds and allocates the model, then falls through to state 1. State 1
 * decodes until the model reports completion, and finish switches to a final flush that ends in
 * the stopped state 7.
 */
package ObroVo;

class PpmdDecoder extends DecoderBase
{
    private long memorySize = 0;
    private PpmdModel model;

    public PpmdDecoder(long memSize)
    {
        memorySize = memSize;
    }

    @Override
    protected boolean decodeBlock()
    {
        try
        {
            int header;
            int order, memorySize;
            
            switch (state)
            {
                case 0:
                    // the model's order is in the low four bits
                    header = input.readBits(16);
                    // Code 130 is caught below, which returns false and leaves state at 0, so the
                    // next call reads the header again.
                    if (header == -1)
                    {
                        throw new AsnException(130, "Out of input.");
                    }
                    // Example: header 0x0125 gives order 5+1 = 6, memory size 0x12+1 = 19 and 0
                    // for the bits from 12 up.
                    order = (header & 0x0F) + 1;

                    // the memory size is in the next eight bits
                    memorySize = ((header >> 4) & 0xFF) + 1;

                    if (order < 2 || order > 16)
                    {
                        throw new AsnException(101, "Bad model order.");
                    }
                    else if (memorySize < 1 || memorySize > 256)
                    {
                        throw new AsnException(101, "Bad allocation size.");
                    }

                    // create the model
                    model = new PpmdModel(order, memorySize, header >>> 12);
                    
                    // allocate the model's memory
                    if (!model.allocate(this.memorySize - 2))
                    {
                        // Allocation uses the constructor's size minus 2; the header's memory size
                        // goes only to the model constructor.
                        throw new AsnException(153, "Memory allocation for PPMd failed!");
                    }

                    // done with header
                    state = 1;
                    
                    // fall through to next case

                case 1:
                    // Result 1 ends decoding and returns true; 0, 2 and any other value return
                    // false and keep state 1, so the next call continues.
                    switch (model.decode(input, output))
                    {
                        case 1:
                            state = 7;
                            return true;

                        case 0:
                            return false;

                        default:
                            return false;

                        case 2:
                            return false;
                    }

                case 7:
                    return false;

                case 14:
                    model.release(0);
                    model.decode(input, output);
                    state = 7;    // stop the decompressor
                    return true;

                default:
                    // we should really never get here
                    throw new AsnException(199, "End of case statement!");
            }
        }
        catch (AsnException e)
        {
            // Only code 130 counts as running out of input. Other AsnExceptions propagate
            // unchanged, and any other exception is wrapped as code 101 with the original as its
            // cause.
            if (e.getCode() == 130)
            {
                // out of input
                return false;
            }
            else
            {
                throw e;
            }
        }
        catch (Exception e2)
        {
            AsnException ex = new AsnException(101, "Error decoding compressed data.");
            ex.initCause(e2);
            throw ex;
        }
    }

    @Override
    public void finish()
    {
        state = 14;
    }
}
