package ObroVo;

public abstract class BinaryCodec extends SlotHolder
{
    public abstract void setParams(CipherParams cipherparams)
        throws ProtocolException;

    public abstract byte[][] split(byte data[])
        throws ProtocolException;

    public abstract byte[] join(byte parts[][])
        throws ProtocolException;
}
