package ObroVo;

/*
 * One configuration setting handed to a component's config handler: "Name=Value" sets the
 * setting, "Name" alone asks for its value (isGet). An indexed setting is written
 * "Name[2]=Value". Names are matched ignoring case; the value is given trimmed by getValue and
 * as written by getRawValue.
 */
public class ConfigProperty {
    private final String name;
    private final int index;
    private final String rawValue;

    public ConfigProperty(String setting) {
        String text = (setting == null) ? "" : setting;
        int eq = text.indexOf('=');
        String key = (eq < 0 ? text : text.substring(0, eq)).trim();
        this.rawValue = (eq < 0) ? null : text.substring(eq + 1);
        int open = key.indexOf('[');
        int close = key.lastIndexOf(']');
        int idx = -1;
        if (open > 0 && close > open) {
            try {
                idx = Integer.parseInt(key.substring(open + 1, close).trim());
                key = key.substring(0, open).trim();
            } catch (NumberFormatException e) {
                idx = -1;
            }
        }
        this.name = key;
        this.index = idx;
    }

    public String getName() {
        return name;
    }

    /** The index given in brackets after the name, or -1 when there is none. */
    public int getIndex() {
        return index;
    }

    public boolean isNamed(String settingName) {
        return name.equalsIgnoreCase(settingName);
    }

    /** True when the value is asked for, false when the setting is set. */
    public boolean isGet() {
        return rawValue == null;
    }

    public String getRawValue() {
        return (rawValue == null) ? "" : rawValue;
    }

    public String getValue() {
        return getRawValue().trim();
    }

    /** "True" (in any case) or "1" give true; any other value false. */
    public boolean getBoolean() {
        String value = getValue();
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public int getInt() {
        try {
            return Integer.parseInt(getValue());
        } catch (NumberFormatException e) {
            throw new AsnException(202, "The value \"" + getValue() + "\" of " + name + " is not a valid integer.");
        }
    }
}
