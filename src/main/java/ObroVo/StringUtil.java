package ObroVo;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Byte and text helpers of the protocol library code (SSH, LDAP, QUIC/HTTP3, OFTP, OAuth):
 * charsets, byte array slices and big-endian numbers, hex, Base64 and PEM, and small string
 * utilities. Plain string work is handed to StringUtils.
 */
public final class StringUtil {
	/** Text encodings of encode/encodeBytes/format. */
	public static final int ENCODING_URL = 3;
	public static final int ENCODING_HEX = 8;
	public static final int ENCODING_BASE64URL = 14;

	private static final int PEM_LINE_UNIT = 16;

	private StringUtil() {
	}

	// ---- strings ----

	public static boolean isEmpty(String s) {
		return StringUtils.isNullOrEmpty(s);
	}

	public static boolean isNullOrEmpty(String s) {
		return StringUtils.isNullOrEmpty(s);
	}

	public static boolean isBlank(String s) {
		return StringUtils.isBlank(s);
	}

	public static boolean hasValue(String s) {
		return !StringUtils.isNullOrEmpty(s);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return StringUtils.equalsIgnoreCase(a, b);
	}

	/** True when the array holds the value exactly. */
	public static boolean contains(String[] values, String value) {
		return values != null && Arrays.asList(values).contains(value);
	}

	public static String trim(String s) {
		return StringUtils.trim(s);
	}

	public static String join(String separator, String[] parts) {
		return StringUtils.join(separator, parts);
	}

	public static String[] split(String text, String delimiter) {
		return StringUtils.split(text, delimiter);
	}

	public static String[] split(String text, String delimiter, boolean trim) {
		return StringUtils.split(text, trim, delimiter, false);
	}

	public static String[] split(String text, String delimiter, boolean trim, boolean removeEmpty) {
		return StringUtils.split(text, trim, delimiter, removeEmpty);
	}

	/** The part from start to end, both clamped to the text. */
	public static String substring(String s, int start, int end) {
		if (s == null) {
			return null;
		}
		int from = Math.max(0, Math.min(start, s.length()));
		return s.substring(from, Math.max(from, Math.min(end, s.length())));
	}

	public static long parseLong(String s) {
		return Long.parseLong(s.trim());
	}

	public static long parseHexString(String s) {
		return Long.parseLong(s.trim(), 16);
	}

	/** Line endings made CRLF and the text trimmed. */
	public static String normalizeText(String s) {
		return s == null ? null : s.trim().replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\r\n");
	}

	public static String normalize(String s) {
		return s == null ? null : s.trim();
	}

	/** Host name without port or IPv6 brackets, lower case. */
	public static String normalizeHost(String host) {
		if (host == null) {
			return "";
		}
		String h = host.trim();
		if (h.startsWith("[")) {
			int close = h.indexOf(']');
			return (close > 0 ? h.substring(1, close) : h.substring(1)).toLowerCase(Locale.ROOT);
		}
		int colon = h.indexOf(':');
		if (colon >= 0 && colon == h.lastIndexOf(':')) {
			h = h.substring(0, colon);
		}
		return h.toLowerCase(Locale.ROOT);
	}

	/** Drops the characters that XML text cannot hold (controls other than tab, CR and LF). */
	public static String sanitize(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Reads backslash escapes (\n, \r, \t, \\, \\uXXXX). */
	public static String unescape(String s) {
		return StringUtils.unescape(s);
	}

	/** Percent-decodes a name (a + stays a +). */
	public static String decodeName(String s) {
		return s == null ? null : urlDecode(s.replace("+", "%2B"));
	}

	public static String urlDecode(String s) {
		try {
			return s == null ? null : URLDecoder.decode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static boolean hasHighChars(String s) {
		for (int i = 0; s != null && i < s.length(); i++) {
			if (s.charAt(i) > 127) {
				return true;
			}
		}
		return false;
	}

	public static String newGuid() {
		return UUID.randomUUID().toString();
	}

	public static long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000L;
	}

	/**
	 * The URL of the service that the current thread serves, without its query: the base for
	 * the addresses of a generated WSDL.
	 */
	public static String baseUrl() {
		if (PerThreadContext.current() == null) {
			return "";
		}
		String url = PerThreadContext.current().getSession().getEndpoint();
		int query = url == null ? -1 : url.indexOf('?');
		return query < 0 ? url : url.substring(0, query);
	}

	// ---- bytes and charsets ----

	public static byte[] toBytes(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] toBytes(String s, String charset) {
		return s == null ? new byte[0] : s.getBytes(Charset.forName(charset));
	}

	public static byte[] asciiBytes(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.US_ASCII);
	}

	public static byte[] localBytes(String s) {
		return s == null ? new byte[0] : s.getBytes(Charset.defaultCharset());
	}

	public static String fromBytes(byte[] data) {
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public static String fromBytes(byte[] data, int offset, int length) {
		return new String(data, offset, length, StandardCharsets.UTF_8);
	}

	public static String fromBytes(byte[] data, String charset) {
		return new String(data, Charset.forName(charset));
	}

	public static String asciiString(byte[] data) {
		return new String(data, StandardCharsets.US_ASCII);
	}

	public static String localString(byte[] data) {
		return new String(data, Charset.defaultCharset());
	}

	/** A fixed-width field of single-byte (ISO-8859-1) characters. */
	public static String readString(byte[] data, int offset, int length) {
		return new String(data, offset, length, StandardCharsets.ISO_8859_1);
	}

	/** A field of UTF-8 text. */
	public static String readText(byte[] data, int offset, int length) {
		return new String(data, offset, length, StandardCharsets.UTF_8);
	}

	public static boolean hasHighBytes(byte[] data) {
		for (byte b : data) {
			if (b < 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean isValidUtf8(byte[] data) {
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data));
			return true;
		} catch (CharacterCodingException ex) {
			return false;
		}
	}

	/** Bytes as ASCII text, with a dot for each byte that is not printable. */
	public static String toPrintable(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length);
		for (byte b : data) {
			sb.append(b >= 32 && b <= 126 ? (char) b : '.');
		}
		return sb.toString();
	}

	public static byte[] copy(byte[] data) {
		return data == null ? null : data.clone();
	}

	public static byte[] copy(byte[] data, int offset, int length) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	public static byte[] concat(byte[] a, byte[] b) {
		byte[] result = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	public static boolean bytesEqual(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	/** The value as length big-endian bytes. */
	public static byte[] toBytes(int value, int length) {
		byte[] result = new byte[length];
		writeLong(value, result, 0, length);
		return result;
	}

	/** Writes the value big-endian into length bytes from offset; bytes beyond 8 are zero. */
	public static void writeLong(long value, byte[] target, int offset, int length) {
		for (int i = length - 1; i >= 0; i--) {
			int shift = 8 * (length - 1 - i);
			target[offset + i] = shift < 64 ? (byte) (value >>> shift) : 0;
		}
	}

	/** Reads length big-endian bytes from offset as an unsigned number. */
	public static int toInt(byte[] data, int offset, int length) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}

	// ---- hex, hashes and encodings ----

	public static String toHex(byte[] data) {
		return StringUtils.toHex(data, false);
	}

	/** The low length bytes of a value as 2 * length hex digits. */
	public static String toHex(int value, int length, boolean upperCase) {
		long masked = value & (length >= 4 ? 0xffffffffL : (1L << (8 * length)) - 1);
		String hex = Long.toHexString(masked);
		StringBuilder sb = new StringBuilder();
		for (int i = hex.length(); i < 2 * length; i++) {
			sb.append('0');
		}
		sb.append(hex);
		return upperCase ? sb.toString().toUpperCase(Locale.ROOT) : sb.toString();
	}

	public static byte[] sha1(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static String encodeBase64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** Decodes Base64 or Base64url, with or without padding. */
	public static byte[] decodeBase64(String s) {
		String t = s.trim().replace('-', '+').replace('_', '/').replaceAll("\\s", "");
		while (t.length() % 4 != 0) {
			t += "=";
		}
		return Base64.getDecoder().decode(t);
	}

	public static boolean isValidBase64(byte[] data) {
		if (data.length % 4 == 1) {
			return false;
		}
		for (byte b : data) {
			char c = (char) b;
			if (!(Character.isLetterOrDigit(c) && c < 128) && c != '+' && c != '/' && c != '=' && c != '-' && c != '_') {
				return false;
			}
		}
		return true;
	}

	/** The text encoded with ENCODING_URL, ENCODING_HEX or ENCODING_BASE64URL. */
	public static String encode(int encoding, String text) {
		return fromBytes(encodeBytes(encoding, toBytes(text)));
	}

	public static byte[] encodeBytes(int encoding, byte[] data) {
		return format(encoding, data, 0, data.length, false);
	}

	/** Encodes a part of the data; with lineBreaks, a CRLF follows every 76 characters. */
	public static byte[] format(int encoding, byte[] data, int offset, int length, boolean lineBreaks) {
		byte[] part = copy(data, offset, length);
		String text;
		switch (encoding) {
			case ENCODING_URL:
				text = StringUtils.urlEncode(fromBytes(part));
				break;
			case ENCODING_HEX:
				text = StringUtils.toHex(part, false);
				break;
			case ENCODING_BASE64URL:
				text = StringUtils.base64UrlEncodeBytes(part);
				break;
			default:
				throw new IllegalArgumentException("Unsupported encoding: " + encoding);
		}
		if (lineBreaks) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < text.length(); i += 76) {
				sb.append(text, i, Math.min(text.length(), i + 76)).append("\r\n");
			}
			text = sb.toString();
		}
		return asciiBytes(text);
	}

	public static String toPem(byte[] der, String label) {
		return encodePem(der, label, 4);
	}

	/** PEM text of the data; lineUnits gives the width of the Base64 lines in units of 16 characters. */
	public static String encodePem(byte[] der, String label, int lineUnits) {
		String b64 = encodeBase64(der);
		int width = Math.max(1, lineUnits) * PEM_LINE_UNIT;
		StringBuilder sb = new StringBuilder("-----BEGIN ").append(label).append("-----\r\n");
		for (int i = 0; i < b64.length(); i += width) {
			sb.append(b64, i, Math.min(b64.length(), i + width)).append("\r\n");
		}
		return sb.append("-----END ").append(label).append("-----\r\n").toString();
	}

	/** The DER bytes of the first PEM block with the label. */
	public static byte[] pemToDer(byte[] pem, String label) {
		String text = fromBytes(pem);
		String begin = "-----BEGIN " + label + "-----";
		int start = text.indexOf(begin);
		int end = text.indexOf("-----END " + label + "-----");
		if (start < 0 || end < start) {
			throw new IllegalArgumentException("No PEM block " + label + " found.");
		}
		return Base64.getMimeDecoder().decode(text.substring(start + begin.length(), end).trim());
	}

	/** Reads an ASN.1 GeneralizedTime (yyyyMMddHHmmss[.fff]Z). */
	public static Date parseTime(byte[] value) {
		String text = asciiString(value).trim();
		SimpleDateFormat format = new SimpleDateFormat(text.indexOf('.') > 0 ? "yyyyMMddHHmmss.SSS" : "yyyyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(text.endsWith("Z") ? text.substring(0, text.length() - 1) : text);
		} catch (ParseException ex) {
			throw new IllegalArgumentException("Invalid time value: " + text, ex);
		}
	}

	/**
	 * Encodes the terminal modes of a pty request: "opcode=value" pairs separated by commas or
	 * blanks become a byte opcode and a uint32 value each, ended by opcode 0.
	 */
	public static byte[] parseTerminalModes(String modes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String pair : StringUtils.split(modes == null ? "" : modes.replace(' ', ','), true, ",", true)) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				throw new IllegalArgumentException("Invalid terminal mode: " + pair);
			}
			out.write(Integer.parseInt(pair.substring(0, eq).trim()));
			byte[] value = new byte[4];
			writeLong(Long.parseLong(pair.substring(eq + 1).trim()), value, 0, 4);
			out.write(value, 0, 4);
		}
		out.write(0);
		return out.toByteArray();
	}
}
