/*
 * Holds query settings that are fixed at construction, with only getters except for the bounded
 * fetch size. It also supplies lenient text converters that return a caller's default instead of
 * throwing on unreadable text. The integer converters go through BigDecimal, so they accept
 * decimal and exponent forms.
 */
package ObroVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class QueryOptions {

    public final static QueryOptions DEFAULT=new DefaultQueryOptions();

    /**
     * Defaults: fetch size 150000, limit 10, offset 0, join types INNER then RIGHT, auto-close on,
     * and every other flag off.
     */
    public QueryOptions() {
        this.caseSensitive=false;
        this.fetchSize=150000;
        this.sorted=false;
        this.offset=0;
        this.filter=null;
        this.joinTypes=new ArrayList<JoinType>();
        this.joinTypes.add(JoinType.INNER);
        this.joinTypes.add(JoinType.RIGHT);
        this.autoClose=true;
        this.lazy= false;
        this.limit=10;
        this.verbose=false;
        this.cached=false;
        this.readOnly=false;
    }

    /**
     * Clone 
     */
    public QueryOptions copy() {
    	return null;
    }
    
    private boolean caseSensitive;

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isSorted() {
        return sorted;
    }

    public int getOffset() {
        return offset;
    }

    public String getFilter() {
        return filter;
    }

    /**
     * Returns the stored list itself, so changes a caller makes alter these options for every
     * later reader.
     */
    public List<JoinType> getJoinTypes() {
        return joinTypes;
    }

    public void setFetchSize(int fetchSize) {
        // Only values from 1 to 149999 replace the current size; 0, negatives and 150000 or more
        // are ignored, so the size can never rise above its default.
        if(fetchSize>0 && fetchSize<150000){
            this.fetchSize = fetchSize;
        }

    }

    public int getFetchSize() {
        return fetchSize;
    }

    private int fetchSize;
    private boolean sorted;
    private int offset;
    private String filter;
    private List<JoinType> joinTypes;
    private boolean autoClose;

    public boolean isAutoClose() {
        return autoClose;
    }

    public boolean isLazy() {
        return lazy;
    }

    private boolean lazy;
    private int limit;

    public int getLimit() {
        return limit;
    }

    private boolean verbose;
    private boolean cached;
    private boolean readOnly;

    public boolean isVerbose() {
        return verbose;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

	/**
	 * Delegates to copy instead of Object.clone, so copy decides what gets duplicated.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

    /**
     * Reads a long from text; the default for text that is no number.
     */
    public long toLong(String text, long defaultValue) {
        // "12.9" gives 12 and "1e3" gives 1000; longValue keeps only the low-order 64 bits of a
        // value too large for a long.
        BigDecimal number = toBigDecimal(text, null);
        return number == null ? defaultValue : number.longValue();
    }

    public int toInt(String text, int defaultValue) {
        // As in toLong the fraction is dropped, and intValue keeps only the low-order 32 bits, so
        // "3000000000" yields a negative number rather than the default.
        BigDecimal number = toBigDecimal(text, null);
        return number == null ? defaultValue : number.intValue();
    }

    public float toFloat(String text, float defaultValue) {
        return (float) toDouble(text, defaultValue);
    }

    public double toDouble(String text, double defaultValue) {
        try {
            // Double.parseDouble also accepts forms such as "NaN", "Infinity" and a trailing d or
            // f, which toBigDecimal rejects.
            return text == null ? defaultValue : Double.parseDouble(text.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public BigDecimal toBigDecimal(String text, BigDecimal defaultValue) {
        try {
            return text == null ? defaultValue : new BigDecimal(text.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * Reads true/false or a number (not zero is true); the default for other text.
     */
    public boolean toBoolean(String text, boolean defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        String s = text.trim();
        if (s.equalsIgnoreCase("true")) {
            return true;
        }
        if (s.equalsIgnoreCase("false")) {
            return false;
        }
        // Any other text is read as a number: "0.0" is false, "-2" is true, and "yes" falls back
        // to the default.
        BigDecimal number = toBigDecimal(s, null);
        return number == null ? defaultValue : number.signum() != 0;
    }

    public String toText(String text, String defaultValue) {
        return text == null ? defaultValue : text;
    }

    /**
     * Reads a date or timestamp; the default for text that is no date.
     */
    public DateValue toDate(String text, DateValue defaultValue) {
        try {
            return text == null ? defaultValue : DateValue.parse(text.trim());
        } catch (RuntimeException ex) {
            return defaultValue;
        }
    }

    /**
     * Reads a time of day written as hours:minutes[:seconds[.fraction]]; the default for other text.
     */
    public TimeValue toTime(String text, TimeValue defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        // "08:30" gives 8:30:00.000, and "08:30:05.25" gives second 5 and 250 ms because the
        // fraction 0.25 is shifted three places; one part or more than three returns the default.
        String[] parts = text.trim().split(":");
        try {
            if (parts.length < 2 || parts.length > 3) {
                return defaultValue;
            }
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            int second = 0;
            int millisecond = 0;
            if (parts.length == 3) {
                BigDecimal seconds = new BigDecimal(parts[2]);
                second = seconds.intValue();
                millisecond = seconds.subtract(BigDecimal.valueOf(second)).movePointRight(3).intValue();
            }
            return TimeValue.of(hour, minute, second, millisecond);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * Reads a value of a type without a reader of its own: a UUID when the text is one, else the
     * text.
     */
    public Object toObject(String text) {
        try {
            // Only text that UUID.fromString accepts after trimming becomes a UUID; any other text
            // is returned untrimmed.
            return text == null ? null : java.util.UUID.fromString(text.trim());
        } catch (IllegalArgumentException ex) {
            return text;
        }
    }

}
