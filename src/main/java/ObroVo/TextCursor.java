/*
 * Holds text in a TextBuffer with a separate length counter; reset empties both and sets marker to
 * -1.
 */
package ObroVo;

public class TextCursor implements Cloneable {

    private TextBuffer buffer;
    private int length;
    private int marker;

    public TextCursor(){
        buffer = new TextBuffer();

        reset();
    }


    public void reset(){
        marker = -1;
        length = 0;

        buffer.clear();
    }

    public void copyTo(TextBuffer buffer){
        buffer.clear();
        buffer.set(this.buffer.getText(), this.buffer.size());
    }

    public String getText(){
        return buffer.getText();
    }

    /**
     * Appends to the existing text rather than replacing it, so call reset first to replace it.
     */
    public void setText(String text){
        buffer.append(text);
    }

    public int getLength(){
        return length;
    }

    /**
     * Stored apart from the text, so setText does not update it.
     */
    public void setLength(int length){
        this.length = length;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        TextCursor copy = (TextCursor) super.clone();
        copy.buffer = new TextBuffer();
        copyTo(copy.buffer);
        return copy;
    }
}
