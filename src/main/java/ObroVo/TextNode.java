package ObroVo;

/**
 * Runs rsb:print: the text of the element, with its [references] replaced, goes to the
 * script's printed text. The parser adds the text of the script around the keywords here.
 */
public class TextNode {
    private final ScriptElement element;

    public TextNode(ScriptElement element) {
        this.element = element;
    }

    public void appendText(String value) {
        this.element.text.append(value);
    }

    public void execute(ScriptStack stack) throws ConnectorException2 {
        stack.appendText(stack.evaluate(this.element.text.toString(), this.element));
    }
}
