package ObroVo;

/**
 * A line-oriented writer attached to a character sink. When the line is
 * finished, it is flushed to the character sink by (possibly) applying a
 * maximum line length.
 */
public class LineLimitedWriter extends LineWriter {
  private int maxLength;
  private int lineLimit;
  private CharacterSink target;

  public LineLimitedWriter(CharacterSink target) {
    this.target = target;
    maxLength = this.target.getMaxLineLength();
    lineLimit = -1;
  }

  @Override
  public void applySettings(LineSettings settings) {
    super.applySettings(settings);
    if (settings != null)
      lineLimit = settings.getLineLength();
  }

  @Override
  public void finish() throws WriteException {
    if(getState() == 1 && getLength() > 0) {
      write('\n');
    }
    super.finish();
  }

  @Override
  protected boolean isLineEnd(char chr) {
    if (lineLimit > 0) return getLength() == lineLimit;
    return super.isLineEnd(chr);
  }

  @Override
  protected boolean isSeparator(char chr) {
    return false;
  }

  @Override
  protected void append(LineBuffer buff, char chr) {
    super.append(buff, chr);
    if (getLength() == maxLength) {
      endLine(buff, false);
    }
  }

  @Override
  protected void endLine(LineBuffer buff,
                               boolean ext) {
    lineLimit = -1;
    super.endLine(buff, ext);
  }

  @Override
  protected void write(char ch) {
    super.write(ch);
    // attach the target sink once the first two characters of a line are written
    if (target != null && getSink() == null && getLength() == 2) {
      target.begin(getContent());
      setSink(target);
    }
  }
}
