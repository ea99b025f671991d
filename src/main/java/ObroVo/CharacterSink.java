package ObroVo;

/**
 * Receives the output of a line writer: the first characters when it is attached, then each
 * line, then the end of the output.
 */
public interface CharacterSink {
  /** The longest line the sink takes; a line writer ends a line when it reaches this length. */
  int getMaxLineLength();

  /** Called when the sink is attached, with the characters of the line written so far. */
  void begin(String start);

  /**
   * A line of output; ended is true when the line ended at its end character, false when it was
   * cut at a length or is the last, unterminated line.
   */
  void writeLine(String line, boolean ended);

  void end();
}
