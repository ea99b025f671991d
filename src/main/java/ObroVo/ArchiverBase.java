package ObroVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Base of the archive extractors: the archive source (a file name or a stream), the state and
 * progress counters, the path helpers, the extraction of one entry to a file, and the events,
 * which go to a TrackedRequest: onFlags when an entry begins (setting the flag skips it), onCount
 * when it ends, onBinaryData for progress (with the extracted data when WriteToProgressEvent is
 * on) and onNamedRange for an error (setting the flag ignores it). State 0 is idle, 1 ready,
 * 2 and 3 busy. Mode 1 of the GZIP extractor uncompresses a .Z file with streamCopier.
 */
public abstract class ArchiverBase {
    protected static final byte[] initialBuffer = new byte[0];
    protected static final String pathSeparator = File.separator;

    protected final Object component;
    protected TrackedRequest trackedRequest = null;
    protected String archiveFile = "";
    protected InputStream archiveStream = null;
    protected boolean closeArchiveStream = false;
    // encoding of the names stored in the archive; empty for the default one
    protected String readerSetting = "";
    // the decompressed size when the caller knows it; empty to read it from the archive
    protected String sizeHint = "";
    protected int state = 0;
    protected boolean cancelled = false;
    protected long bytesProcessed = 0L;
    protected long bytesTotal = 0L;
    protected int bufferSize = 65536;
    protected final LzwDecoder streamCopier = new LzwDecoder();
    private boolean writeToProgressEvent = false;

    public ArchiverBase(Object component) {
        this.component = component;
    }

    /**
     * Closes the reader of the archive, if one is open.
     */
    protected abstract void releaseResources();

    public boolean isBusy() {
        return this.state >= 2;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isWriteToProgressEvent() {
        return this.writeToProgressEvent;
    }

    public void setWriteToProgressEvent(boolean value) {
        this.writeToProgressEvent = value;
    }

    public void setFileName(String fileName) throws AsnException {
        if (this.isBusy()) {
            this.throwError(125, "Component is busy.");
        }
        this.archiveFile = this.checkPath(fileName);
        this.archiveStream = null;
    }

    public void setInputStream(InputStream stream) {
        this.archiveStream = stream;
    }

    protected String getProperty(ConfigProperty property) throws AsnException {
        if (property.isNamed("BufferSize")) {
            if (property.isGet()) {
                return this.bufferSize + "";
            }
            int size = property.getInt();
            if (size <= 0) {
                this.throwError(101, "The buffer size must be positive.");
            }
            this.bufferSize = size;
            return "";
        }
        throw new AsnException(101, "Unknown configuration setting: " + property.getName() + ".");
    }

    protected void throwError(int code, String message) throws AsnException {
        throw new AsnException(code, message);
    }

    /**
     * A name inside the archive: forward slashes only.
     */
    protected String checkName(String name) {
        return name == null ? "" : name.replace('\\', '/');
    }

    /**
     * A path on this system: the platform's separator only.
     */
    protected String checkPath(String path) {
        return path == null ? "" : path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /**
     * The last part of a path.
     */
    protected String stripPath(String path) {
        int cut = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(cut + 1);
    }

    /**
     * The path without its last part, or "" when it has only one.
     */
    protected String getParentPath(String path) {
        int cut = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return cut < 0 ? "" : path.substring(0, cut);
    }

    protected void ensureDirectory(String directory) {
        File dir = new File(directory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new AsnException(119, "Could not create the directory " + directory + ".");
        }
    }

    protected void fireBeginEntry(int index, boolean[] skip) {
        if (this.trackedRequest != null) {
            this.trackedRequest.onFlags(index, skip);
        }
    }

    protected void fireEndEntry(int index) {
        if (this.trackedRequest != null) {
            this.trackedRequest.onCount(index);
        }
    }

    /**
     * Reports the bytes processed so far; a percentage below 1 is computed from them and the
     * size of the archive.
     */
    protected void fireProgress(int percent) {
        if (this.trackedRequest != null) {
            this.trackedRequest.onBinaryData(initialBuffer, this.archiveFile, this.bytesProcessed,
                    percent > 0 ? percent : this.percentDone());
        }
    }

    /**
     * Reports extracted data with the progress.
     */
    protected void fireData(byte[] data, int length, String name, long processed) {
        if (this.trackedRequest != null) {
            this.trackedRequest.onBinaryData(Arrays.copyOf(data, length), name, processed, this.percentDone());
        }
    }

    private int percentDone() {
        if (this.bytesTotal <= 0L) {
            return 0;
        }
        return (int) Math.min(100L, this.bytesProcessed * 100L / this.bytesTotal);
    }

    /**
     * Reports the error; unless the handler sets the ignore flag it is thrown on as an
     * AsnException.
     */
    protected void handleException(Exception error) throws AsnException {
        int code = (error instanceof AsnException) ? ((AsnException) error).getCode() : 0;
        boolean[] ignore = new boolean[] { false };
        if (this.trackedRequest != null) {
            this.trackedRequest.onNamedRange(AsnException.describe(error), code, -1, this.archiveFile, ignore);
        }
        if (ignore[0]) {
            return;
        }
        if (error instanceof AsnException) {
            throw (AsnException) error;
        }
        throw new AsnException(error);
    }

    /**
     * Writes the data of one entry from input to the file at path, or to target when given, and
     * returns false when it goes nowhere: no path, no target and no data events. The file gets
     * the modification time when it is above 0, and is made read-only when bit 1 of the
     * attributes is set.
     */
    protected boolean extractTo(String path, String entryName, InputStream input, long modified, int attributes,
            boolean append, OutputStream target) throws IOException {
        OutputStream output = target;
        File file = null;
        if (output == null && path.length() > 0) {
            file = new File(path);
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.isDirectory()) {
                this.ensureDirectory(parent.getPath());
            }
            output = new FileOutputStream(file, append);
        }
        if (output == null && !this.writeToProgressEvent) {
            return false;
        }
        byte[] buffer = new byte[this.bufferSize];
        try {
            int read;
            while (!this.cancelled && (read = input.read(buffer, 0, buffer.length)) > 0) {
                if (output != null) {
                    output.write(buffer, 0, read);
                }
                if (input instanceof ByteCountingStream) {
                    this.bytesProcessed = ((ByteCountingStream) input).getBytesRead();
                } else {
                    this.bytesProcessed += read;
                }
                if (this.writeToProgressEvent) {
                    this.fireData(buffer, read, entryName, this.bytesProcessed);
                } else {
                    this.fireProgress(0);
                }
            }
        } finally {
            if (file != null) {
                output.close();
            }
        }
        if (file != null) {
            if (modified > 0L) {
                file.setLastModified(modified);
            }
            if ((attributes & 1) != 0) {
                file.setReadOnly();
            }
        }
        return true;
    }

    /**
     * Uncompresses the LZW coded data of a .Z file (the Unix compress format): the magic bytes
     * 0x1F 0x9D, a byte with the largest code width and the block mode flag, then codes of 9 bits
     * and up, least significant bit first, in groups of eight that are padded when the width
     * changes or the table is cleared.
     */
    protected static final class LzwDecoder {
        private static final int CLEAR = 256;

        void copy(InputStream input, OutputStream output, TrackedRequest progress, long total) throws IOException {
            if (input.read() != 0x1F || input.read() != 0x9D) {
                throw new AsnException(102, "The file is not in the .Z format.");
            }
            int flags = input.read();
            int maxBits = flags & 0x1F;
            boolean blockMode = (flags & 0x80) != 0;
            if (flags < 0 || maxBits < 9 || maxBits > 16) {
                throw new AsnException(102, "The .Z header is invalid.");
            }
            int maxMaxCode = 1 << maxBits;
            int[] prefix = new int[maxMaxCode];
            byte[] suffix = new byte[maxMaxCode];
            for (int i = 0; i < 256; i++) {
                suffix[i] = (byte) i;
            }
            byte[] stack = new byte[maxMaxCode];
            byte[] out = new byte[8192];
            int outCount = 0;
            long consumed = 3L;

            int bits = 9;
            int maxCode = (1 << bits) - 1;
            int freeEntry = blockMode ? 257 : 256;
            int codesInGroup = 0;
            int oldCode = -1;
            int finChar = 0;
            int bitBuffer = 0;
            int bitCount = 0;
            while (true) {
                if (freeEntry > maxCode && bits < maxBits) {
                    consumed += skipGroup(input, codesInGroup, bits, bitCount);
                    bitBuffer = bitCount = codesInGroup = 0;
                    bits++;
                    maxCode = (bits == maxBits) ? maxMaxCode : (1 << bits) - 1;
                }
                while (bitCount < bits) {
                    int b = input.read();
                    if (b == -1) {
                        output.write(out, 0, outCount);
                        return;
                    }
                    consumed++;
                    bitBuffer |= b << bitCount;
                    bitCount += 8;
                }
                int code = bitBuffer & ((1 << bits) - 1);
                bitBuffer >>>= bits;
                bitCount -= bits;
                codesInGroup = (codesInGroup + 1) & 7;

                if (oldCode == -1) {
                    if (code >= 256) {
                        throw new AsnException(101, "Corrupt .Z data.");
                    }
                    finChar = oldCode = code;
                    out[outCount++] = (byte) code;
                    continue;
                }
                if (code == CLEAR && blockMode) {
                    consumed += skipGroup(input, codesInGroup, bits, bitCount);
                    bitBuffer = bitCount = codesInGroup = 0;
                    freeEntry = 256;
                    bits = 9;
                    maxCode = (1 << bits) - 1;
                    continue;
                }
                int inCode = code;
                int top = 0;
                if (code >= freeEntry) {
                    if (code > freeEntry) {
                        throw new AsnException(101, "Corrupt .Z data.");
                    }
                    stack[top++] = (byte) finChar;
                    code = oldCode;
                }
                while (code >= 256) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                finChar = suffix[code] & 0xFF;
                stack[top++] = (byte) finChar;
                while (top > 0) {
                    if (outCount == out.length) {
                        output.write(out, 0, outCount);
                        outCount = 0;
                        if (progress != null) {
                            progress.onBinaryData(initialBuffer, "", consumed,
                                    total > 0 ? (int) Math.min(100L, consumed * 100L / total) : 0);
                        }
                    }
                    out[outCount++] = stack[--top];
                }
                if (freeEntry < maxMaxCode) {
                    prefix[freeEntry] = oldCode;
                    suffix[freeEntry] = (byte) finChar;
                    freeEntry++;
                }
                oldCode = inCode;
            }
        }

        /**
         * Skips the rest of the current group of eight codes; returns the bytes skipped.
         */
        private static int skipGroup(InputStream input, int codesInGroup, int bits, int bitsHeld) throws IOException {
            if (codesInGroup == 0) {
                return 0;
            }
            int skipBits = (8 - codesInGroup) * bits - bitsHeld;
            int bytes = (skipBits + 7) / 8;
            for (int i = 0; i < bytes; i++) {
                if (input.read() == -1) {
                    break;
                }
            }
            return bytes;
        }
    }
}
