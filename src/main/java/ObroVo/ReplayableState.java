/*
 * Parser state that resets itself on every handled input and copies as a fresh instance.
 */
package ObroVo;

class ReplayableState extends SimpleParserState
{
  public ParserState copyState()
  {
    return new ReplayableState();
  }

  public void handle(int code, boolean flag, ParserContext context)
  {
    reset();
  }
}
