package ObroVo;

/**
 * Holds a value for an owner (null when it has none) and hands out views of it, made by the
 * subclass in createView.
 */
abstract class HolderBase {
  protected final Object owner;
  private Object value;

  protected HolderBase(Object owner, Object value) {
    this.owner = owner;
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public HolderView getView() {
    return createView();
  }

  protected abstract HolderView createView();
}
