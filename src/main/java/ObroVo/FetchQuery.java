/*
 * One item of a CRM response: a name and its row (FetchRequest) of named values. A name with
 * several values is held as "name#1", "name#2", ...; listValues gives all the values of a name
 * and listNames the names (each once) that match a pattern in which '*' stands for any text. The
 * boolean arguments ask for names to be matched with case; by default case is ignored.
 */
package ObroVo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class FetchQuery {
    private String name;
    private FetchRequest request;
    private boolean detached;

    public FetchQuery() {
        this("", new FetchRequest(false, null, null, null));
    }

    public FetchQuery(String name, FetchRequest request) {
        this.name = name;
        this.request = request == null ? new FetchRequest(false, null, null, null) : request;
    }

    public Vector getValues() {
        return this.request.getValues();
    }

    public HashMap getColumnIndexes() {
        return this.request.getColumnIndexes();
    }

    /** A detached item owns copies of its values rather than sharing the response's buffers. */
    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    /** Takes the name and values of another item; copies them when this item is detached or deep is set. */
    public void copyFrom(FetchQuery source, boolean deep) {
        this.name = source.name;
        if (this.detached || deep) {
            this.request = new FetchRequest(false, new HashMap(source.getColumnIndexes()),
                    new Vector(source.getValues()), null);
        } else {
            this.request = source.request;
        }
    }

    /** The value of the name, or null. */
    public String getValue(String fieldName) {
        return getValue(fieldName, false);
    }

    public String getValue(String fieldName, boolean matchCase) {
        String found = findName(fieldName, matchCase);
        if (found == null) {
            return null;
        }
        Object value = this.request.getValue(found);
        return value == null ? null : value.toString();
    }

    /** The names of the item (an indexed name once, without its index) that match the pattern. */
    public Vector listNames(String pattern, boolean matchCase) {
        Vector names = new Vector();
        for (Object key : getColumnIndexes().keySet()) {
            String fieldName = baseName(key.toString());
            if (matches(pattern, fieldName, matchCase) && !names.contains(fieldName)) {
                names.add(fieldName);
            }
        }
        return names;
    }

    /** The values of a name: the single value, or those of name#1, name#2, ... */
    public Vector listValues(String fieldName, boolean matchCase) {
        Vector values = new Vector();
        String single = getValue(fieldName, matchCase);
        if (single != null) {
            values.add(single);
            return values;
        }
        for (int i = 1; ; i++) {
            String value = getValue(fieldName + "#" + i, matchCase);
            if (value == null && findName(fieldName + "#" + i, matchCase) == null) {
                break;
            }
            values.add(value);
        }
        return values;
    }

    /** How many values the name has; "name#" counts the indexed values of name. */
    public int countItems(String fieldName) {
        String base = fieldName.endsWith("#") ? fieldName.substring(0, fieldName.length() - 1) : fieldName;
        return listValues(base, false).size();
    }

    private String findName(String fieldName, boolean matchCase) {
        if (fieldName == null) {
            return null;
        }
        HashMap indexes = getColumnIndexes();
        if (indexes.containsKey(fieldName)) {
            return fieldName;
        }
        if (!matchCase) {
            for (Object key : indexes.keySet()) {
                if (fieldName.equalsIgnoreCase(key.toString())) {
                    return key.toString();
                }
            }
        }
        return null;
    }

    private static String baseName(String fieldName) {
        int hash = fieldName.lastIndexOf('#');
        if (hash > 0) {
            String index = fieldName.substring(hash + 1);
            boolean digits = index.length() > 0;
            for (int i = 0; i < index.length(); i++) {
                digits &= Character.isDigit(index.charAt(i));
            }
            if (digits) {
                return fieldName.substring(0, hash);
            }
        }
        return fieldName;
    }

    private static boolean matches(String pattern, String text, boolean matchCase) {
        if (pattern == null || "*".equals(pattern)) {
            return true;
        }
        String p = matchCase ? pattern : pattern.toLowerCase();
        String t = matchCase ? text : text.toLowerCase();
        String[] parts = p.split("\\*", -1);
        int at = 0;
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (i == 0) {
                if (!t.startsWith(part)) {
                    return false;
                }
                at = part.length();
            } else if (i == parts.length - 1) {
                return t.length() - part.length() >= at && t.endsWith(part);
            } else {
                int found = t.indexOf(part, at);
                if (found < 0) {
                    return false;
                }
                at = found + part.length();
            }
        }
        return at == t.length();
    }
}
