package ObroVo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named options of a protocol connection (remote host, port, user, charset ...), read with a
 * default when an option was never set.
 */
class ProtocolOptions {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public String get(String name, String defaultValue) {
        String value = this.values.get(name.toLowerCase());
        return value == null ? defaultValue : value;
    }

    public void set(String name, String value) {
        this.values.put(name.toLowerCase(), value == null ? "" : value);
    }
}
