package ObroVo;

/**
 * Told what an XML stream writer produces: each piece of output text with the indent in use,
 * and the end of the document.
 */
interface XmlWriterListener {
    void onText(int indent, String text);

    void onFinished(int indent);
}
