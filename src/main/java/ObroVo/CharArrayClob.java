/*
 * Presents an in-memory char array as a read-only JDBC Clob. Reads use JDBC's 1-based positions,
 * checked by checkRange before slicing; every write, truncate and position search throws an
 * SQLException, and free does nothing.
 */
package ObroVo;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

class CharArrayClob implements Clob {
    private char[] chars;

    /**
     * The array is stored by reference, so later changes to it show in every read.
     */
    public CharArrayClob(char[] chars) {
        this.chars = chars;
    }

    @Override
    public long length() throws SQLException {
        return (long)this.chars.length;
    }

    /**
     * Both pos and the slice size are cut to int before slicing.
     */
    @Override
    public String getSubString(long pos, int length) throws SQLException {
        this.checkRange(pos, (long)length);
        return new String(this.chars, (int)pos - 1, length);
    }

    @Override
    public Reader getCharacterStream() throws SQLException {
        return new CharArrayReader(this.chars);
    }

    /**
     * The whole array is converted at once; any failure in StringUtils.toBytes yields null instead
     * of an exception.
     */
    @Override
    public InputStream getAsciiStream() throws SQLException {
        String ascii = new String(this.chars);

        try {
            return new ByteArrayInputStream(StringUtils.toBytes(ascii));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long position(String searchstr, long start) throws SQLException {
        throw SqlExceptions.newSqlException("position() is not supported.");
    }

    @Override
    public long position(Clob searchstr, long start) throws SQLException {
        throw SqlExceptions.newSqlException("position() is not supported.");
    }

    @Override
    public int setString(long pos, String str) throws SQLException {
        throw SqlExceptions.newSqlException("setString() is not supported.");
    }

    @Override
    public int setString(long pos, String str, int offset, int len) throws SQLException {
        throw SqlExceptions.newSqlException("setString() is not supported.");
    }

    @Override
    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw SqlExceptions.newSqlException("setAsciiStream() is not supported.");
    }

    @Override
    public Writer setCharacterStream(long pos) throws SQLException {
        throw SqlExceptions.newSqlException("setCharacterStream() is not supported.");
    }

    @Override
    public void truncate(long len) throws SQLException {
        throw SqlExceptions.newSqlException("truncate() is not supported.");
    }

    @Override
    public void free() throws SQLException {
    }

    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        // Same range rule as getSubString; the reader covers exactly length chars starting at pos.
        this.checkRange(pos, length);
        return new CharArrayReader(this.chars, (int)pos - 1, (int)length);
    }

    private void checkRange(long pos, long length) throws SQLException {
        // p is the 0-based start. A start one past the end is accepted, so with 5 chars pos 6 and
        // length 0 give an empty result, while pos 2 and length 4 pass because 1 + 4 is not above
        // 5.
        int p = (int)pos - 1;
        if (p < 0 || p > this.chars.length) {
            throw SqlExceptions.newSqlException(Messages.format("{0} out of range: The '{1}' must be between {2} and {3}.", new Object[]{"Index", "pos", 1, this.length()}));
        } else if (p + length > (long)this.chars.length) {
            throw SqlExceptions.newSqlException(Messages.format("{0} out of range: The '{1}' must be less than {2}.", new Object[]{"Length", "length", this.chars.length}));
        }
    }
}
