/*
 * Accumulates the pieces of one parsed item: sixteen text fields, each a TextBuffer that callers
 * extend through append methods, plus flags and numbers that are set directly. Text only grows
 * between resets, so a caller reuses one instance by calling reset before the next item. clone
 * gives an independent copy whose buffers can be extended without touching the original.
 */
package ObroVo;

/**
 * State of parsing.
 *
 */
public class ParseState implements Cloneable {
    /**
     * Only setClosed and reset change this flag, and isClosed is its only reader in this class.
     */
    private boolean closed;

    /**
     * Each buffer is created once per instance; reset empties the buffers in place instead of
     * replacing them.
     */
    private TextBuffer name= new TextBuffer();
    private TextBuffer alias= new TextBuffer();
    private TextBuffer schema= new TextBuffer();
    private TextBuffer catalog= new TextBuffer();
    private TextBuffer table= new TextBuffer();
    private TextBuffer column= new TextBuffer();
    private TextBuffer value= new TextBuffer();
    private TextBuffer comment= new TextBuffer();
    private TextBuffer remarks= new TextBuffer();
    private TextBuffer defaultValue= new TextBuffer();
    private TextBuffer typeName= new TextBuffer();
    private TextBuffer extra= new TextBuffer();
    private TextBuffer rawText= new TextBuffer();
    private TextBuffer rawRemainder= new TextBuffer();

    private long position;
    private boolean nullable;
    private TextBuffer description= new TextBuffer();
    private boolean required;
    private int size;
    private boolean autoIncrement;
    private TextBuffer defaultExpr= new TextBuffer();

    /**
     * The buffers are already new here; calling reset also puts every scalar field to false or
     * zero, so the two construction paths agree.
     */
    public ParseState() {
        super();

        this.reset();
    }

    /**
     * reset names every field one by one, so a newly added field must be cleared here as well, or
     * its value carries over into the next item.
     */
    public void reset() {
        this.closed= false;
        this.position= 0;
        this.nullable= false;
        this.required= false;
        this.size= 0;
        this.autoIncrement= false;

        this.name.clear();
        this.alias.clear();
        this.schema.clear();
        this.catalog.clear();
        this.table.clear();
        this.column.clear();
        this.value.clear();
        this.comment.clear();
        this.remarks.clear();
        this.defaultValue.clear();
        this.typeName.clear();
        this.extra.clear();
        this.rawText.clear();
        this.rawRemainder.clear();
        this.description.clear();
        this.defaultExpr.clear();
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed= closed;
    }

    public String getName() {
        return name.getText();
    }

    /**
     * Each append method extends what the buffer already holds rather than replacing it; reset is
     * the only shown way to empty a field.
     */
    public void appendName(String suffix) {
        this.name.append(suffix);
    }

    public String getAlias() {
        return alias.getText();
    }

    public void appendAlias(String suffix) {
        this.alias.append(suffix);
    }

    public String getSchema() {
        return schema.getText();
    }

    public void appendSchema(String suffix) {
        this.schema.append(suffix);
    }

    public String getCatalog() {
        return catalog.getText();
    }

    public void appendCatalog(String suffix) {
        this.catalog.append(suffix);
    }

    public String getTable() {
        return table.getText();
    }

    public void appendTable(String suffix) {
        this.table.append(suffix);
    }

    public void appendColumn(String suffix) {
        this.column.append(suffix);
    }

    public String getValue() {
        return value.getText();
    }

    public void appendValue(String suffix) {
        this.value.append(suffix);
    }

    public String getComment() {
        return comment.getText();
    }

    public void appendComment(String suffix) {
        this.comment.append(suffix);
    }

    public String getRemarks() {
        return remarks.getText();
    }

    public void appendRemarks(String suffix) {
        this.remarks.append(suffix);
    }

    public void appendDefaultValue(String suffix) {
        this.defaultValue.append(suffix);
    }

    public void appendTypeName(String suffix) {
        this.typeName.append(suffix);
    }

    public void appendExtra(String suffix) {
        this.extra.append(suffix);
    }

    public String getRawText() {
        return rawText.getText();
    }

    public void appendRawText(String suffix) {
        this.rawText.append(suffix);
    }

    public String getRawRemainder() {
        return rawRemainder.getText();
    }

    public void appendRawRemainder(String suffix) {
        this.rawRemainder.append(suffix);
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position= position;
        return;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable= nullable;
    }

    public String getDescription() {
        return description.getText();
    }

    public void appendDescription(String suffix) {
        this.description.append(suffix);
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required= required;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size= size;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public void appendDefaultExpr(String suffix) {
        this.defaultExpr.append(suffix);
    }

    /**
     * super.clone copies the scalar fields but would leave both objects sharing every TextBuffer,
     * so each buffer is replaced with a fresh copy; a buffer left out of this list would stay
     * shared between original and copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ParseState copy= (ParseState) super.clone();
        copy.name= copyOf(this.name);
        copy.alias= copyOf(this.alias);
        copy.schema= copyOf(this.schema);
        copy.catalog= copyOf(this.catalog);
        copy.table= copyOf(this.table);
        copy.column= copyOf(this.column);
        copy.value= copyOf(this.value);
        copy.comment= copyOf(this.comment);
        copy.remarks= copyOf(this.remarks);
        copy.defaultValue= copyOf(this.defaultValue);
        copy.typeName= copyOf(this.typeName);
        copy.extra= copyOf(this.extra);
        copy.rawText= copyOf(this.rawText);
        copy.rawRemainder= copyOf(this.rawRemainder);
        copy.description= copyOf(this.description);
        copy.defaultExpr= copyOf(this.defaultExpr);
        return copy;
    }

    /**
     * Builds a new buffer seeded with the source's current text, so later appends on either object
     * stay separate.
     */
    private static TextBuffer copyOf(TextBuffer source) {
        TextBuffer copy= new TextBuffer();
        copy.append(source.getText());
        return copy;
    }
}
