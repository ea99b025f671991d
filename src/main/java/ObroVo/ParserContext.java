package ObroVo;

/**
 * What a parser state's step is handled in: the position of the step.
 */
public class ParserContext {
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
