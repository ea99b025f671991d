/*
 * Holds transform, whitespace, progress-event and logging options for a component, and exposes
 * them both through accessors and through handleProperty by property name. reset restores the
 * defaults and registers the instance as its own value listener, so setValue, getValue and
 * appendValue go to the component's content. Setting the Transform property splits
 * transformOptions, resolves the transform type and runs the property text through a
 * TransformBuilder into transformResult. log and reportProgress forward to the writeLog and
 * emitBinary hooks, which do nothing here.
 */
package ObroVo;

/**
 * Component base that holds text transform options, whitespace handling,
 * progress event flags and the logging level.
 */
class BaseConnectionSettings extends TransformComponentBase implements ValueListener {
  protected boolean preserveWhitespace;
  protected boolean normalizeLineEndings;
  protected boolean readFromProgressEvent;
  protected boolean ignoreWarnings;
  protected boolean writeToProgressEvent;
  protected boolean logEnabled;
  protected int logLevel;
  protected long offset;
  protected int currentIndex;
  protected int bufferSize;
  protected int pendingCount;

  public void writeLog(String s) {
  }

  public void emitBinary(long index, int offsetBytes, int bytesRead, boolean[] fullBuffer) {
  }

  public boolean getPreserveWhitespace() {
    return preserveWhitespace;
  }

  public void setPreserveWhitespace(boolean val) {
    preserveWhitespace = val;
  }

  public boolean getNormalizeLineEndings() {
    return normalizeLineEndings;
  }

  public void setNormalizeLineEndings(boolean val) {
    this.normalizeLineEndings = val;
  }

  @Override
  public boolean isReadFromProgressEvent() {
    return readFromProgressEvent;
  }

  public void setReadFromProgressEvent(boolean v) {
    readFromProgressEvent = v;
  }

  @Override
  public boolean isWriteToProgressEvent() {
    return writeToProgressEvent;
  }

  public void setWriteToProgressEvent(boolean v) {
    writeToProgressEvent = v;
  }

  @Override
  public boolean getIgnoreWarnings() {
    return ignoreWarnings;
  }

  @Override
  public void setIgnoreWarnings(boolean b) {
    ignoreWarnings = b;
  }

  @Override
  public boolean isLogEnabled() {
    return logEnabled;
  }

  @Override
  public void setLogEnabled(boolean b) {
    logEnabled = b;
  }

  @Override
  public int getLogLevel() {
    return logLevel;
  }

  public void setLogLevel(int level) {
    logLevel = level;
  }

  @Override
  public void log(String t, int minLevel) {
    // Messages at or below logLevel are written: with the default level 1, minLevel 0 and 1 pass
    // and 2 is dropped.
    if ((minLevel <= logLevel)) {
      writeLog(t);
    }
  }

  @Override
  public void reportProgress(int n, int pageSize, boolean[] b) {
    // currentIndex is updated first so the hook sees the new position; offset is passed unchanged.
    currentIndex = n;
    emitBinary(offset, currentIndex, pageSize, b);
  }

  @Override
  public void setValue(String s) {
    setContent(s);
  }

  @Override
  public String getValue() {
    return getContent();
  }

  @Override
  public void appendValue(String s) {
    appendContent(s);
  }

  /**
   * Called from handleProperty with the property text first, then the resolved transform type and
   * the second and third transform options.
   */
  private void transformAndStore(String transformType, String firstOption, String ignoreInvalidNames, String removeInvalidValues, TextBuffer result) {
    appendTransformed(transformType, firstOption, ignoreInvalidNames, removeInvalidValues, result);
  }

  public void appendTransformed(String transformType, String firstOption, String ignoreInvalidNames, String removeInvalidValues, TextBuffer result) {
    // Short input without markup is added as plain text.
    boolean isVariable = (textLength(transformType) < 256 && indexOf(transformType, "<", 0) < 0);

    TransformBuilder tmp = new TransformBuilder();
    // The current preserveWhitespace and normalizeLineEndings values are read here, so they must
    // be set before the Transform property.
    tmp.configure(firstOption, ignoreInvalidNames, preserveWhitespace, normalizeLineEndings, removeInvalidValues);
    // E.g. "abc" goes in as text, while "<a/>" or any input of 256 or more characters is parsed as
    // markup with the flag true.
    if (isVariable) {
      tmp.addText(transformType);
    } else {
      tmp.addMarkup(transformType, true);
    }
    result.set(tmp.build());
  }

  @Override
  public void reset() {
    super.reset();

    // Defaults: line endings normalized, log level 1, all other flags off and all counters zero.
    preserveWhitespace = false;
    normalizeLineEndings = true;
    readFromProgressEvent = false;
    writeToProgressEvent = false;
    logEnabled = false;
    ignoreWarnings = false;
    logLevel = 1;
    offset = 0;
    currentIndex = 0;
    bufferSize = 0;
    pendingCount = 0;
    setValueListener(this);
  }

  private void parseTransformOptions(TextBuffer transformType, TextBuffer firstOption, TextBuffer ignoreInvalidNames) {
    StringList ignoreOptions = new StringList();

    transformType.clear();
    firstOption.clear();

    // transformOptions is comma separated: "t,a,b" gives type t, first option a and third value b;
    // entries past the third are ignored.
    split(transformOptions.get(), ",", ignoreOptions);
    if (ignoreOptions.size() == 0) {
      throw new AsnException(602, "Transform type must not be empty");
    }
    transformType.set(ignoreOptions.get(0));

    if (ignoreOptions.size() > 1) {
      firstOption.set(ignoreOptions.get(1));
    }
    if (ignoreOptions.size() > 2) {
      ignoreInvalidNames.set(ignoreOptions.get(2));
    }
  }

  /**
   * Creates a new BaseConnectionSettings.
   */
  public BaseConnectionSettings(Object first, Object second) {
    super(first, second);
    // An AsnException from reset is swallowed, so construction always completes.
    try {
      reset();
    } catch (AsnException ex) {
    }
  }

  @Override
  protected String handleProperty(ConfigProperty fi) throws AsnException {
    // A query of Transform does not match here and ends up in the superclass handler.
    if (fi.isNamed("Transform") && !fi.isGet()) {
      TextBuffer transformType = new TextBuffer();
      TextBuffer firstOption = new TextBuffer();
      TextBuffer ignoreInvalidNames = new TextBuffer();

      parseTransformOptions(transformType, firstOption, ignoreInvalidNames);

      // Guards against an empty first option even when the list itself is non-empty.
      if (transformType.length() == 0) {
        throw new AsnException(602, "Transform type must not be empty");
      }

      // The resolved type is written back into the same buffer before it is read again.
      resolveTransform(transformType.get(), transformType);
      transformAndStore(fi.getValue(), transformType.get(), firstOption.get(), ignoreInvalidNames.get(), transformResult);
      return transformResult.get();
    } else if (fi.isNamed("TransformOptions")) {
      if (fi.isGet()) {
        return transformOptions.get();
      } else {
        transformOptions.set(fi.getValue());
        // Setting TransformOptions returns an empty string, and the list is not checked until
        // Transform is set.
        return "";
      }
    } else if (fi.isNamed("LogLevel")) {
      if (fi.isGet()) {
        return "" + getLogLevel();
      } else {
        setLogLevel(fi.getInt());
      }
    } else if (fi.isNamed("PreserveWhitespace")) {
      if (fi.isGet()) {
        return "" + getPreserveWhitespace();
      } else {
        setPreserveWhitespace(fi.getBoolean());
      }
    } else if (fi.isNamed("NormalizeLineEndings")) {
      if (fi.isGet()) {
        return "" + getNormalizeLineEndings();
      } else {
        setNormalizeLineEndings(fi.getBoolean());
      }
    } else if (fi.isNamed("ReadFromProgressEvent")) {
      if (fi.isGet()) {
        return "" + isReadFromProgressEvent();
      } else {
        setReadFromProgressEvent(fi.getBoolean());
      }
    } else if (fi.isNamed("WriteToProgressEvent")) {
      if (fi.isGet()) {
        return "" + isWriteToProgressEvent();
      } else {
        setWriteToProgressEvent(fi.getBoolean());
      }
    } else {
      return super.handleProperty(fi);
    }
    return "";
  }
}
