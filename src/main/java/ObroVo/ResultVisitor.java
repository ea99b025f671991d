package ObroVo;

/**
 * Generic interface used when visiting the result rows.
 */
public interface ResultVisitor {

  /**
   * Handle the visit to the current row.
   * 
   * @param rows
   *            current database rows
   * @throws Exception
   *             if an error occurs
   */
  public void visit(final ResultColumns rows)
    throws Exception;

}
