package ObroVo;

import java.io.IOException;
import java.io.InputStream;

// Base for byte transforms: input is fed to processBytes and the result is
// taken from flushOutput.
abstract class AbstractByteTransform implements CryptoTransform {
    protected int outputOffset = 0;
    protected byte[] outputBuffer = new byte[0];
    protected int pendingCount = 0;

    @Override
    public boolean isFinished() {
        return true;
    }

    @Override
    public int getMinInputSize() {
        return 0;
    }

    @Override
    public int getMinOutputSize() {
        return 0;
    }

    public int getOutputLength() {
        return this.outputOffset;
    }

    public byte[] getOutputBuffer() {
        return this.outputBuffer;
    }

    // Feeds the input to processBytes and copies it unchanged to output, if one is given.
    @Override
    public int compress(byte[] input, int inputOffset, int byteLength, byte[] output, int outputOffset) throws CryptoException {
        this.processBytes(input, inputOffset, byteLength);

        if (output != null)
            System.arraycopy(input, inputOffset, output, outputOffset, byteLength);

        return byteLength;
    }

    // Feeds the last input, stores the result of flushOutput and returns a copy of the input.
    @Override
    public byte[] decompress(byte[] input, int inputOffset, int byteLength) throws CryptoException {
        this.processBytes(input, inputOffset, byteLength);

        this.outputBuffer = this.flushOutput();

        byte[] ret = new byte[byteLength];

        System.arraycopy(input, inputOffset, ret, 0, byteLength);

        return ret;
    }

    public abstract void reset() throws CryptoException;

    public byte[] transformAll(byte[] input) throws CryptoException {
        return this.transformRange(input, 0, input.length);
    }

    // Resets, processes the range and returns a copy of the result.
    public byte[] transformRange(byte[] input, int offset, int length) throws CryptoException {
        this.reset();

        this.processBytes(input, offset, length);

        this.outputBuffer = this.flushOutput();

        return this.outputBuffer.clone();
    }

    // Resets, processes the stream in 32 KB chunks and returns a copy of the result.
    public byte[] transformStream(InputStream stream) throws CryptoException, IOException {
        this.reset();

        byte[] buffer = new byte[32768];

        int count = 0;

        while ((count = stream.read(buffer, 0, buffer.length)) > 0){
            this.processBytes(buffer, 0, count);
        }

        this.outputBuffer = this.flushOutput();

        return this.outputBuffer.clone();
    }

    protected abstract void processBytes(byte[] input, int inputOffset, int byteLength) throws CryptoException;

    // Produces the result from the bytes processed so far.
    protected abstract byte[] flushOutput() throws CryptoException;
}
