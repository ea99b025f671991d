package ObroVo;

/**
 * Receives the events of a JSON document as JsonReader reads it: the document's start and end,
 * each value's start and end under its member name, the text of plain values, comments,
 * whitespace and errors.
 */
interface JsonEventHandler {
    void onStartDocument();

    void onStartElement(String name);

    void onCharacters(String value);

    void onEndElement(String name);

    void onError(int code, String errorText);

    void onEndDocument();

    void onComment(String text);

    void onWhitespace(String text);
}
