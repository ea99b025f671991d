/*
 * Decompresses a gzip-style archive read from a stream, a file path or an in-memory byte array,
 * and writes its entry to an output file. In mode 1 it instead copies the source bytes unchanged
 * to the output file. prepare reads the header once per entry and fills entryName, outputName and
 * fileComment. extract calls openStream and prepare, then writes through extractTo or drains
 * through copyEntries, and finally fires end-of-entry and progress events. The reader, the opened
 * flag and entryIndex are shared state; setFileName and releaseResources close and null the reader
 * so the next openStream builds a new one.
 */
package ObroVo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ArchiveExtractor extends ArchiverBase implements ByteSink {
    /**
     * Counts entries finished on the current reader; it feeds the begin and end events and default
     * output names, and resets to 0 whenever openStream builds a new reader.
     */
    private int entryIndex = 0;
    /**
     * True once prepare has read the current entry's header, so a repeated prepare returns at
     * once; extract clears it after each entry so the next prepare reads the next header.
     */
    private boolean opened = false;
    private GzipInputStream reader = null;
    protected String outputFolder = "";
    /**
     * 0 decompresses through the reader, 1 copies raw bytes through unzipFile; setMode ignores any
     * other value.
     */
    private int mode = 0;
    private InputStream inputStream = null;
    private byte[] inputBytes = null;
    private byte[] defaultBuffer = ArchiveExtractor.initialBuffer;
    /**
     * When true and the header carries no file name, prepare takes the entry name from
     * defaultZipName instead of leaving it empty.
     */
    private boolean suggestCompressedName = false;
    private String fileComment = "";
    private String entryName = "";
    private String outputName = "";
    private long decompressedSize = 0L;

    public ArchiveExtractor(Object owner, Object handler) {
        super(handler);
        // An owner is kept only when it is a TrackedRequest; unzipFile passes it to the stream
        // copier.
        if (owner instanceof TrackedRequest) {
            this.trackedRequest = (TrackedRequest)owner;
        }

    }

    @Override
    public void write2(byte[] data, int offset, int length) {
        // With offset 0 the original array goes out unchanged and length tells listeners how much
        // is valid; any other offset copies just that slice, e.g. offset 10 and length 5 pass a
        // new 5-byte array.
        this.fireData(offset == 0 ? data : java.util.Arrays.copyOfRange(data, offset, offset + length), length, this.archiveFile, this.bytesProcessed);
    }

    public void setEntryName(String name) throws AsnException {
        if (this.isBusy()) {
            this.throwError(125, "Component is busy.");
        }

        this.entryName = this.checkName(name);
    }

    public String getOutputName() {
        return this.outputName;
    }

    public void setOutputName(String name) throws AsnException {
        // This checks only for state 2, a narrower test than the isBusy check in setEntryName.
        if (this.state == 2) {
            this.throwError(125, "Component is busy.");
        }

        this.outputName = this.checkPath(name);
    }

    public long getDecompressedSize() {
        // Once prepare has opened the entry, the size comes from the reader; otherwise it is the
        // length of an existing output file, or -1 when that file does not exist yet.
        if (this.opened) {
            return this.reader.getUncompressedSize();
        } else {
            File file = new File(this.getOutputName());
            return file.exists() ? file.length() : -1L;
        }
    }

    public void setMode(int mode) {
        if (mode == 0 || mode == 1) {
            this.mode = mode;
        }

    }

    /**
     * Builds the reader lazily from the first source present, in this order: the archive stream, a
     * non-empty file name, then non-empty inputBytes. If none is set the reader stays null. On an
     * open failure any partly built reader is closed and the error is rethrown as AsnException.
     */
    private void openStream() {
        if (this.reader == null) {
            try {
                if (this.archiveStream != null) {
                    this.reader = new GzipInputStream(this.archiveStream);
                    // Whether closing the reader also closes the caller's stream follows
                    // closeArchiveStream.
                    this.reader.setCloseSource(this.closeArchiveStream);
                } else if (this.archiveFile.length() > 0) {
                    this.reader = new GzipInputStream(new FileInputStream(this.archiveFile));
                } else if (this.inputBytes != null && this.inputBytes.length > 0) {
                    this.reader = new GzipInputStream(new ByteArrayInputStream(this.inputBytes));
                }
            } catch (IOException openError) {
                try {
                    if (this.reader != null) {
                        this.reader.close();
                    }
                } catch (IOException closeError) {
                }

                throw new AsnException(openError);
            }

            // A fresh reader starts at the first entry with no header read, so prepare must read
            // again.
            this.entryIndex = 0;
            this.opened = false;
        }

    }

    public boolean isEntryAvailable() {
        try {
            this.openStream();
        } catch (AsnException ignored) {
            ;
        }

        // Open errors above are swallowed, so a failed open reads as no entry; true only when a
        // reader exists, is not at its end and has bytes available.
        return this.reader != null && !this.reader.isAtEnd() ? this.reader.hasAvailable() : false;
    }

    @Override
    protected String getProperty(ConfigProperty property) throws AsnException {
        // Each known name is either read, returning its value as text, or set, returning an empty
        // string. A set of FileDecompressedSize is not matched here and goes to the base class, as
        // do unknown names.
        if (property.isNamed("writetoprogressevent")) {
            if (property.isGet()) {
                return this.isWriteToProgressEvent() + "";
            }

            this.setWriteToProgressEvent(property.getBoolean());
        } else if (property.isNamed("FileComment")) {
            if (property.isGet()) {
                return this.fileComment;
            }

            this.fileComment = property.getValue();
        } else if (property.isNamed("FileDecompressedSize") && property.isGet()) {
            return this.getDecompressedSize() + "";
        } else {
            if (!property.isNamed("SuggestCompressedName")) {
                return super.getProperty(property);
            }

            if (property.isGet()) {
                return this.suggestCompressedName + "";
            }

            this.suggestCompressedName = property.getBoolean();
        }

        return "";
    }

    @Override
    public void setFileName(String fileName) throws AsnException {
        // Switching to a file drops any byte-array input and closes the current reader so the next
        // openStream reads the new file; the reader is nulled even when close fails.
        super.setFileName(fileName);
        this.inputBytes = null;
        if (this.reader != null) {
            try {
                this.reader.close();
            } catch (IOException closeError) {
                throw new AsnException(closeError);
            } finally {
                this.reader = null;
            }
        }

    }

    public void setOutputFolder(String outputFolder) throws AsnException {
        this.outputFolder = this.checkPath(outputFolder);
        // The trailing check looks at the argument as given: a non-empty folder not ending in / or
        // \ gets pathSeparator appended, while out/ stays unchanged.
        if (!outputFolder.equals("") && !this.isPathSeparatorTerminated(outputFolder)) {
            this.outputFolder = this.outputFolder + pathSeparator;
        }

    }

    protected boolean isPathSeparatorTerminated(String str) {
        if (str.length() == 0) {
            return false;
        } else {
            char temp = str.charAt(str.length() - 1);
            return temp == '/' || temp == '\\';
        }
    }

    /**
     * Mode 1 hands off to unzipFile. Otherwise it opens the reader and reads the header through
     * prepare. It then fires a begin event whose listener may set finish[0] to skip writing, and
     * either drains the entry or writes it through extractTo. Errors close the reader and go to
     * handleException. In this path the finally block leaves state at 0, even after the normal
     * return that first sets it to 1.
     */
    public void extract() throws AsnException {
        // Cleared first so a cancel from an earlier run does not stop this one.
        this.cancelled = false;
        if (this.isBusy()) {
            this.throwError(125, "Component is busy.");
        }

        // At least one source is required: a stream, a non-empty file name or a non-empty byte
        // array.
        if (this.archiveStream == null && this.archiveFile.equals("") && (this.inputBytes == null || this.inputBytes.length <= 0)) {
            this.throwError(119, "A valid archive stream or filename must be specified.");
        }

        if (this.mode == 1) {
            this.unzipFile();
        } else {
            try {
                this.bytesProcessed = 0L;
                // The progress total is the length of the file at archiveFile; File.length gives 0
                // when no such file exists, as with stream or byte input.
                this.bytesTotal = (new File(this.archiveFile)).length();
                this.openStream();
                this.prepare();
                this.state = 3;
                // A one-element array lets the begin-entry listener hand back a flag; true skips
                // writing and only reads the entry through.
                boolean[] finish = new boolean[]{false};
                this.fireBeginEntry(this.entryIndex, finish);
                if (finish[0]) {
                    this.copyEntries(this.reader, 0);
                } else {
                    if (!this.outputFolder.equals("")) {
                        (new File(this.outputFolder)).mkdirs();
                    }

                    // The target is outputFolder plus outputName when a folder is set, else
                    // outputName alone; if extractTo returns false the entry is still drained
                    // through copyEntries.
                    if (!this.extractTo(this.outputFolder.length() > 0 ? this.outputFolder + this.outputName : this.outputName, this.entryName, this.reader, this.reader.getModificationTime(), 0, false, null)) {
                        this.copyEntries(this.reader, 0);
                    }
                }

                if (!this.cancelled) {
                    // Only an uncancelled run calls the reader's onClose and unreadTrailer and
                    // fires the end event with the current index; entryIndex then advances for the
                    // next entry.
                    this.reader.onClose();
                    this.reader.unreadTrailer();
                    this.fireEndEntry(this.entryIndex++);
                    this.fireProgress(0);
                }

                this.state = 1;
                // Clearing opened makes the next prepare read the following entry's header from
                // the same reader.
                this.opened = false;
                return;
            } catch (Exception error) {
                try {
                    if (this.reader != null) {
                        this.reader.close();
                    }
                } catch (Exception closeError) {
                }

                this.handleException(error);
            } finally {
                this.state = 0;
            }

        }
    }

    /**
     * Reads the stream to its end in bufferSize blocks and discards the data, firing progress
     * after each block and stopping early on cancel. The cast means inputStream must be a
     * GzipInputStream, whose byte count becomes bytesProcessed.
     */
    private void copyEntries(InputStream inputStream, int requestType) throws IOException, AsnException {
        byte[] buffer = new byte[this.bufferSize];

        for(int read = 0; (read = inputStream.read(buffer, 0, buffer.length)) > 0 && !this.cancelled; this.fireProgress(0)) {
            this.bytesProcessed = ((GzipInputStream)inputStream).getBytesRead();
        }

    }

    /**
     * While opened is true this returns at once. In mode 0 it reads the header when an entry is
     * available and takes the comment, entry name and output name from it. In mode 1 nothing is
     * read, and both names are derived from the archive file name or a fixed fallback.
     */
    public void prepare() throws AsnException {
        if (this.isBusy()) {
            this.throwError(125, "Component is busy.");
        }

        if (this.archiveStream == null && this.archiveFile.equals("") && (this.inputBytes == null || this.inputBytes.length <= 0)) {
            this.throwError(119, "A valid archive filename must be specified.");
        }

        try {
            if (this.opened) {
                return;
            }

            String temp;
            if (this.mode != 1) {
                this.openStream();
                if (this.isEntryAvailable()) {
                    this.reader.readHeader(this.readerSetting);
                    // The uncompressed size is read from the stream only when no sizeHint is
                    // given.
                    if (StringUtil.isNullOrEmpty(this.sizeHint)) {
                        this.reader.readUncompressedSize();
                    }

                    this.fileComment = this.reader.getComment();
                    this.entryName = this.reader.getFileName();
                    if (StringUtil.isNullOrEmpty(this.entryName) && this.suggestCompressedName) {
                        this.entryName = this.defaultZipName();
                    }

                    this.outputName = this.defaultUnzippedName();
                    this.decompressedSize = this.reader.getModificationTime();
                }

                // opened is set even when no entry was available, so later calls skip the header
                // read.
                this.opened = true;
                return;
            }

            // With no file name, byte input is named temp.uncompressed; with no input at all it
            // returns and opened stays false.
            if (this.archiveFile.equals("")) {
                if (this.inputBytes == null || this.inputBytes.length <= 0) {
                    return;
                }

                temp = "temp.uncompressed";
            } else {
                String parent = this.stripPath(this.archiveFile);
                // A .Z suffix is removed, e.g. data.txt.Z gives data.txt; any other name gets
                // .uncompressed appended, e.g. data.bin gives data.bin.uncompressed.
                if (parent.endsWith(".Z")) {
                    temp = parent.substring(0, parent.lastIndexOf(".Z"));
                } else {
                    temp = parent + ".uncompressed";
                }
            }

            this.entryName = temp;
            this.outputName = temp;
            this.opened = true;
            return;
        } catch (IOException readError) {
            // A read failure closes and nulls the reader so the next openStream starts over.
            try {
                if (this.reader != null) {
                    this.reader.close();
                }
            } catch (IOException closeError) {
            }

            this.reader = null;
            throw new AsnException(readError);
        }
    }

    /**
     * The order is the current outputName, then the archive name without a case-insensitive .gz
     * suffix (logs.GZ gives logs), then the archive name plus .zipped. The length test needs more
     * than 4 characters, so a.gz becomes a.gz.zipped; the result passes through stripPath.
     */
    private String defaultZipName() {
        String defaultName = this.archiveFile + ".zipped";
        if (!this.outputName.equals("")) {
            defaultName = this.outputName;
        } else if (this.archiveFile.length() > 4 && this.archiveFile.toLowerCase().endsWith(".gz")) {
            defaultName = this.archiveFile.substring(0, this.archiveFile.length() - 3);
        }

        return this.stripPath(defaultName);
    }

    /**
     * The header's entry name wins. Otherwise a .gz archive loses its suffix and, after the first
     * entry, gets the index, e.g. app.gz gives app for entry 0 and app.2 for entry 2. Other names
     * become archive.index.unzipped.
     */
    private String defaultUnzippedName() {
        String defaultName = this.archiveFile + "." + this.entryIndex + ".unzipped";
        if (!this.entryName.equals("")) {
            defaultName = this.entryName;
        } else if (this.archiveFile.length() > 4 && this.archiveFile.toLowerCase().endsWith(".gz")) {
            defaultName = this.archiveFile.substring(0, this.archiveFile.length() - 3) + (this.entryIndex > 0 ? "." + this.entryIndex : "");
        }

        return this.stripPath(defaultName);
    }

    /**
     * Copies the source bytes unchanged to outputFolder plus outputName through streamCopier.
     * bytesTotal comes from available(), or 0 if that call throws.
     */
    private void unzipFile() throws AsnException {
        if (this.isBusy()) {
            this.throwError(125, "Component is busy.");
        }

        if (this.archiveFile.equals("") && (this.inputBytes == null || this.inputBytes.length <= 0)) {
            this.throwError(119, "A valid archive filename must be specified.");
        }

        if (this.state != 1) {
            this.prepare();
        }

        InputStream stream = null;
        // Tracks whether this method must close the source: a file or byte stream it opened is
        // closed, a caller's stream only when closeArchiveStream is set.
        boolean close = true;
        OutputStream outputStream = null;

        try {
            if (this.archiveStream != null) {
                stream = this.archiveStream;
                close = this.closeArchiveStream;
            } else if (!this.archiveFile.equals("")) {
                stream = new FileInputStream(this.archiveFile);
            } else {
                stream = new ByteArrayInputStream(this.inputBytes);
            }

            outputStream = new FileOutputStream(this.outputFolder + this.outputName);
        } catch (IOException openError) {
            try {
                if (close && stream != null) {
                    stream.close();
                }
            } catch (IOException closeError) {
            }

            // Any open failure, from the source or from creating the output file, surfaces as
            // error 119 naming the archive.
            throw new AsnException(119, "Archive file " + this.archiveFile + " was not found.");
        }

        try {
            try {
                this.bytesTotal = stream.available();
            } catch (Exception availableError) {
                this.bytesTotal = 0L;
            }

            this.streamCopier.copy(stream, outputStream, this.trackedRequest, this.bytesTotal);
        } catch (IOException copyError) {
            throw new AsnException(copyError);
        } finally {
            try {
                if (close && stream != null) {
                    stream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException closeError) {
                ;
            }

        }

    }

    @Override
    protected void releaseResources() {
        if (this.reader != null) {
            try {
                this.reader.close();
            } catch (Exception closeError) {
                throw new AsnException(closeError);
            } finally {
                this.reader = null;
            }
        }

    }
}
