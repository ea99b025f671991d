package ObroVo;

import java.util.List;

/**
 * Defines a generic implementation for a record.<p>
 * 
 * A record can be though as a key-value pair stored in a row.<p>
 */
public final class StringRecord implements PropertyProvider {

	//
	// Members
	//

	final public String name;
	final public String value;
	final public List<String> values;

	//
	// Contructors
	//

	public StringRecord(String name, String value, List<String> values) {
		this.name = name;
		this.value = value;
		this.values = values;
	}

	//
	// Helpers
	//

	/**
	 * Create a new record, based upon the specified record but with the specified new name and value pair.
	 * @param record The base record.
	 * @param name The new name.
	 * @param value The new value.
	 * @return The new record.
	 */
	public static StringRecord copyWith(StringRecord record, String name, String value) {
		return new StringRecord(name, value, record.values);
	}

	//
	// Properties
	//

	/**
	 * Returns the current records name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the current records value.
	 */
	public String getValue() {
		return this.value;
	}

	//
	// Methods
	//

	/**
	 * Returns the value at the specified index position.
	 */
	@Override
	public String getProperty(String index) {
		return NameValueLists.lookupValue(values, index);
	}

	/**
	 * Returns the index keys.<p>
	 * 
	 * The keys may be used with getProperty().
	 */
	@Override
	public String[] getPropertyNames() {
		return NameValueLists.keysOf(values);
	}

	/**
	 * Creates a shallow copy of the record.
	 */
	public StringRecord copy() {
		return new StringRecord(name, value, values);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
