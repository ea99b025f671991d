package ObroVo;

import java.util.Hashtable;

/**
 * Row cursor over a source result set that steps through the repetitions of repeated columns, producing one row
 * per combination of repetitions.
 */
abstract class AbstractGroupedCursor extends RecordCursor
{
	private ColumnAlterSpec source;
	private TableDescriptor descriptor;
	private int position;
	private String sourceKey;

	private int columnIndex; 
	private boolean started;
	private boolean finished;
	private boolean hasRepeat;
	private boolean emitEmpty;

	private ExpressionList<Column> filters;

	/**
	 * Per matching column name: the current repetition and the number of repetitions.
	 */
	private Hashtable<String, int[]> counts = new Hashtable<String, int[]>();

	/**
	 * The repetition counters of the matching columns.
	 */
	private Object[] groups;

	/**
	 * Construct a cursor over the given source.
	 *
	 * @param source an underlying row cursor
	 * @param columnIndex index of the column holding the repetition pattern
	 * @param descriptor the declared type definition
	 */
	protected AbstractGroupedCursor(final ColumnAlterSpec source, final int columnIndex, final TableDescriptor descriptor) throws Exception
	{
		this.source = source;
		this.columnIndex = columnIndex;
		this.sourceKey = normalizeName(DescriptorNames.getPath(descriptor));
		this.descriptor = descriptor;
		this.started = false;
		this.filters = descriptor.getColumns();
	}

	/**
	 * Advance the cursor.
	 *
	 * @param index index of the group counter to advance
	 * @return true if the row position moved on
	 */
	private boolean advance(final int index)
	{
		int end;
		int temp;
		int[] pair;

		if (groups == null)
		{
			position++;
			return(true);
		}

		if (index >= groups.length)
		{
			groups = null;

			if (!hasRepeat)
			{
				finished = true;
				return(false);
			}

			position++;
			return(true);
		}

		pair = (int[])groups[index];
		end = pair[1];
		temp = pair[0];

		if (++temp <= end)
		{
			pair[0] = temp;
			return(false);
		}

		// A full cycle was made, carry.
		pair[0] = 1;
		return(advance(index + 1));
	}

	/**
	 * Load the pattern of repeating sequence in the column.
	 *
	 * @return true if the column exists
	 */
	private boolean loadPattern() throws Exception
	{
		// The column value was not found.
		if (columnIndex < 0)
		{
			return(false);
		}

		position = 0;
		started = true;
		String columnValue = (String)source.getValue(columnIndex);

		// There is no value in the column.
		if (StringUtils.isNullOrEmpty(columnValue))
		{
			emitEmpty = true;
			return(true);
		}

		boolean[] result = parseFlags(columnValue, sourceKey);
		hasRepeat = result[0];
		emitEmpty = result[1];

		return(true);
	}

	/**
	 * Update the group structure.
	 */
	private void buildGroups()
	{
		int index;
		int[] pair;
		boolean skip;

		counts.clear();
		int colCount = countColumns();

		for (int n = 0; n < colCount; n++)
		{
			String name = columnName(n).toLowerCase();

			if (name != null)
			{
				name = name.toLowerCase();
			}

			skip = false;

			for (Column column : filters)
			{
				if (StringUtils.equalsIgnoreCase(column.name, name))
				{
					skip = true;
					break;
				}
			}

			// Do not register non-matching columns.
			if (!skip)
			{
				continue;
			}

			if (counts.containsKey(name))
			{			
				pair = counts.get(name);
			}
			else
			{
				pair = new int[2];
				pair[0] = 1;
				pair[1] = 0;
			}

			pair[1]++;
			counts.put(name, pair);
		}

		groups = new Object[counts.size()];
		index = 0;

		for (String key : counts.keySet())
		{
			pair = counts.get(key);
			groups[index] = pair;
			index++;
		}
	}

	/**
	 * Format the key for the result set column.
	 *
	 * @param fullName column name
	 * @param temp current position in the group
	 * @param appendNum true to append the position to the name
	 * @return the formatted key
	 */
	protected String formatKey(final String fullName, final int temp, final boolean appendNum)
	{
		return(appendNum ? (fullName + "[" + temp + "]") : (fullName));
	}

	/**
	 * Get the next row, if there is any.
	 *
	 * @return true if we are not past the last row
	 */
	private boolean moveNext()
	{
		if (!advance(0))
		{
			return(!finished);
		}

		try
		{
			if (matchesCurrent())
			{
				buildGroups();
			}
			else if (emitEmpty)
			{
				emitEmpty = false;
			}
			else
			{
				return(false);
			}

			return(true);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Count the columns in the source result set.
	 *
	 * @return column count
	 */
	private int countColumns()
	{
		return(columnCount());
	}

	/**
	 * Get the column name at the index.
	 *
	 * @param index column index
	 * @return column name at the index
	 */
	private String columnName(final int index)
	{
		return(columnNameAt(index));
	}

	/**
	 * Read a value from the source with the qualified keys.
	 *
	 * @param key the qualified key to return data from
	 */
	private String readValue(final String key) throws Exception
	{
		return(readSourceValue(key));
	}

	/**
	 * Test if the column string matches the current position in repetitions.
	 *
	 * @return true if the column matches the position, otherwise false
	 */
	private boolean matchesCurrent()
	{
		return(matchesKey(sourceKey, position));
	}

	/**
	 * Normalize the column name component.
	 *
	 * @param columnName column name to normalize
	 * @return the normalized name
	 */
	protected abstract String normalizeName(String columnName);

	/**
	 * Parse metadata from the column data, specifically the repetition pattern, and the empty value.
	 *
	 * @param columnData column data to parse
	 * @param name normalized field name to match the fields against
	 * @return element 0 is the repetition flag, element 1 is the empty flag
	 */
	protected abstract boolean[] parseFlags(String columnData, String name);

	/**
	 * Resets the primary result set.
	 *
	 * @param forward true if the loaded pattern is cleared as well
	 */
	protected abstract void resetSource(boolean forward) throws Exception;

	/**
	 * Get the column value for the underlying cursor.
	 *
	 * @param columnKey current column in the cursor
	 * @return column value as a string
	 */
	protected abstract String readSourceValue(String columnKey) throws Exception;

	/**
	 * Test if the column name matches the given key and position in the repetition sequence.
	 *
	 * @param key the key of this column
	 * @param processorType column position index from the beginning
	 * @return true if the key matches the position
	 */
	protected abstract boolean matchesKey(String key, int processorType);

	/**
	 * Count the columns in the results.
	 *
	 * @return column count
	 */
	protected abstract int columnCount();

	/**
	 * Get the column name at the index.
	 *
	 * @param processorType column index
	 * @return column name at the index
	 */
	protected abstract String columnNameAt(int processorType);

	/**
	 * Read a value from the source, indexed by the current repetition if the column repeats.
	 *
	 * @param keys column name
	 * @return value at the position specified by the qualified name
	 */
	protected String lookup(final String keys)
	{
		try
		{
			int[] pair;
			String index = keys;
			String lowered = keys;

			if (lowered != null)
			{
				lowered = lowered.toLowerCase();
			}

			if (counts.containsKey(lowered))
			{
				pair = counts.get(lowered);

				if (pair[1] > 1)
				{
					index = formatKey(lowered, pair[0], true);				
				}
			}

			return(readValue(index));
		}
		catch (Exception ex)
		{
			return(null);
		}
		finally
		{
			matchesCurrent();
		}
	}

	/**
	 * Move to the first row of the table, if any.
	 *
	 * @param reentrant true to also clear the loaded pattern and groups
	 */
	@Override
	public void reset(final boolean reentrant) throws Exception
	{
		if (reentrant)
		{
			this.started = false;
			this.counts.clear();
			this.groups = null;
		}

		this.finished = false;
		this.position = 0;

		resetSource(reentrant);
	}

	/**
	 * Get the next row, if there is any.
	 *
	 * @return true if we are not past the last row
	 */
	@Override
	public boolean next() throws Exception
	{
		if (this.finished)
		{
			return(false);
		}

		if (!started)
		{
			if (!loadPattern())
			{
				return(false);
			}
		}

		return(moveNext());
	}

	/**
	 * Read a value from the source.
	 *
	 * @param name column name
	 * @return value at the position specified by the qualified name
	 */
	@Override
	public String getValue(final String name)
	{
		return(lookup(name));
	}

	/**
	 * Test if the cursor is compatible with the given meta data or not.
	 *
	 * @param metadata the other type definition
	 * @return true if the cursor is compatible
	 */
	@Override
	public boolean isCompatible(final TableDescriptor metadata)
	{
		return((descriptor == metadata));
	}
}
