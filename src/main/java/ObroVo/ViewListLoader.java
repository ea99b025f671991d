/*
 * Loads view names and definitions once, by calling listViews on the target object and then
 * getView for each name through a MethodInvoker.
 */
package ObroVo;

import java.util.List;

/**
 * Loads view names and definitions from a target object through its
 * listViews and getView methods.
 */
class ViewListLoader extends ViewCatalog {

  /**
   * Reflective invoker for the target
   */
  private MethodInvoker reflector;

  /**
   * The target object
   */
  private Object target;

  /**
   * Creates a new loader for views.
   * @param connection core connection
   * @param target object that lists the views
   */
  public ViewListLoader(CoreConnection connection, Object target) {
    super(connection);
    this.target = target;

    if (this.target != null) {
      // hasTarget is set only for a non-null target; with null it keeps the base class value.
      hasTarget = true;
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  protected void loadViews() throws Exception {
    Object list = null;

    // Names already loaded, even as an empty array, mean no further reflective calls.
    if (viewNames != null) {
      return;
    }

    reflector = new MethodInvoker(target, 2);
    reflector.bind(0, "listViews", new Class[0]);
    reflector.bind(1, "getView", new Class[] { String.class });

    list = reflector.invoke(0);

    if (list instanceof List) {
      // Every element of the list must be a String, or toArray throws ArrayStoreException.
      viewNames = (String[]) ((List) list).toArray(new String[0]);
      viewDefinitions = new String[viewNames.length];
      for (int i = 0; i < viewNames.length; i++) {
        Object o = reflector.invoke(1, new Object[] { viewNames[i] });
        // A null definition is stored as an empty string so both arrays stay aligned by index.
        if (o == null) {
          viewDefinitions[i] = "";
        } else {
          viewDefinitions[i] = (String) o;
        }
      }
    } else {
      viewNames = new String[0];
      viewDefinitions = new String[0];
    }
  }

  /**
     * @inheritDoc
     */
    @Override
    protected boolean applyView(int index, String tableName, QueryExpressionNode query) throws Exception {
      return false;
    }
}
