/*
 * Wraps a mutable string that is never null: the constructor and clear set it to empty, and
 * setText maps null to empty. Every mutator returns 0, and getText, getContent and getRaw all
 * return the same value. As a value it is that text, compared without regard to case unless it
 * was made case sensitive.
 */
package ObroVo;

public class StringValue extends Value {

    private String value;

    private boolean caseSensitive;

    public StringValue() {
        this.value = "";
    }

    /**
     * A text value of the JDBC type; a case sensitive value equals only text with the same case.
     */
    public StringValue(String text, int sqlType, boolean caseSensitive) {
        super(text == null ? "" : text, sqlType);
        this.value = text == null ? "" : text;
        this.caseSensitive = caseSensitive;
    }

    @Override
    public Object getObject() {
        return this.value;
    }

    @Override
    public boolean equals(Object other) {
        if (caseSensitive && other instanceof Value) {
            return this.value.equals(String.valueOf(((Value) other).getObject()));
        }
        return other instanceof Value && Arithmetic.key(this.value).equals(Arithmetic.key(((Value) other).getObject()));
    }

    @Override
    public int hashCode() {
        return caseSensitive ? this.value.hashCode() : Arithmetic.key(this.value).hashCode();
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
