/*
 * Holds one record's name, value and type text in reusable buffers, together with a count. The
 * constructor calls reset, so a new instance starts with empty buffers and zeroed counters.
 */
package ObroVo;

public class RecordState
    implements Cloneable {
    private TextBuffer nameBuffer = new TextBuffer();
    private TextBuffer valueBuffer = new TextBuffer();
    private TextBuffer typeBuffer = new TextBuffer();
    private int count;
    private int position;

    public RecordState() {
        this.reset();
    }

    public void reset() {
        count = 0;
        position = 0;
        nameBuffer.clear();
        valueBuffer.clear();
        typeBuffer.clear();
    }

    public String getName() {
        return nameBuffer.getText();
    }

    public void setName(String name) {
        nameBuffer.setText(name);
    }

    public String getValue() {
        return valueBuffer.getText();
    }

    public void setValue(String value) {
        valueBuffer.setText(value);
    }

    public String getType() {
        return typeBuffer.getText();
    }

    public void setType(String type) {
        typeBuffer.setText(type);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields but shares the same buffer objects. Each buffer is
        // therefore replaced with a new one holding the same text. Without this, calling setName
        // on the copy would also change the original.
        RecordState copy = (RecordState) super.clone();
        copy.nameBuffer = new TextBuffer();
        copy.nameBuffer.setText(nameBuffer.getText());
        copy.valueBuffer = new TextBuffer();
        copy.valueBuffer.setText(valueBuffer.getText());
        copy.typeBuffer = new TextBuffer();
        copy.typeBuffer.setText(typeBuffer.getText());
        return copy;
    }
}
