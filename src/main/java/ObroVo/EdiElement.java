package ObroVo;

/**
 * One data element of an EDI segment: its name (segment tag and 2-digit position, "BEG03"),
 * its value with release characters taken out, and the value as it was written.
 */
class EdiElement {
    private final String name;
    private final String value;
    private final String rawValue;

    EdiElement(String name, String value, String rawValue) {
        this.name = name;
        this.value = value;
        this.rawValue = rawValue;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public String getRawValue() {
        return this.rawValue;
    }
}
