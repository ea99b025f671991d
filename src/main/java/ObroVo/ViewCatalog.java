package ObroVo;

/**
 * Base of the view catalogues: the names and definitions (SQL text) of the views that a
 * connection offers, loaded by a subclass, which also applies a view to a query.
 */
abstract class ViewCatalog {

  protected CoreConnection connection;

  /**
   * Whether a source of views was given; false until a subclass finds one.
   */
  protected boolean hasTarget = false;

  /**
   * The view names; null until loaded.
   */
  protected String[] viewNames;

  /**
   * The definitions, by the same index as the names.
   */
  protected String[] viewDefinitions;

  protected ViewCatalog(CoreConnection connection) {
    this.connection = connection;
  }

  protected abstract void loadViews() throws Exception;

  protected abstract boolean applyView(int index, String tableName, QueryExpressionNode query) throws Exception;
}
