package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes characters line by line: each character goes into the current line unless it is a
 * separator, which is dropped, and a line that ends (isLineEnd) goes to the sink. Lines that end
 * before a sink is attached wait and go to it when it is attached. The state is 0 between lines,
 * 1 inside a line and 2 once finished.
 */
public abstract class LineWriter {
  private final LineBuffer line = new LineBuffer();
  private final List<String> pendingLines = new ArrayList<String>();
  private final List<Boolean> pendingEnded = new ArrayList<Boolean>();
  private CharacterSink sink;
  private LineSettings settings;
  private int state;

  public void applySettings(LineSettings settings) {
    this.settings = settings;
  }

  protected LineSettings getSettings() {
    return settings;
  }

  public int getState() {
    return state;
  }

  /** The length of the current line. */
  public int getLength() {
    return line.length();
  }

  /** The characters of the current line. */
  public String getContent() {
    return line.toString();
  }

  protected CharacterSink getSink() {
    return sink;
  }

  protected void setSink(CharacterSink sink) {
    this.sink = sink;
    for (int i = 0; sink != null && i < pendingLines.size(); i++) {
      sink.writeLine(pendingLines.get(i), pendingEnded.get(i));
    }
    pendingLines.clear();
    pendingEnded.clear();
  }

  protected void write(char ch) {
    if (state == 2) {
      throw new IllegalStateException("The line writer is finished.");
    }
    if (isSeparator(ch)) {
      return;
    }
    state = 1;
    append(line, ch);
    if (state == 1 && isLineEnd(ch)) {
      endLine(line, true);
    }
  }

  protected boolean isLineEnd(char chr) {
    return chr == '\n';
  }

  protected boolean isSeparator(char chr) {
    return chr == '\r';
  }

  protected void append(LineBuffer buff, char chr) {
    buff.append(chr);
  }

  /** Passes the line to the sink (or keeps it until one is attached) and starts a new line. */
  protected void endLine(LineBuffer buff, boolean ext) {
    if (sink != null) {
      sink.writeLine(buff.toString(), ext);
    } else {
      pendingLines.add(buff.toString());
      pendingEnded.add(ext);
    }
    buff.clear();
    state = 0;
  }

  /** Ends the current line, if any, and the output. */
  public void finish() throws WriteException {
    if (state == 2) {
      throw new WriteException("The line writer is already finished.");
    }
    if (state == 1 && line.length() > 0) {
      endLine(line, false);
    }
    if (sink == null && !pendingLines.isEmpty()) {
      throw new WriteException("Lines were written but no sink is attached to take them.");
    }
    state = 2;
    if (sink != null) {
      sink.end();
    }
  }
}
