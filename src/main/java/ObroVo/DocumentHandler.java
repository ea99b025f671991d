package ObroVo;

/**
 * Receives the events of a parsed document: its start and end, each element's start and end,
 * the text inside elements, comments, processing instructions and other events (type, data).
 */
interface DocumentHandler
{
	void onEvent(int eventType, String eventData);

	void startElement(String elementName);

	void endElement(String elementName);

	void appendText(String text);

	void processingInstruction(String text);

	void comment(String text);

	void startDocument();

	void endDocument();
}
