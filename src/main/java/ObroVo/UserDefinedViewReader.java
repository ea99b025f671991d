/*
 * Reads view definitions from a file. Each second-level element's name becomes a view name, and
 * the text of its query child becomes that view's query. readFile holds the named lock while
 * parsing, and it resets the name and query lists and the cursor before the parse. The element
 * callbacks track nesting depth so that text is captured only at the query level. After readFile,
 * callers look views up by name or walk them with moveNext, currentName and currentValue.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

class UserDefinedViewReader extends SharedNamedHandle implements TextHandler, DocumentHandler
{
	private JsonReader xmlReader;

	// element nesting depth while parsing; the query text sits at depth 3
	private int parseState = 0;

	private StringBuilder textBuffer = new StringBuilder();

	private List<String> queryValues;

	private List<String> queryNames;

	private String currentQueryText;

	/**
	 * Cursor for moveNext; -1 means before the first view.
	 */
	private int rowIndex = -1;

	private int rowCount = 0;

	public UserDefinedViewReader(String name, ConnectionLogger logger) 
	{
		super(name, logger);
		this.name = name;
	}

	public void readFile() throws Exception
	{
		NamedResource lock = this.resolve();
		try
		{
			lock.acquire();
			if (this.xmlReader == null)
			{
				this.xmlReader = new JsonReader(this);
				this.xmlReader.setOption("StringProcessingOptions=3");
			}
			this.rowIndex = -1;
			this.rowCount = 0;
			this.parseState = 0;
			this.queryValues = new ArrayList<String>();
			this.queryNames = new ArrayList<String>();
			try
			{
				this.xmlReader.setInputFile(this.name);
				this.xmlReader.parse();
			}
			catch (Exception error)
			{
				// Any parse error is replaced by a generic read failure.
				throw Messages.create("UserDefinedViewReader",
						"Unable to read from the file.", new Object[0]);
			}
			finally
			{
				// The parser is closed and discarded after every read, so each readFile builds a
				// new one.
				if (this.xmlReader != null)
				{
					this.xmlReader.close();
					this.xmlReader = null;
				}
			}
			this.rowCount = this.queryValues.size();
		}
		finally
		{
			lock.release();
		}
	}

	/**
	 * The names of the views of the file, in its order (ViewListLoader reads the views through
	 * this and getView).
	 */
	public List<String> listViews() throws Exception
	{
		this.readFile();
		return new ArrayList<String>(this.queryNames);
	}

	/**
	 * The query of the view of that name (read by listViews), or null.
	 */
	public String getView(String name)
	{
		// Matches ignoring case, and the first match wins; before any read, the result is null.
		for (int i = 0; this.queryNames != null && i < this.queryNames.size(); i++)
		{
			if (StringUtils.equalsIgnoreCase(name, this.queryNames.get(i)))
			{
				return this.queryValues.get(i);
			}
		}
		return null;
	}

	public boolean moveNext()
	{
		if (this.queryValues == null)
		{
			return false;
		}
		// Stops at the last view. For example, with 2 views rowIndex moves -1 to 0 to 1, and the
		// third call returns false.
		if (this.rowIndex >= this.rowCount - 1)
		{
			return false;
		}
		this.rowIndex++;
		return true;
	}

	public String currentValue()
	{
		if (this.queryValues == null)
		{
			return null;
		}
		// Valid only after moveNext has returned true; while rowIndex is still -1, get throws
		// IndexOutOfBoundsException.
		return this.queryValues.get(this.rowIndex);
	}

	public String currentName()
	{
		if (this.queryNames == null)
		{
			return null;
		}
		return this.queryNames.get(this.rowIndex);
	}

	@Override
	public void onEvent(int eventType, String eventData)
	{
		/* empty */
	}

	@Override
	public void startElement(String elementName)
	{
		this.parseState++;
		this.textBuffer.setLength(0);
	}

	@Override
	public void endElement(String elementName)
	{
		switch (this.parseState)
		{
			// Closing a second-level element records a view under that element's name, paired with
			// the most recently captured query text.
			case 2:
				this.addEntry(elementName, this.currentQueryText);
				break;
			case 3:
				if (StringUtils.equalsIgnoreCase("query", elementName))
				{
					this.currentQueryText = this.textBuffer.toString();
					this.textBuffer.setLength(0);
				}
				break;
			default:
				break;
		}
		this.parseState--;
	}

	@Override
	public void appendText(String text)
	{
		// Only text inside a depth-3 element is kept; startElement clears the buffer, so text from
		// an earlier sibling is dropped.
		if (this.parseState == 3)
		{
			this.textBuffer.append(text);
		}
	}

	@Override
	public void characters(char[] text, int startIndex, int endIndex)
	{
		if (this.xmlReader != null)
		{
			// Raw characters are forwarded to the parser only while a read is in progress.
			this.xmlReader.feed(text, startIndex, endIndex);
		}
	}

	@Override
	public void processingInstruction(String text)
	{
		/* empty */
	}

	@Override
	public void comment(String text)
	{
		/* empty */
	}

	@Override
	public void startDocument()
	{
		/* empty */
	}

	@Override
	public void endDocument()
	{
		/* empty */
	}

	private void addEntry(String elementName, String queryText)
	{
		this.queryNames.add(elementName);
		this.queryValues.add(queryText);
	}
}
