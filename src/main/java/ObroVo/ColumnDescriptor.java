/*
 * Mutable holder for one column's mapping settings: a numeric kind, an alias, a nullable flag,
 * schema/table/column names, key and value columns, filter and ordering text, prefix/suffix, a
 * timestamp and a sequence number. Each text setting lives in its own TextBuffer, which the
 * getters and setters read and write. reset returns every field to zero, false or an empty buffer.
 * copyFrom copies field by field through the setters, and clone relies on it to build an
 * independent copy.
 */
package ObroVo;

public class ColumnDescriptor implements Cloneable {
	private int kind;

	private TextBuffer alias = new TextBuffer();
	private boolean nullable;

	private TextBuffer schema = new TextBuffer();
	private TextBuffer table = new TextBuffer();
	private TextBuffer column = new TextBuffer();
	private TextBuffer keyColumn = new TextBuffer();
	private TextBuffer valueColumn = new TextBuffer();
	private TextBuffer filter = new TextBuffer();
	private TextBuffer orderBy = new TextBuffer();

	private TextBuffer prefix = new TextBuffer();
	private TextBuffer suffix = new TextBuffer();

	private long timestamp;

	private int sequenceNumber;

	/**
	 * Starts from the same all-cleared state that reset produces, so a new descriptor and a reset
	 * one look alike.
	 */
	public ColumnDescriptor() {
		reset();
	}

	/**
	 * Clears the existing buffers in place rather than replacing them, so the buffer objects stay
	 * the same across resets.
	 */
	public void reset() {
		kind = 0;
		nullable = false;
		timestamp = 0;
		sequenceNumber = 0;
		alias.reset();
		schema.reset();
		table.reset();
		column.reset();
		keyColumn.reset();
		valueColumn.reset();
		filter.reset();
		orderBy.reset();

		prefix.reset();
		suffix.reset();
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int value) {
		this.kind = value;
	}

	public String getAlias() {
		return alias.get();
	}

	public void setAlias(String value) {
		alias.set(value);
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean value) {
		nullable = value;
	}

	public String getSchema() {
		return schema.get();
	}

	public void setSchema(String value) {
		schema.set(value);
	}

	public String getTable() {
		return table.get();
	}

	public void setTable(String value) {
		table.set(value);
	}

	public String getColumn() {
		return column.get();
	}

	public void setColumn(String value) {
		column.set(value);
	}

	public String getKeyColumn() {
		return keyColumn.get();
	}

	public void setKeyColumn(String value) {
		keyColumn.set(value);
	}

	public String getValueColumn() {
		return valueColumn.get();
	}

	public void setValueColumn(String value) {
		valueColumn.set(value);
	}

	public String getFilter() {
		return filter.get();
	}

	public void setFilter(String value) {
		filter.set(value);
	}

	public String getOrderBy() {
		return orderBy.get();
	}

	public void setOrderBy(String value) {
		orderBy.set(value);
	}

	public String getPrefix() {
		return prefix.get();
	}

	public void setPrefix(String value) {
		prefix.set(value);
	}

	public String getSuffix() {
		return suffix.get();
	}

	public void setSuffix(String value) {
		suffix.set(value);
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long seconds) {
		timestamp = seconds;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int number) {
		sequenceNumber = number;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the buffer references, so the copy would share every TextBuffer with
		// this object; fresh buffers are assigned before copying values so that later edits to the
		// copy leave the original untouched.
		ColumnDescriptor copy = (ColumnDescriptor) super.clone();
		copy.alias = new TextBuffer();
		copy.schema = new TextBuffer();
		copy.table = new TextBuffer();
		copy.column = new TextBuffer();
		copy.keyColumn = new TextBuffer();
		copy.valueColumn = new TextBuffer();
		copy.filter = new TextBuffer();
		copy.orderBy = new TextBuffer();
		copy.prefix = new TextBuffer();
		copy.suffix = new TextBuffer();
		// Must run after the buffers are replaced; otherwise copyFrom would write into the shared
		// buffers.
		copy.copyFrom(this);
		return copy;
	}

	/**
	 * Copies values rather than buffer objects, so x and this stay independent afterwards; x must
	 * not be null.
	 */
	public void copyFrom(ColumnDescriptor x) {
		setKind(x.getKind());

		setAlias(x.getAlias());
		setNullable(x.isNullable());

		setSchema(x.getSchema());
		setTable(x.getTable());
		setColumn(x.getColumn());
		setKeyColumn(x.getKeyColumn());
		setValueColumn(x.getValueColumn());

		setFilter(x.getFilter());
		setOrderBy(x.getOrderBy());

		setPrefix(x.getPrefix());
		setSuffix(x.getSuffix());

		setTimestamp(x.getTimestamp());
		setSequenceNumber(x.getSequenceNumber());
	}
}
