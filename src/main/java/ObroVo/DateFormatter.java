package ObroVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A point in time of the protocol code, set from the clock, Unix seconds or a digit timestamp
 * (yyyyMMddHHmmss and fraction digits), moved by seconds, compared, and formatted with
 * SimpleDateFormat patterns in which a run of S or f gives that many fraction digits of the
 * second (SSSS: ten-thousandths).
 */
public class DateFormatter {
	private long millis;

	/** The current time. */
	public DateFormatter() {
		this.millis = System.currentTimeMillis();
	}

	/** The time of a digit timestamp, or the current time for empty text. */
	public DateFormatter(String timestamp) {
		this.millis = StringUtils.isBlank(timestamp) ? System.currentTimeMillis() : parse(timestamp, false).getTime();
	}

	public DateFormatter(Date date) {
		this.millis = date.getTime();
	}

	public static DateFormatter now() {
		return new DateFormatter();
	}

	public static String formatCurrentTime(String pattern) {
		return new DateFormatter().format(pattern);
	}

	/**
	 * Reads a digit timestamp: yyyyMMddHHmmss followed by any number of fraction digits, in UTC
	 * when utc is set, else in local time.
	 */
	public static Date parse(String timestamp, boolean utc) {
		String s = timestamp.trim();
		if (s.length() < 14 || !s.matches("\\d+")) {
			throw new IllegalArgumentException("Invalid timestamp: " + timestamp);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setLenient(false);
		if (utc) {
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		try {
			long base = format.parse(s.substring(0, 14)).getTime();
			String fraction = (s.substring(14) + "000").substring(0, 3);
			return new Date(base + Integer.parseInt(fraction));
		} catch (java.text.ParseException ex) {
			throw new IllegalArgumentException("Invalid timestamp: " + timestamp, ex);
		}
	}

	/** Sets the time in Unix seconds; returns this. */
	public DateFormatter setTime(int unixSeconds) {
		this.millis = (unixSeconds & 0xffffffffL) * 1000L;
		return this;
	}

	/** Moves the time by the seconds; returns this. */
	public DateFormatter addSeconds(int seconds) {
		this.millis += seconds * 1000L;
		return this;
	}

	public long getTimeInMillis() {
		return millis;
	}

	/** Negative, zero or positive as this time is before, at or after the other. */
	public int compare(DateFormatter other) {
		return Long.compare(millis, other.millis);
	}

	/** The offset of the local zone at this time, as +hh:mm or -hh:mm. */
	public String getZoneOffset() {
		int minutes = TimeZone.getDefault().getOffset(millis) / 60000;
		return String.format("%c%02d:%02d", minutes < 0 ? '-' : '+', Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}

	public String format(String pattern) {
		String digits = String.format("%03d", millis % 1000) + "000000";
		StringBuilder converted = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
				converted.append(c);
			} else if (!quoted && (c == 'S' || c == 'f')) {
				int n = 1;
				while (i + 1 < pattern.length() && pattern.charAt(i + 1) == c) {
					n++;
					i++;
				}
				converted.append('\'').append(digits, 0, Math.min(n, digits.length())).append('\'');
			} else {
				converted.append(c);
			}
		}
		return new SimpleDateFormat(converted.toString()).format(new Date(millis));
	}
}
