/*
 * Wraps a mutable string that is never null: the constructor and clear set it to empty, and
 * setText maps null to empty. Every mutator returns 0, and getText, getContent and getRaw all
 * return the same value.
 */
package ObroVo;

public class StringValue {

    private String value;

    public StringValue() {
        this.value = "";
    }

    public int length() {
        return this.value.length();
    }

    public int clear() {
        this.value = "";
        return 0;
    }

    public String getText() {
        return this.value;
    }

    public String getContent() {
        return this.value;
    }

    public String getRaw() {
        return this.value;
    }

    public int setText(String textValue) {
        this.value = textValue == null ? "" : textValue;
        return 0;
    }

    public int copyFrom(StringValue other) {
        this.value = other.getRaw();
        return 0;
    }

    public int append(String aString) {
        this.value = this.value + aString;
        return 0;
    }

}
