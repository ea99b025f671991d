package ObroVo;

/**
 * Strongly typed list: Byte arrays.
 * 
 *
 */
class ByteArrayList extends ObjectListBase {
	// /////////////////////////////////////////////////////////////////////////////
	// PUBLIC SECTION
	/**
	 * Gets the item at the specified index.
	 * 
	 * @param index
	 *            Index.
	 * @return Item.
	 */
	public byte[] getBytes(int index) {
		return (byte[]) items.get(index);
	}
}
