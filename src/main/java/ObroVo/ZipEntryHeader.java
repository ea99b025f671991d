/*
 * Holds the metadata of one ZIP archive entry: name, sizes, times, compression and encryption
 * settings, and extra-field bytes. Two parsers read encryption details from extra-field data, and
 * isEncrypted, isAesEncrypted and getEffectiveCompressionMethod report the outcome. Times are kept
 * both as a millisecond timestamp and as a packed DOS date-time word, and a nonzero DOS word takes
 * precedence. clone copies every field into a new instance of the runtime class, sharing array
 * fields.
 */
package ObroVo;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ZipEntryHeader {
    private String comment = "";

    private String name;

    private String password = "";

    private int aesStrength = 0;

    private int diskNumber = 0;

    /**
     * 0 after setAesEncrypted(false), 2 after setAesEncrypted(true), and 1 after
     * parseExtraFieldHeader reads version 2; aesStrength counts toward encryption only with 1.
     */
    private int encryptionMethod = 0;

    private int compressionMethod = 8;

    private int versionMadeBy = 4;

    private int internalAttributes = 0;

    private long lastModifiedTime = -1L;

    private long lastAccessTime = -1L;

    private long creationTime = -1L;

    private boolean dataDescriptor = false;

    private boolean directory = false;

    private boolean splitArchive = false;

    private boolean utf8Name = false;

    private long timestamp = 0L;

    /**
     * 0 means unset: getDosTime then derives the word from timestamp, and getTimestamp returns
     * timestamp.
     */
    private int dosTime = 0;

    private int entryIndex = -1;

    private int versionNeeded = 20;

    private boolean zip64 = false;

    private byte[] extraData = new byte[0];

    private byte[] fileNameBytes = null;

    private String charset = "";

    /**
     * -1 until set; setUncompressedSize may also switch zip64 on.
     */
    public long uncompressedSize = -1L;

    private int externalAttributes = -1;

    private int aesVersion = 0;

    private byte[] emptyByteArray = TextConstants.EMPTY_BYTES;

    public ZipEntryHeader() {}

    public ZipEntryHeader(String name) {
        this.name = name;
    }

    public void setZip64(boolean zip64) {
        this.zip64 = zip64;
    }

    public String getName() {
        return this.name;
    }

    public int getCompressionMethod() {
        return this.compressionMethod;
    }

    public void setCompressionMethod(int compressionMethod) {
        this.compressionMethod = compressionMethod;
    }

    /**
     * An AES-encrypted entry reports 99 in place of its stored method, which parseAesExtraData
     * keeps in compressionMethod.
     */
    public int getEffectiveCompressionMethod() {
        if (!isAesEncrypted())
            return this.compressionMethod;
        return 99;
    }

    public long getLastModifiedTime() {
        return this.lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public long getLastAccessTime() {
        return this.lastAccessTime;
    }

    public void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public long getCreationTime() {
        return this.creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public boolean isDirectory() {
        return this.directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isAesEncrypted() {
        return (this.encryptionMethod == 2);
    }

    public boolean isAesVersionTwo() {
        return (this.encryptionMethod == 2 && this.aesVersion == 2);
    }

    public void setAesEncrypted(boolean aesEncrypted) {
        this.encryptionMethod = aesEncrypted ? 2 : 0;
    }

    public boolean isEncrypted() {
        return (isAesEncrypted() || hasAesStrength());
    }

    /**
     * True only for method 1 with strength 1, 2 or 3.
     */
    public boolean hasAesStrength() {
        return (this.encryptionMethod == 1 && (this.aesStrength == 1 || this.aesStrength == 2 || this.aesStrength == 3));
    }

    public int getAesStrength() {
        return this.aesStrength;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }

    public byte[] getExtraData() {
        return this.extraData;
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public void setExternalAttributes(int externalAttributes) {
        this.externalAttributes = externalAttributes;
    }

    public long getUncompressedSize() {
        return this.uncompressedSize;
    }

    public void setUncompressedSize(long uncompressedSize) {
        this.uncompressedSize = uncompressedSize;
        // A size above 4294967294 switches zip64 on; a smaller size set later does not switch it
        // off.
        if (this.uncompressedSize > 4294967294L)
            setZip64(true);
    }

    public int getDiskNumber() {
        return this.diskNumber;
    }

    public void setDiskNumber(int diskNumber) {
        this.diskNumber = diskNumber;
    }

    public String getCharset() {
        return this.charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setVersionNeeded(int versionNeeded) {
        this.versionNeeded = versionNeeded;
    }

    /**
     * Needs exactly 7 bytes: an unsigned short version that must be 1 or 2, a short read and
     * discarded, a strength byte, and an unsigned short that replaces compressionMethod.
     * encryptionMethod is not changed, so isAesEncrypted still depends on setAesEncrypted.
     */
    public void parseAesExtraData(byte[] data) throws IOException {
        if (data.length != 7)
            throw new IOException("AES: Unrecognized format for extra data.");
        this.aesVersion = ByteReader.readUnsignedShort(data, 0);
        if (this.aesVersion != 1 && this.aesVersion != 2)
            throw new IOException("AES: Unknown specification. [" + this.aesVersion + "]");
        ByteReader.readUnsignedShort(data, 2);
        // The byte is widened with its sign, so a value above 127 becomes negative.
        this.aesStrength = data[4];
        setCompressionMethod(ByteReader.readUnsignedShort(data, 5));
    }

    /**
     * Only a version of 2 has any effect: it sets encryptionMethod to 1 and maps the vendor ID to
     * strength 1, 2 or 3. An unknown vendor ID keeps the previous strength, so hasAesStrength may
     * still be false.
     */
    public void parseExtraFieldHeader(byte[] data) throws IOException {
        int version = ByteReader.readUnsignedShort(data, 0);
        int vendorID = ByteReader.readUnsignedShort(data, 2);
        ByteReader.readUnsignedShort(data, 4);
        ByteReader.readUnsignedShort(data, 6);
        if (version == 2) {
            this.encryptionMethod = 1;
            if (vendorID == 26126) {
                this.aesStrength = 1;
            } else if (vendorID == 26127) {
                this.aesStrength = 2;
            } else if (vendorID == 26128) {
                this.aesStrength = 3;
            }
        }
    }

    /**
     * Returns a stored DOS word if there is one; otherwise packs timestamp in the default time
     * zone. The year minus 1980 goes in bits 25 to 31, the month in 21 to 24 (+1, since Calendar
     * counts months from 0), the day in 16 to 20, the hour in 11 to 15, the minute in 5 to 10 and
     * half the seconds in 0 to 4. Example: 10:30:47 stores 10, 30 and 23, so the odd second is
     * lost. A year before 1980, the default timestamp 0 included, gives 0.
     */
    public int getDosTime() {
        if (this.dosTime != 0)
            return this.dosTime;
        Date dateToConvert = new Date(this.timestamp);
        Calendar localCal = new GregorianCalendar();
        localCal.setTime(dateToConvert);
        if (localCal.get(1) < 1980)
            return 0;
        return (localCal.get(1) - 1980 & 0x7F) << 25 | localCal.get(2) + 1 << 21 | localCal.get(5) << 16 | localCal.get(11) << 11 | localCal.get(12) << 5 | localCal.get(13) >> 1;
    }

    public void setDosTime(int dosTime) {
        this.dosTime = dosTime;
    }

    /**
     * A nonzero DOS word takes precedence, so the result has two-second resolution; otherwise the
     * raw timestamp is returned.
     */
    public long getTimestamp() {
        if (this.dosTime != 0)
            return dosTimeToMillis(this.dosTime);
        return this.timestamp;
    }

    /**
     * Reverses getDosTime's layout into local time in the default time zone. The month is
     * decremented because GregorianCalendar months start at 0, and seconds come back doubled, so
     * 23 in the low bits gives 46.
     */
    public long dosTimeToMillis(int t) {
        int SS = (t & 0x1F) * 2;
        int mm = t >>> 5 & 0x3F;
        int HH = t >>> 11 & 0x1F;
        int DD = t >>> 16 & 0x1F;
        int MM = t >>> 21 & 0xF;
        MM--;
        int YYYY = (t >>> 25 & 0x7F) + 1980;
        return (new GregorianCalendar(YYYY, MM, DD, HH, mm, SS)).getTime().getTime();
    }

    /**
     * Builds the copy with getClass().newInstance(), so a subclass needs an accessible no-argument
     * constructor. Every field is assigned directly, with extraData, fileNameBytes and
     * emptyByteArray shared rather than copied; any failure is rethrown wrapped in AsnException.
     */
    @Override
    public Object clone() {
        try {
            ZipEntryHeader e = (ZipEntryHeader)getClass().newInstance();
            e.comment = this.comment;
            e.name = this.name;
            e.password = this.password;
            e.aesStrength = this.aesStrength;
            e.diskNumber = this.diskNumber;
            e.encryptionMethod = this.encryptionMethod;
            e.compressionMethod = this.compressionMethod;
            e.versionMadeBy = this.versionMadeBy;
            e.internalAttributes = this.internalAttributes;
            e.lastModifiedTime = this.lastModifiedTime;
            e.lastAccessTime = this.lastAccessTime;
            e.creationTime = this.creationTime;
            e.dataDescriptor = this.dataDescriptor;
            e.directory = this.directory;
            e.splitArchive = this.splitArchive;
            e.utf8Name = this.utf8Name;
            e.timestamp = this.timestamp;
            e.dosTime = this.dosTime;
            e.entryIndex = this.entryIndex;
            e.versionNeeded = this.versionNeeded;
            e.zip64 = this.zip64;
            e.extraData = this.extraData;
            e.fileNameBytes = this.fileNameBytes;
            e.charset = this.charset;
            e.uncompressedSize = this.uncompressedSize;
            e.externalAttributes = this.externalAttributes;
            e.aesVersion = this.aesVersion;
            e.emptyByteArray = this.emptyByteArray;
            return e;
        } catch (Exception ex) {
            throw new AsnException(ex);
        }
    }
}
