/*
 * Accumulates name=value pairs into one semicolon-separated string: add hands each pair and the
 * shared buffer to appendCookie, and build returns the text so far.
 */
package ObroVo;

import java.util.regex.Pattern;

public class CookieHeaderBuilder {
    private static Pattern VALUE_PATTERN = Pattern.compile("^[^\"'=;\\s\\p{Cc}]*$");
    private StringBuilder cookies = new StringBuilder();

    public void add(String key, String value) {
        appendCookie(this.cookies, key, value);
    }

    public String build() {
        return cookies.toString();
    }

    private static void appendCookie(StringBuilder cookie, String name, String value) {
        if (name == null) {
            return;
        }
        // A separator is added only after earlier text that does not already end in ';', so the
        // first pair gets none.
        if ((cookie.length() > 0) && (cookie.charAt(cookie.length() - 1) != ';')) {
            cookie.append(";");
        }
        // '=' inside the name is doubled (a=b becomes a==b); a null value leaves just name= with
        // no value.
        cookie.append(name.replaceAll("=", "=="));
        cookie.append("=");
        if (value == null) {
            return;
        }
        // Values free of quotes, '=', ';', whitespace and control characters go bare, and empty
        // becomes ''; a double quote without single quotes picks single quotes; anything else is
        // double-quoted with inner double quotes doubled.
        if (VALUE_PATTERN.matcher(value).find()) {
            cookie.append(value.equals("") ? "''" : value);
        } else if ((value.indexOf('"') > -1) && (value.indexOf('\'') == -1)) {
            cookie.append('\'');
            cookie.append(value);
            cookie.append('\'');
        } else {
            cookie.append('"');
            cookie.append(value.replaceAll("\"", "\"\""));
            cookie.append('"');
        }
    }
}
