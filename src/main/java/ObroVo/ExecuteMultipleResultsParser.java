/*
 * Parses an ExecuteMultiple SOAP response into one ExecuteMultipleResults object that holds
 * per-request items. computeId follows a fixed element path from Envelope down to each
 * ExecuteMultipleResponseItem. closeElement fills the current item and the shared result as each
 * element closes. When the Envelope element closes, the finished result is passed to
 * notifyHandler.
 */
package ObroVo;

class ExecuteMultipleResultsParser extends XmlParserBase
{
	/**
	 * Holds the last key that was read; the next value element is stored under this key.
	 */
	private String currentKey = "";
	private ExecuteMultipleResultItem currentItem = new ExecuteMultipleResultItem();
	private ExecuteMultipleResults result = new ExecuteMultipleResults();

	public ExecuteMultipleResultsParser(EntityConsumer consumer)
	{
		super(consumer);
	}

	// Maps the current parser state and element name to the next state; 255 marks an unknown element.
	@Override
	protected int computeId(int state, String name)
	{
		int next = 255;
		switch (state)
		{
			case 0:
				if (name.equals("Envelope"))
				{
					next = 1;
				}
				break;
			case 1:
				if (name.equals("Body"))
				{
					next = 2;
				}
				break;
			case 2:
				if (name.equals("ExecuteResponse"))
				{
					next = 3;
				}
				break;
			case 3:
				if (name.equals("ExecuteResult"))
				{
					next = 4;
				}
				break;
			// A direct ResponseName (state 6) has no closeElement case, so its text is dropped;
			// only the Results branch goes deeper.
			case 4:
				if (name.equals("ResponseName"))
				{
					next = 6;
				}
				else if (name.equals("Results"))
				{
					next = 5;
				}
				break;
			case 5:
				if (name.equals("KeyValuePairOfstringanyType"))
				{
					next = 7;
				}
				break;
			case 7:
				if (name.equals("key"))
				{
					next = 8;
				}
				else if (name.equals("value"))
				{
					next = 9;
				}
				break;
			case 9:
				if (name.equals("ExecuteMultipleResponseItem"))
				{
					next = 16;
				}
				break;
			case 16:
				if (name.equals("Fault"))
				{
					next = 17;
				}
				else if (name.equals("RequestIndex"))
				{
					next = 19;
				}
				else if (name.equals("Response"))
				{
					next = 18;
				}
				break;
			case 17:
				if (name.equals("Message"))
				{
					next = 20;
				}
				else if (name.equals("ErrorCode"))
				{
					next = 21;
				}
				break;
			case 18:
				if (name.equals("ResponseName"))
				{
					next = 22;
				}
				else if (name.equals("Results"))
				{
					next = 23;
				}
				break;
			case 23:
				if (name.equals("KeyValuePairOfstringanyType"))
				{
					next = 24;
				}
				break;
			case 24:
				if (name.equals("key"))
				{
					next = 25;
				}
				else if (name.equals("value"))
				{
					next = 32;
				}
		}

		return next;
	}

	@Override
	protected void openElement(int state, String name) throws ConnectorException2
	{
		if (state == 25)
		{
			this.currentKey = "";
		}

	}

	@Override
	protected void closeElement(int state, String name, String text) throws ConnectorException2
	{
		switch (state)
		{
			case 1:
				this.notifyHandler(this.result);
				break;
			// An item's fields must be filled before its closing tag, because after the item is
			// added a new one starts collecting the next request.
			case 16:
				this.result.items.add(this.currentItem);
				this.currentItem = new ExecuteMultipleResultItem();
				break;
			case 19:
				// The shared result keeps the index of the last item seen.
				this.result.requestIndex = text;
				this.currentItem.requestIndex = text;
				break;
			case 20:
				this.result.errorMessage = text;
				// Any fault message marks the whole result as failed, and a later fault overwrites
				// the earlier message.
				this.result.succeeded = false;
				break;
			case 21:
				this.result.errorCode = text;
				break;
			case 25:
				this.currentKey = text;
				break;
			case 32:
				// Pairs go into the current item, so a response's results land on the item that
				// encloses them.
				this.currentItem.results.put(this.currentKey, text);
		}

	}
}
