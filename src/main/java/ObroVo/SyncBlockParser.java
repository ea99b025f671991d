/*
 * Parses an XML text of <sync> blocks into RecordList objects, one per block, each holding records
 * whose before and after values are lists of SyncValue. The XmlPathReader calls back into this
 * object: logEventDetailed handles element starts, logEvent element ends and logError the text.
 * Together they drive the state field: 0 outside any block, 4 inside <sync>, 1 in <before>, 2 in
 * <after>, and 3 inside a table element while column values are collected. The first error found
 * is kept, later element callbacks do nothing, and execute throws it once the parse is done.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

public class SyncBlockParser implements Logger
{
	/**
	 * First parse error found; once it is set, both element callbacks return at once and execute
	 * throws it.
	 */
	private Exception error;
	
	// The SQL for which we are processing SyncBlocks
	private String sql = null;
	
	private XmlPathReader reader;
	
	// Synchronization blocks
	private List<RecordList> syncBlocks;
	private RecordList currentSync;
	private List<SyncValue> currentRows;
	// Parsing state
	private int state;
	// Element tag
	private String currentTag;
	// Element type
	private String currentType;
	// Text contents of an element
	private StringBuilder textBuffer;
	
	public SyncBlockParser(final String sql)
	{
		this.syncBlocks = new ArrayList<RecordList>();
		this.currentSync = null;
		this.currentTag = "";
		this.currentType = "";
		this.sql = null;
		// Initialize
		this.reader = new XmlPathReader();
		this.reader.setHandler(this);
		this.reader.reset();
		// Disable content caching
		this.reader.setOption("CacheContent=" + false);
		// State 0 means outside any <sync>, where unknown elements are ignored.
		this.state = 0;
		this.sql = sql;
		this.textBuffer = new StringBuilder();
	}
	
	public RecordList[] execute() throws Exception
	{
		// Parse the SyncBlocks
		this.reader.parse(this.sql);
		// If there was an error, throw it
		if (this.error != null)
		{
			// The error is thrown only after the whole input has been fed through the reader, and
			// the blocks parsed so far are discarded with it.
			throw this.error;
		}
		
		// Return the parsed sync blocks
		return(this.syncBlocks.toArray(new RecordList[0]));
	}
	
	@Override
	public void logError(final String content)
	{
		// Text counts only inside a column element. The buffer may be null here, because every
		// element end clears it.
		if (this.state == 3)
		{
			if (this.textBuffer == null)
			{
				this.textBuffer = new StringBuilder();
			}
			
			this.textBuffer.append(content);
		}
	}
	
	@Override
	public void logTrace(final String content)
	{
	}
	
	@Override
	public void logFatal(final String content)
	{
	}
	
	@Override
	public void logNotice(final String content)
	{
	}
	
	@Override
	public void logDebug(final String content)
	{
	}
	
	@Override
	public void logEvent(final String pfx, final String localName, final String rawName, final boolean isEmptyUnused)
	{
		if (this.error != null)
		{
			return;
		}
		
		final String localName2 = stripNamespace(localName);

		// Closing the column element opened last stores its text and its type attribute as a value
		// in the current before or after list.
		if (state == 3 && localName2.equalsIgnoreCase(this.currentTag))
		{
			if (this.currentRows != null)
			{
				this.currentRows.add(new SyncValue(this.currentTag, this.textBuffer.toString(), this.currentType));
			}
		}
		else if (localName2.equalsIgnoreCase("after"))
		{
			// Clearing current at </after> makes a following <after> start a new record instead of
			// reusing this one.
			if (this.currentSync != null)
			{
				this.currentSync.current = null;
			}
			
			this.state = 2;
		}
		else if (localName2.equalsIgnoreCase("before"))
		{
			this.state = 1;
		}
		else if (localName2.equalsIgnoreCase("sync"))
		{
			// Leaving a block drops the references to it; the RecordList itself stays in
			// syncBlocks.
			this.currentSync = null;
			this.currentRows = null;
			this.state = 0;
		}
		
		// Every element end clears the buffer; the next column start or text callback creates a
		// new one.
		this.textBuffer = null;
	}
	
	@Override
	public void logWarning(final String content)
	{
	}

	@Override
	public void logCode(final int start, final String content)
	{
	}

	@Override
	public void logArgs(final String name, final String[] attrNames)
	{
	}

	@Override
	public void logMessage(final String name, final String value)
	{
	}

	@Override
	public void logPair(final String name, final String value)
	{
	}
	
	@Override
	public void logEventDetailed(final String pfx, final String localName, final String rawName, final boolean isEmptyUnused)
	{
		if (this.error != null)
		{
			return;
		}
		
		final String localName2 = stripNamespace(localName);
		
		// A <before> or <after> outside a <sync> is an error, reported with the reader's line and
		// column.
		if ((localName2.equalsIgnoreCase("after") || localName2.equalsIgnoreCase("before")) && this.currentSync == null)
		{
			this.error = new Exception("The <before> and <after> blocks must be contained in <sync> blocks. More than one set of <before> and <after> blocks must appear in pairs. Error Position: (" + this.reader.line + "," + this.reader.getColumn() + ").");
			return;
		}
		
		if (localName2.equalsIgnoreCase("after"))
		{
			// An <after> that directly follows a <before> fills the same record, pairing old and
			// new values; otherwise it gets a new record.
			if (this.currentSync.current == null)
			{
				this.currentSync.current = this.currentSync.addRecord();
			}
			
			this.state = 2;
			
			// The isupsert attribute, read as a boolean with false as the default, marks the
			// record; once set it is neither read again nor cleared, and failures while reading
			// attributes are ignored.
			if (!currentSync.current.upsert)
			{
				// Check if this is an upsert param block
				for (int i = 0; i < this.reader.getAttributeCount(); i++)
				{
					try
					{
						final String attName = identity(this.reader.getAttributeName(i));
						if (StringUtils.equalsIgnoreCase(attName, "isupsert"))
						{
							if (StringUtils.toBoolean((this.reader.getAttributeValue(i)), false))
							{
								this.currentSync.current.upsert = true;
								break;
							}
						}
					}
					catch (Exception ex)
					{
					}
				}
			}
		}
		else if (localName2.equalsIgnoreCase("before"))
		{
			// Each <before> starts a new record in the block.
			this.currentSync.current = this.currentSync.addRecord();
			this.state = 1;
		}
		else if (localName2.equalsIgnoreCase("sync"))
		{
			// The block joins the result as soon as it starts, so it is kept even when it stays
			// empty.
			this.currentSync = new RecordList();
			this.syncBlocks.add(this.currentSync);
			this.state =  4;
		}
		else if (this.state == 2 || this.state == 1)
		{
			// After </after> the state stays 2 with no current record, so any further element
			// there is reported as an error.
			if (this.currentSync.current == null)
			{
				this.error = new Exception("The <before> and <after> blocks must be contained in <sync> blocks. More than one set of <before> and <after> blocks must appear in pairs. Error Position: (" + this.reader.line + "," + this.reader.getColumn() + ").");
				return;
			}
			
			boolean writeLimitClause = false;
			final RecordEntry record = this.currentSync.current;
			final String expectedName = record.table;
			
			// A table element whose attributes are exactly catalog, schema and name, in that
			// order, names the table fully, and those attributes are then not stored as values.
			if ("table".equals(localName2) && this.reader.getAttributeCount() == 3
				&& "catalog".equals(identity(this.reader.getAttributeName(0)))
				&& "schema".equals(identity(this.reader.getAttributeName(1)))
				&& "name".equals(identity(this.reader.getAttributeName(2))))
			{
				writeLimitClause = true;
			}
			
			if (writeLimitClause)
			{
				record.catalog = (this.reader.getAttributeValue(0));
				record.schema = (this.reader.getAttributeValue(1));
				record.table = (this.reader.getAttributeValue(2));
				record.qualified = true;
			}
			else if (expectedName.length() == 0)
			{
				// The first table element seen for a record fixes its name; a later one, such as
				// the <after> half of a pair, must match it ignoring case.
				record.table = localName2;
			}
			else if (!expectedName.equalsIgnoreCase(localName2))
			{
				// The mismatch is recorded but this element is still processed; the callbacks that
				// follow then return at once.
				this.error = new Exception("The table name does not match. Expected: [" + expectedName + "]. Error Position: (" + this.reader.line + "," + this.reader.getColumn() + ").");
			}
			
			if (this.state == 2)
			{
				this.currentRows = record.afterValues;
			}
			else
			{
				this.currentRows = record.beforeValues;
			}
			
			// For any other table element, each attribute becomes a value with an empty type, so
			// <orders id="5"/> adds id = 5.
			if (!writeLimitClause)
			{
				for (int j = 0; j < this.reader.getAttributeCount(); j++)
				{
					this.currentRows.add(new SyncValue(identity(this.reader.getAttributeName(j)), (this.reader.getAttributeValue(j)), ""));
				}
			}
			
			// Column elements follow from here; the end of the table element leaves the state at 3
			// until </before> or </after> changes it.
			this.state = 3;
		}
		else
		{
			// Inside a table, each child element opens a column whose text is collected until its
			// end. In state 4, anything other than <before>, <after> or <sync> is an error; in
			// state 0 it is ignored.
			if (this.state == 3)
			{
				this.currentTag = localName2;
				this.currentType = this.reader.getAttribute("type");
				this.textBuffer = new StringBuilder();
			}
			else if (this.state != 0)
			{
				this.error = new Exception("Unexpected element encountered: [" + localName + "]");
			}
		}
	}
	
	/**
	 * Keeps the part after the first colon, so x:after becomes after; a name with no colon is
	 * returned unchanged.
	 */
	private static String stripNamespace(final String name)
	{
		String result = name;
		int pos;
		
        if ((pos = result.indexOf(':')) > -1)
		{
        	result = name.substring(pos + 1);
		}
		
		return result;
	}
	
	/**
	 * Returns its argument unchanged.
	 */
	private static String identity(String str)
	{
		return(str);
	}
}
