package ObroVo;

/*
 *  Interface that defines methods to interact with a report container
 *  */
public interface ReportSink {
  /**
   * Start of a new scope section
   * @param header Section header description
   */
  public void startSection(String header);

  /**
   * End of current scope section
   * @param verdict Final verdict of the section
   */
  public void endSection(String verdict);

  /**
   * Add a named item
   * @param item Item name
   * @param value Value to be added
   * @param verdict Verdict for the item
   * @param logExpected True if the expected value should be logged
   */
  public void addEntry(String item, String value, String verdict, boolean logExpected);

  /**
   * Add a report note
   * @param note Note text
   */
  public void addNote(final String note);

  /**
   * Set the text for a nesting level
   * @param level Nesting level
   * @param image Level text
   */
  public void setLevelText(int level, String image);

  /**
   * Add an items list to the report
   * @param style Style for the list
   * @param list List of items
   */
  public void addItems(String style, String[] list);

  /**
   * Add a report warning
   * @param text Warning text
   */
  public void addWarning(final String text);

  /**
   * Add a report error
   * @param text Error text
   */
  public void addError(final String text);

  /**
   * Add a report info
   * @param text Info text
   */
  public void addInfo(final String text);

  /**
   * Set report property
   * @param propertyName
   * @param propertyVal
   */
  public void setProperty(String propertyName, String propertyVal);

  /**
   * Add a link to a resource
   * @param style Style of the link
   * @param path Path of the resource
   * @param text Text of the link
   * @param preload True if the resource should be preloaded
   */
  public void addLink(String style, String path, String text, boolean preload);

  /**
   * Adds a pair of messages
   *
   * @param first First message
   * @param second Second message
   */
  public void addPair(String first, String second);
}
