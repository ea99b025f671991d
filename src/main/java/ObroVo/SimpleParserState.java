package ObroVo;

/**
 * A parser state whose copies start empty.
 */
public class SimpleParserState extends ParserState {
    @Override
    public ParserState copyState() {
        return new SimpleParserState();
    }
}
