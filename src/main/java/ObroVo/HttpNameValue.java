package ObroVo;

/**
 * A name and a value, such as an HTTP header or a query parameter of a request.
 */
public class HttpNameValue {
    private String name = "";
    private String value = "";

    public HttpNameValue() {
    }

    public HttpNameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Orders pairs by name, case-insensitively. When distinct is false, pairs of equal names are
     * ordered by value.
     */
    public int compareTo(HttpNameValue other, boolean distinct) {
        int c = name.toLowerCase().compareTo(other.name.toLowerCase());
        if (c == 0 && !distinct) {
            c = value.compareTo(other.value);
        }
        return c;
    }
}
