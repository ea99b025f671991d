/*
 * Keeps an ordered set of columns whose positions can be looked up by exact or lowercased name,
 * along with a list of row objects. addColumn, addAttribute and addName share the same steps. Each
 * rejects a name already known in either spelling. Otherwise it maps both spellings to the next
 * position in indexes, records the lowercased name in indexMap and appends a column to store.
 * indexOf looks names up through indexes. getColumns falls back to the first row's names when no
 * column was ever added, and load appends a fetch result built from indexMap as a new row.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ColumnIndex {
	private TableName owner;
	private ColumnFilter store;
	private HashMap indexMap;
	private Hashtable<String, Integer> indexes;
	private List<ConnectionProperties2> rows;
	private ArrayList<String> names;

	public ColumnIndex(TableName owner, List<ColumnMetadata> columns)
			throws ConnectorException2 {
		this.owner = owner;
		indexes = new Hashtable<String, Integer>();
		rows = new ArrayList<ConnectionProperties2>();

		if (columns != null) {
			for (ColumnMetadata column : columns) {
				addColumn(column);
			}
		}
	}

	/**
	 * Counts indexMap entries, which hold only lowercased keys, so a new index reports 0 until the
	 * first add.
	 */
	public int size() {
		return (indexMap == null) ? 0 : indexMap.size();
	}

	public boolean addColumn(ColumnMetadata column) {
		String name = column.getColumnName();
		if (indexes.containsKey(name))
			return false;
		else {
			String lowName = name.toLowerCase();
			// Lowercased keys are stored as well, so a name differing only in case is also
			// rejected: after "Id" was added, "ID" misses the exact lookup but finds "id" and
			// returns false.
			if (indexes.containsKey(lowName))
				return false;
		}

		// The new position is the store's current size, so the first name gets 0 and the next gets
		// 1. For example, adding "Id" first maps both "Id" and "id" to 0.
		int count = (store == null) ? 0 : store.size();
		indexes.put(name, count);
		indexes.put(name.toLowerCase(), count);

		if (indexMap == null)
			indexMap = new HashMap();

		if (store == null) {
			store = new ColumnFilter();
		}

		indexMap.put(name.toLowerCase(), count);
		store.add(column);
		store.refresh();
		return true;
	}

	public boolean addAttribute(ColumnExpression att) {
		String name = att.getName();
		if (indexes.containsKey(name))
			return false;
		else {
			String lowName = name.toLowerCase();
			if (indexes.containsKey(lowName))
				return false;
		}

		int count = (store == null) ? 0 : store.size();
		indexes.put(name, count);
		indexes.put(name.toLowerCase(), count);

		if (indexMap == null)
			indexMap = new HashMap();

		if (store == null) {
			store = new ColumnFilter();
		}

		indexMap.put(name.toLowerCase(), count);
		ColumnMetadata column = new ColumnMetadata(name, name);
		store.add(column);
		store.refresh();
		return true;
	}

	public boolean addName(String name) {
		if (indexes.containsKey(name))
			return false;
		else {
			String lowName = name.toLowerCase();
			if (indexes.containsKey(lowName))
				return false;
		}

		int count = (store == null) ? 0 : store.size();
		indexes.put(name, count);
		indexes.put(name.toLowerCase(), count);

		if (indexMap == null)
			indexMap = new HashMap();

		if (store == null) {
			store = new ColumnFilter();
		}

		indexMap.put(name.toLowerCase(), count);
		ColumnMetadata column = new ColumnMetadata(name, name);
		store.add(column);
		store.refresh();
		return true;

	}

	/**
	 * Tries the exact spelling first, then the lowercased one, and returns -1 when neither is
	 * known.
	 */
	public int indexOf(String name) {
		if (indexes.containsKey(name))
			return indexes.get(name);

		String lowName = name.toLowerCase();
		if (indexes.containsKey(lowName))
			return indexes.get(lowName);

		return -1;
	}

	public HashMap getIndexMap() {
		return indexMap;
	}

	public void setNames(ArrayList<String> names) {
		this.names = names;
	}

	public ArrayList<String> getNames() {
		return names;
	}

	public TableName getOwner() {
		return owner;
	}

	/**
	 * A non-null store means at least one name was added. Without one, columns are built from the
	 * first row's names, and with no rows the result is an empty array.
	 */
	public ColumnMetadata[] getColumns() {
		List cols = new ArrayList();
		if (store != null)
			return store.toArray();

		if (rows.size() > 0) {
			for (String name : rows.get(0).getNames()) {
				ColumnMetadata column = new ColumnMetadata(name, name);
				cols.add(column);
			}
		}

		ColumnMetadata[] arrColumns = (ColumnMetadata[]) cols
				.toArray(new ColumnMetadata[cols.size()]);
		return arrColumns;
	}

	/**
	 * Returns a new list holding the same row objects, so adding to or removing from it leaves
	 * this index's rows unchanged.
	 */
	public List<ConnectionProperties2> getRows() {
		List vals = new ArrayList();
		for (ConnectionProperties2 row : rows) {
			vals.add(row);
		}
		return vals;
	}

	public void addRow(ConnectionProperties2 row) {
		rows.add(row);
	}

	/**
	 * Passes indexMap as it stands, which is still null when no name has been added yet.
	 */
	public void load(Vector selectList) throws Exception {
		FetchQuery fetchQuery = new FetchQuery("", new FetchRequest(false,
				this.indexMap, selectList, null));
		addRow(new ExecuteResult(fetchQuery, true));
	}

	public void clearRows() {
		rows.clear();
	}
}
