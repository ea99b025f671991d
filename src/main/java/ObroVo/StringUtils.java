package ObroVo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static string helpers used across the driver: null-safe comparison and parsing, "{0}"
 * templates, splitting, XML/JSON/URL escaping, byte and Base64 conversion, exception messages,
 * and a few file and platform helpers.
 */
public final class StringUtils {
    public static final String NEW_LINE = System.lineSeparator();
    /** Separates the messages of several errors joined into one text. */
    public static final String SEPARATOR = NEW_LINE;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int ABBREVIATE_LENGTH = 100;

    private StringUtils() {
    }

    // ---- comparison ----

    /** Case-insensitive equality; two nulls are equal. */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Case-sensitive equality; two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean equalsSafe(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean textEquals(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean isSame(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    /** Compares the rest of a from aOffset with the rest of b from bOffset, ignoring case. */
    public static boolean regionEquals(String a, int aOffset, String b, int bOffset) {
        if (a == null || b == null || aOffset > a.length() || bOffset > b.length()) {
            return false;
        }
        return a.substring(aOffset).equalsIgnoreCase(b.substring(bOffset));
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(String s) {
        return isNullOrEmpty(s);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNumeric(String s) {
        if (isNullOrEmpty(s)) {
            return false;
        }
        int start = s.charAt(0) == '-' ? 1 : 0;
        if (start == s.length()) {
            return false;
        }
        for (int i = start; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean containsIgnoreCase(String text, String part) {
        return contains(text, part, true);
    }

    public static boolean contains(String text, String part, boolean ignoreCase) {
        if (text == null || part == null) {
            return false;
        }
        return ignoreCase ? text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : text.contains(part);
    }

    /** True when the array holds the value (ignoring case). */
    public static boolean contains(String[] values, String value) {
        return indexOf(values, value) > -1;
    }

    /** Index of the first element equal to value ignoring case, or -1. */
    public static int indexOf(String[] values, String value) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (equalsIgnoreCase(values[i], value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean startsWith(String text, String prefix) {
        return startsWith(text, prefix, false);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        if (text == null || prefix == null) {
            return false;
        }
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    /** Matches text against a pattern with the wildcards * and ?, ignoring case. */
    public static boolean matches(String text, String pattern) {
        if (text == null || pattern == null) {
            return text == pattern;
        }
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '*' || c == '?') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
    }

    /** Turns a SQL LIKE pattern (% and _, with \ escapes) into a * and ? wildcard pattern. */
    public static String likeToWildcard(String like) {
        if (like == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(like.length());
        for (int i = 0; i < like.length(); i++) {
            char c = like.charAt(i);
            if (c == '\\' && i + 1 < like.length()) {
                sb.append(like.charAt(++i));
            } else if (c == '%') {
                sb.append('*');
            } else if (c == '_') {
                sb.append('?');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---- parsing ----

    /** "true", "yes", "on" and "1" are true, "false", "no", "off" and "0" false; anything else gives the default. */
    public static boolean toBoolean(String s, boolean defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        String v = s.trim();
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1")) {
            return true;
        }
        if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equalsIgnoreCase("off") || v.equals("0")) {
            return false;
        }
        return defaultValue;
    }

    public static boolean parseBoolean(String s, boolean defaultValue) {
        return toBoolean(s, defaultValue);
    }

    /** Parses an int; throws NumberFormatException for text that is not one. */
    public static int parseInt(String s) {
        if (s == null) {
            throw new NumberFormatException("null");
        }
        return Integer.parseInt(s.trim());
    }

    public static int parseInt(String s, int defaultValue) {
        try {
            return isBlank(s) ? defaultValue : Integer.parseInt(s.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static int toInt(String s, int defaultValue) {
        return parseInt(s, defaultValue);
    }

    /** Parses the text of a value as a long; null or text that is not one gives the default. */
    public static long parseLong(Object value, long defaultValue) {
        String s = value == null ? null : value.toString();
        try {
            return isBlank(s) ? defaultValue : Long.parseLong(s.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static double parseDouble(String s, double defaultValue) {
        try {
            return isBlank(s) ? defaultValue : Double.parseDouble(s.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /** Like parseDouble, but text that is not a number is an error rather than the default. */
    public static double parseNumber(String s, double defaultValue) throws ConnectorException {
        if (isBlank(s)) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException ex) {
            throw new ConnectorException("CoreException", "The value '" + s + "' is not a valid number.");
        }
    }

    public static BigDecimal toDecimal(String s, BigDecimal defaultValue) {
        try {
            return isBlank(s) ? defaultValue : new BigDecimal(s.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /** Reads a date: empty text gives the default, else it is parsed with the pattern or, without one, as ISO text. */
    public static DateValue parseDate(String text, DateValue defaultValue, String pattern) {
        if (isBlank(text)) {
            return defaultValue;
        }
        return isNullOrEmpty(pattern) ? DateValue.parse(text) : DateValue.parse(text, pattern);
    }

    // ---- conversion to text ----

    public static String valueOf(int value) {
        return Integer.toString(value);
    }

    public static String valueOf(long value) {
        return Long.toString(value);
    }

    public static String valueToString(Object value) {
        return value == null ? null : value.toString();
    }

    /** Shortest plain text of a number, without exponent or trailing zeros. */
    public static String formatDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.toString(value);
        }
        return formatDecimal(BigDecimal.valueOf(value));
    }

    public static String formatDecimal(BigDecimal value) {
        if (value == null) {
            return null;
        }
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    /** English name of a week day, 0 being Monday and 6 Sunday. */
    public static String dayName(int day) {
        return DayOfWeek.of(day % 7 + 1).getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    }

    /** A formatter of the date with a pattern and language; its format method takes the time zone. */
    public static ZonedDateText createFormatter(String pattern, DateValue date, String language) {
        return new ZonedDateText(pattern, date, isNullOrEmpty(language) ? Locale.getDefault() : Locale.forLanguageTag(language));
    }

    /** Formats one date in a time zone chosen at the end. */
    public static final class ZonedDateText {
        private final String pattern;
        private final DateValue date;
        private final Locale locale;

        ZonedDateText(String pattern, DateValue date, Locale locale) {
            this.pattern = isNullOrEmpty(pattern) ? "yyyy-MM-dd'T'HH:mm:ss" : pattern;
            this.date = date;
            this.locale = locale;
        }

        /** The date on the wall clock of the given zone (local time when empty), formatted. */
        public String format(String timeZone) {
            DateValue value = (DateValue) date.clone();
            if (!isNullOrEmpty(timeZone)) {
                value.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            return value.format(pattern, locale);
        }
    }

    // ---- case and trimming ----

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    public static String normalizeCase(String s) {
        return toLowerCase(s);
    }

    public static String toUpperCase(String s) {
        return s == null ? null : s.toUpperCase(Locale.ROOT);
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static String rtrim(String s) {
        if (s == null) {
            return null;
        }
        int end = s.length();
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(0, end);
    }

    public static String trimLeft(String s) {
        if (s == null) {
            return null;
        }
        int start = 0;
        while (start < s.length() && Character.isWhitespace(s.charAt(start))) {
            start++;
        }
        return s.substring(start);
    }

    /** Trimmed text; null becomes the empty string. */
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    public static String normalize(String s, boolean lowerCase) {
        String value = normalize(s);
        return lowerCase ? value.toLowerCase(Locale.ROOT) : value;
    }

    /** The lookup key of a name: trimmed and lower case. */
    public static String normalizeName(String name) {
        return name == null ? null : name.trim().toLowerCase(Locale.ROOT);
    }

    /** As normalizeName, first taking off enclosing [], "" or `` quotes when stripQuotes is set. */
    public static String normalizeName(String name, boolean stripQuotes) {
        if (name == null) {
            return null;
        }
        String value = name.trim();
        if (stripQuotes && value.length() >= 2) {
            char first = value.charAt(0);
            char last = value.charAt(value.length() - 1);
            if ((first == '[' && last == ']') || (first == '"' && last == '"') || (first == '`' && last == '`')) {
                value = value.substring(1, value.length() - 1);
            }
        }
        return normalizeName(value);
    }

    /** A simple name keeps letters, digits and underscores; every other character becomes an underscore. */
    public static String toSimpleName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (char c : name.trim().toCharArray()) {
            sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
        }
        return sb.toString();
    }

    /** The full name is the name as given, trimmed. */
    public static String toFullName(String name) {
        return trim(name);
    }

    /** Long text cut to a readable length for logs. */
    public static String abbreviate(String s) {
        if (s == null || s.length() <= ABBREVIATE_LENGTH) {
            return s;
        }
        return s.substring(0, ABBREVIATE_LENGTH - 3) + "...";
    }

    /** Takes off enclosing double or single quotes; with unescape, JSON escapes are read too. */
    public static String unquote(String s, boolean unescape) {
        if (s == null) {
            return null;
        }
        String value = s;
        if (value.length() >= 2 && (value.charAt(0) == '"' || value.charAt(0) == '\'') && value.charAt(value.length() - 1) == value.charAt(0)) {
            value = value.substring(1, value.length() - 1);
        }
        return unescape ? unescape(value) : value;
    }

    public static String defaultIfNull(String s, String defaultValue) {
        return s == null ? defaultValue : s;
    }

    public static String defaultIfEmpty(String s, String defaultValue) {
        return isNullOrEmpty(s) ? defaultValue : s;
    }

    // ---- exceptions ----

    /** The message of an exception, else that of its cause, else its class name. */
    public static String getMessage(Throwable e) {
        if (e == null) {
            return "";
        }
        String message = e.getMessage();
        if (!isNullOrEmpty(message)) {
            return message;
        }
        return e.getCause() != null && e.getCause() != e ? getMessage(e.getCause()) : e.getClass().getName();
    }

    public static String getErrorMessage(Throwable e) {
        return getMessage(e);
    }

    public static String describe(Throwable e) {
        return getMessage(e);
    }

    public static String getExceptionName(Throwable e) {
        return e == null ? "" : e.getClass().getSimpleName();
    }

    public static String getStackTrace(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** True when the exception or one of its causes is of the given type. */
    public static boolean isCausedBy(Throwable e, Class<? extends Throwable> type) {
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (type.isInstance(t)) {
                return true;
            }
        }
        return false;
    }

    /** The name a function reports in its errors: its class name. */
    public static String getName(Object function) {
        return function == null ? "" : function.getClass().getSimpleName();
    }

    // ---- templates, splitting and joining ----

    /** Puts args[i] in place of each "{i}" of the template in one pass; other text stays as it is. */
    public static String format(String template, String... args) {
        if (template == null || args == null) {
            return template;
        }
        StringBuilder sb = new StringBuilder(template.length() + 16 * args.length);
        int i = 0;
        while (i < template.length()) {
            char c = template.charAt(i);
            int close = c == '{' ? template.indexOf('}', i + 1) : -1;
            if (close > i + 1 && isNumeric(template.substring(i + 1, close)) && template.charAt(i + 1) != '-') {
                int index = parseInt(template.substring(i + 1, close), -1);
                if (index >= 0 && index < args.length) {
                    sb.append(args[index] == null ? "" : args[index]);
                    i = close + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * The settings text of a JDBC URL: what follows its prefix ([alias:]jdbc:[cdata:]name:). When
     * the first entry of that text is no Name=Value pair but has the form of the pattern, such as
     * "${server}:${port}/${database}" for "host:1433/db", the entry becomes Name=Value pairs.
     */
    public static String applyPattern(String url, String pattern) {
        if (url == null) {
            return null;
        }
        Matcher prefix = Pattern.compile("^(?:[^:;=]*:)?jdbc:(?:cdata:)?[^:;=]*:", Pattern.CASE_INSENSITIVE).matcher(url);
        String settings = prefix.find() ? url.substring(prefix.end()) : url;
        int end = settings.indexOf(';');
        String first = end < 0 ? settings : settings.substring(0, end);
        if (pattern == null || first.indexOf('=') >= 0 || first.trim().length() == 0) {
            return settings;
        }
        List<String> names = new ArrayList<String>();
        StringBuilder regex = new StringBuilder("^");
        Matcher m = Pattern.compile("\\$\\{([^}]*)\\}").matcher(pattern);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(pattern.substring(last, m.start()))).append("(.*?)");
            names.add(m.group(1).trim());
            last = m.end();
        }
        regex.append(Pattern.quote(pattern.substring(last))).append("$");
        Matcher values = Pattern.compile(regex.toString()).matcher(first.trim());
        if (!values.matches()) {
            return settings;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.group(i + 1)).append(';');
        }
        return sb.append(end < 0 ? "" : settings.substring(end + 1)).toString();
    }

    /** Replaces every occurrence of a text (no patterns); null text stays null. */
    public static String replace(String text, String oldValue, String newValue) {
        if (text == null || isNullOrEmpty(oldValue)) {
            return text;
        }
        return text.replace(oldValue, newValue == null ? "" : newValue);
    }

    public static String[] split(String text, String delimiter) {
        return split(text, false, delimiter, false);
    }

    public static String[] split(String text, char delimiter) {
        return split(text, false, String.valueOf(delimiter), false);
    }

    /** With trim the parts are trimmed and the empty ones dropped (a list "a;b;" has two items). */
    public static String[] split(String text, boolean trim, char delimiter) {
        return split(text, trim, String.valueOf(delimiter), trim);
    }

    public static String[] split(String text, boolean trim, String delimiter) {
        return split(text, trim, delimiter, trim);
    }

    /**
     * Splits at every occurrence of the delimiter text; empty parts are kept unless removeEmpty
     * is set (a part of blanks is not empty, even where trim then empties it). Null text gives an
     * empty array.
     */
    public static String[] split(String text, boolean trim, String delimiter, boolean removeEmpty) {
        if (text == null) {
            return new String[0];
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        if (!isNullOrEmpty(delimiter)) {
            int pos;
            while ((pos = text.indexOf(delimiter, start)) >= 0) {
                parts.add(text.substring(start, pos));
                start = pos + delimiter.length();
            }
        }
        parts.add(text.substring(start));
        List<String> result = new ArrayList<String>(parts.size());
        for (String part : parts) {
            if (!removeEmpty || part.length() > 0) {
                result.add(trim ? part.trim() : part);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    public static String join(String separator, String[] parts) {
        return join(separator, parts, false);
    }

    public static String join(String separator, Collection<String> parts) {
        return join(separator, toStringArray(parts), false);
    }

    public static String join(String separator, String[] parts, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (skipEmpty && isNullOrEmpty(part)) {
                    continue;
                }
                if (sb.length() > 0 && separator != null) {
                    sb.append(separator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static String[] sorted(String[] values) {
        String[] copy = values == null ? new String[0] : values.clone();
        Arrays.sort(copy);
        return copy;
    }

    public static String[] getKeys(Hashtable<?, ?> table) {
        List<String> keys = new ArrayList<String>();
        for (Enumeration<?> e = table.keys(); e.hasMoreElements();) {
            keys.add(String.valueOf(e.nextElement()));
        }
        return keys.toArray(new String[keys.size()]);
    }

    public static String[] toStringArray(Collection<String> values) {
        return values == null ? new String[0] : values.toArray(new String[values.size()]);
    }

    // ---- escaping ----

    public static String escapeXml(String text) {
        return escapeXml(text, false, true);
    }

    /**
     * Escapes &amp;, &lt; and &gt;; quotes too when escapeQuotes is set, and characters above
     * ASCII as numeric references when escapeNonAscii is set.
     */
    public static String escapeXml(String text, boolean escapeNonAscii, boolean escapeQuotes) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"':
                    sb.append(escapeQuotes ? "&quot;" : "\"");
                    break;
                case '\'':
                    sb.append(escapeQuotes ? "&apos;" : "'");
                    break;
                default:
                    if (escapeNonAscii && c > 127) {
                        sb.append("&#").append((int) c).append(';');
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /** The text of a formatter value made safe for XML: see transform(String, boolean). */
    public static String transform(String text) {
        return transform(text, false);
    }

    /** Escapes markup characters and quotes for XML; characters above ASCII too when escapeNonAscii is set. */
    public static String transform(String text, boolean escapeNonAscii) {
        return escapeXml(text, escapeNonAscii, true);
    }

    /** Reads the five named XML entities and numeric character references. */
    public static String unescapeXml(String text) {
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int semi = c == '&' ? text.indexOf(';', i) : -1;
            if (semi > i + 1 && semi - i <= 10) {
                String entity = text.substring(i + 1, semi);
                String value = null;
                if (entity.equals("amp")) {
                    value = "&";
                } else if (entity.equals("lt")) {
                    value = "<";
                } else if (entity.equals("gt")) {
                    value = ">";
                } else if (entity.equals("quot")) {
                    value = "\"";
                } else if (entity.equals("apos")) {
                    value = "'";
                } else if (entity.startsWith("#")) {
                    try {
                        int code = entity.startsWith("#x") || entity.startsWith("#X") ? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1));
                        value = new String(Character.toChars(code));
                    } catch (IllegalArgumentException ex) {
                        value = null;
                    }
                }
                if (value != null) {
                    sb.append(value);
                    i = semi + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    public static String quoteJson(String text) {
        return quoteJson(text, true);
    }

    /** Escapes text for a JSON string, within double quotes when quote is set. */
    public static String quoteJson(String text, boolean quote) {
        StringBuilder sb = new StringBuilder();
        if (quote) {
            sb.append('"');
        }
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\b': sb.append("\\b"); break;
                    case '\f': sb.append("\\f"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
        }
        if (quote) {
            sb.append('"');
        }
        return sb.toString();
    }

    /** Reads the escapes of a JSON string (\" \\ \/ \b \f \n \r \t \\uXXXX). */
    public static String unescape(String text) {
        if (text == null || text.indexOf('\\') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\' || i + 1 == text.length()) {
                sb.append(c);
                continue;
            }
            char n = text.charAt(++i);
            switch (n) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    if (i + 4 < text.length()) {
                        try {
                            sb.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                            i += 4;
                            break;
                        } catch (NumberFormatException ex) {
                            // not a code: kept as written
                        }
                    }
                    sb.append("\\u");
                    break;
                default:
                    sb.append(n);
            }
        }
        return sb.toString();
    }

    /** Puts the escape character before every listed character. */
    public static String escapeChars(String text, char[] chars, char escape) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (char c : text.toCharArray()) {
            for (char special : chars) {
                if (c == special) {
                    sb.append(escape);
                    break;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Appends the value as the text of a SQL string literal (quotes doubled); true when there is no value. */
    public static boolean escapeInto(String value, StringBuilder out) {
        if (value == null) {
            return true;
        }
        out.append(value.replace("'", "''"));
        return false;
    }

    /** Encodes a name for use as an XML name: characters not allowed there become _xHHHH_. */
    public static String encodeName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length() + 8);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            boolean valid = Character.isLetter(c) || c == '_' || (i > 0 && (Character.isDigit(c) || c == '.' || c == '-'));
            if (valid && !(c == '_' && name.startsWith("_x", i))) {
                sb.append(c);
            } else {
                sb.append(String.format("_x%04X_", (int) c));
            }
        }
        return sb.toString();
    }

    /** URL-encodes text as UTF-8, a blank becoming %20. */
    public static String urlEncode(String text) {
        return urlEncodePlus(text).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /** URL-encodes text as UTF-8 for forms, a blank becoming +. */
    public static String urlEncodePlus(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    // ---- bytes ----

    public static byte[] toBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(String text, String charset) {
        return text == null ? new byte[0] : text.getBytes(Charset.forName(charset));
    }

    public static String fromBytes(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static String fromBytes(byte[] data, String charset) {
        return data == null ? null : new String(data, Charset.forName(charset));
    }

    public static String fromBytes(byte[] data, int offset, int length, String charset) {
        return new String(data, offset, length, Charset.forName(charset));
    }

    public static InputStream toInputStream(String text) {
        return new ByteArrayInputStream(toBytes(text));
    }

    public static String encodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decodeBase64(String text) {
        return Base64.getMimeDecoder().decode(text == null ? "" : text.trim());
    }

    /** Base64url without padding of the UTF-8 bytes of the text. */
    public static String base64UrlEncode(String text) {
        return base64UrlEncodeBytes(toBytes(text));
    }

    public static String base64UrlEncodeBytes(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    public static String toHex(byte[] data) {
        return toHex(data, true);
    }

    public static String toHex(byte[] data, boolean lowerCase) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format(lowerCase ? "%02x" : "%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** Hash of the data; names such as SHA1 or SHA256 are read as SHA-1 and SHA-256. */
    public static byte[] digest(String algorithm, byte[] data) {
        String name = algorithm.toUpperCase(Locale.ROOT);
        if (name.matches("SHA\\d+")) {
            name = "SHA-" + name.substring(3);
        }
        try {
            return MessageDigest.getInstance(name).digest(data);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalArgumentException("Unknown hash algorithm: " + algorithm, ex);
        }
    }

    // ---- files ----

    public static String combinePath(String folder, String name) {
        return isNullOrEmpty(folder) ? name : Paths.get(folder, name).toString();
    }

    public static boolean deleteFile(String path) {
        return !isNullOrEmpty(path) && new File(path).delete();
    }

    public static boolean fileExists(String path) {
        return !isNullOrEmpty(path) && new File(path).isFile();
    }

    /** Last change of the file in ms, 0 when it does not exist. */
    public static long lastModified(String path) {
        return new File(path).lastModified();
    }

    public static String getTempFolder() {
        return System.getProperty("java.io.tmpdir");
    }

    public static String getDirectoryName(String path) {
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    /** The extension with its dot, or empty text. */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    public static String getFileNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** True when the text names an existing file rather than holding content. */
    public static boolean isFilePath(String text) {
        if (isBlank(text) || text.indexOf('\n') >= 0 || text.startsWith("-----")) {
            return false;
        }
        try {
            return new File(text.trim()).isFile();
        } catch (SecurityException ex) {
            return false;
        }
    }

    /**
     * Expands %NAME% environment references in a path; %APPDATA% stands for the user's home
     * folder where the variable is not set.
     */
    public static String resolvePath(String path) {
        if (path == null) {
            return null;
        }
        Matcher m = Pattern.compile("%([^%]+)%").matcher(path);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = System.getenv(m.group(1));
            if (value == null && m.group(1).equalsIgnoreCase("APPDATA")) {
                value = System.getProperty("user.home");
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(sb);
        return new File(sb.toString()).getAbsolutePath();
    }

    public static void writeToFile(String text, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(toBytes(text));
        }
    }

    public static URL getResource(String path) {
        URL url = StringUtils.class.getResource(path);
        if (url == null && path.startsWith("/")) {
            url = StringUtils.class.getClassLoader().getResource(path.substring(1));
        }
        return url;
    }

    public static String readResource(String path, String charset) throws IOException {
        URL url = getResource(path);
        if (url == null) {
            throw new IOException("The resource " + path + " was not found.");
        }
        try (InputStream in = url.openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), Charset.forName(charset));
        }
    }

    /**
     * Takes the lock of a file by creating path.lock; gives the lock file path, or empty text
     * when another holder has it. The owner, if any, is written into the lock file.
     */
    public static String tryLock(String owner, String path) {
        File lock = new File(path + ".lock");
        try {
            if (!lock.createNewFile()) {
                return "";
            }
            if (owner != null) {
                Files.write(lock.toPath(), toBytes(owner));
            }
            return lock.getPath();
        } catch (IOException ex) {
            return "";
        }
    }

    /** Waits on the monitor for up to the given time; an interrupt ends the wait and is kept on the thread when keepInterrupt is set. */
    public static void pause(Object monitor, int millis, boolean keepInterrupt) {
        synchronized (monitor) {
            try {
                monitor.wait(millis);
            } catch (InterruptedException ex) {
                if (keepInterrupt) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    // ---- platform and misc ----

    public static String getSystemProperty(String name, String defaultValue) {
        try {
            return System.getProperty(name, defaultValue);
        } catch (SecurityException ex) {
            return defaultValue;
        }
    }

    public static String getOsName() {
        return getSystemProperty("os.name", "");
    }

    /** Whether the OS name belongs to the platform family Unix, Mac or Windows (else by name). */
    public static boolean platformMatches(String platform, String osName) {
        String os = osName == null ? "" : osName.toLowerCase(Locale.ROOT);
        if (equalsIgnoreCase(platform, "Unix")) {
            return os.contains("nix") || os.contains("nux") || os.contains("aix") || os.contains("sunos") || os.contains("bsd");
        }
        if (equalsIgnoreCase(platform, "Mac")) {
            return os.contains("mac") || os.contains("darwin");
        }
        if (equalsIgnoreCase(platform, "Windows")) {
            return os.startsWith("win");
        }
        return containsIgnoreCase(os, platform);
    }

    /**
     * Whether a URL or driver name stands for the driver class: it holds the class name or the
     * driver's product part (the third part of cdata.jdbc.product.Class).
     */
    public static boolean isDriver(String url, String driverClass) {
        if (isNullOrEmpty(url) || isNullOrEmpty(driverClass)) {
            return false;
        }
        String[] parts = split(driverClass, ".");
        return containsIgnoreCase(url, driverClass) || (parts.length > 2 && containsIgnoreCase(url, parts[2]));
    }

    public static Date now() {
        return new Date();
    }

    public static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    /** The value of a property for the log: the names listed in maskedNames show only asterisks. */
    public static String formatLogValue(String name, String value, String[] maskedNames) {
        if (contains(maskedNames, name) && !isNullOrEmpty(value)) {
            return "********";
        }
        return value;
    }

    /** The password as it goes to the server; the callers hand it over as plain text. */
    public static String decodePassword(String password) {
        return password == null ? "" : password;
    }

    /** Copies the input parameters into the settings; existing settings are replaced only when overwrite is set. */
    public static void applyParams(ConnectionProperties2 input, ConnectionProperties2 settings, boolean overwrite) {
        if (input == null || settings == null) {
            return;
        }
        for (String name : input.getNames()) {
            if (overwrite || isNullOrEmpty(settings.getProperty(name))) {
                settings.set(name, input.getProperty(name));
            }
        }
    }
}
