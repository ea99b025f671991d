/*
 * Grouped cursor that reads values from a PathDocument loaded leniently from text in parseFlags.
 * The lookup mode chooses the source: modes 0 and 1 search the document's wildcard keys, and modes
 * 0 and 2 use the inherited lookup. Mode 0 therefore tries the keys first and falls back when they
 * give nothing.
 */
package ObroVo;

class WildcardPathResolver extends AbstractGroupedCursor
{
  private PathDocument patterns;
  private int mode;

  public WildcardPathResolver(ColumnAlterSpec source, int index, TableDescriptor options)
    throws Exception
  {
    super(source, index, options);
    this.mode = OptionReader.getLookupMode(options);
  }

  private boolean loadPattern() {
    return (this.mode == 1) || (this.mode == 0);
  }
  private boolean buildGroups() {
    return (this.mode == 2) || (this.mode == 0);
  }

  private String readValue(String name) {
    // Keys are tried in document order and the first match wins.
    for (int i = 0; i < this.patterns.size(); i++) {
      if (StringUtils.matches(name, this.patterns
        .keyAt(i))) {
        return this.patterns.valueAt(i);
      }
    }
    return null;
  }

  @Override
  protected String normalizeName(String name)
  {
    if (StringUtils.isNullOrEmpty(name)) {
      return "/*/*";
    }

    return name;
  }

  @Override
  protected void resetSource(boolean clear)
    throws Exception
  {
    if (clear) {
      this.patterns = null;
    }
  }

  @Override
  protected boolean matchesKey(String name, int index)
  {
    return (this.patterns != null) && (this.patterns.select(formatKey(name, index, 
      true)));
  }

  @Override
  protected String readSourceValue(String path) throws Exception {
    if (this.patterns.select(path)) {
      return this.patterns.currentValue();
    }
    return null;
  }

  @Override
  protected int columnCount()
  {
    return this.patterns.columnCount();
  }

  @Override
  protected String columnNameAt(int index)
  {
    return this.patterns.columnName(index);
  }

  @Override
  protected boolean[] parseFlags(String text, String path)
  {
    this.patterns = new PathDocument();
    this.patterns.setLenient(true);
    this.patterns.load(text);
    this.patterns.parse();

    String str = path.trim();

    // A trimmed path ending in a bracket turns the first flag off, e.g. /a/b[1] gives false, false
    // and /a/b gives true, false.
    boolean bool = str.endsWith("]");

    return new boolean[] { !bool, false };
  }

  @Override
  protected String lookup(String name)
  {
    // Returns null until parseFlags has loaded a document, or after resetSource(true) has cleared
    // it.
    if (this.patterns == null) return null;

    String str = null;
    if (loadPattern()) {
      str = readValue(name);
    }
    if ((StringUtils.isNullOrEmpty(str)) && (buildGroups())) {
      str = super.lookup(name);
    }
    return str;
  }
}
