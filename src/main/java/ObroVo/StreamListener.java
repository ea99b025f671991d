package ObroVo;

/**
 * Told the pieces of an XML stream (as in XMPP): the text of the stream's open tag, of each
 * complete stanza (a child of the stream element) and of the close tag.
 */
interface StreamListener {
    void onStreamStart(String text);

    void onStanza(String text);

    void onStreamEnd(String text);
}
