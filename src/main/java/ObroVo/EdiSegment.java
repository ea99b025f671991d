package ObroVo;

import java.util.Vector;

/**
 * One EDI segment: its tag, its name (from the schema, else the tag), its position among the
 * segments read (from 1), its text as written and its data elements with where each starts and
 * ends in the input. A cursor walks the elements (next, rewind).
 */
class EdiSegment {
    private final String tag;
    private final String name;
    private final int position;
    private final String data;
    private final int end;
    private final Vector<EdiElement> elements = new Vector<EdiElement>();
    private final Vector<int[]> offsets = new Vector<int[]>();
    private int cursor = 0;

    EdiSegment(String tag, String name, int position, String data, int end) {
        this.tag = tag;
        this.name = name;
        this.position = position;
        this.data = data;
        this.end = end;
    }

    void addElement(EdiElement element, int start, int stop) {
        this.elements.add(element);
        this.offsets.add(new int[] { start, stop });
    }

    public String getTag() {
        return this.tag;
    }

    public String getName() {
        return this.name;
    }

    public int getPosition() {
        return this.position;
    }

    public String getData() {
        return this.data;
    }

    public int getElementCount() {
        return this.elements.size();
    }

    /** The data element at index (0 is the first after the tag). */
    public EdiElement getElement(int index) {
        return this.elements.get(index);
    }

    /** Where data element number n (from 1) starts in the input; past the last one, the segment's end. */
    public int getElementStart(int number) {
        return number >= 1 && number <= this.offsets.size() ? this.offsets.get(number - 1)[0] : this.end;
    }

    /** Where data element number n (from 1) ends in the input; past the last one, the segment's end. */
    public int getElementEnd(int number) {
        return number >= 1 && number <= this.offsets.size() ? this.offsets.get(number - 1)[1] : this.end;
    }

    /** The next data element of the cursor, or null after the last. */
    public EdiElement next() {
        return this.cursor < this.elements.size() ? this.elements.get(this.cursor++) : null;
    }

    public void rewind() {
        this.cursor = 0;
    }
}
