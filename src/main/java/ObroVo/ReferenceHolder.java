/*
 * HolderBase with a null first argument; its view is a BasicHolderView.
 */
package ObroVo;

class ReferenceHolder extends HolderBase {

  public ReferenceHolder(Object value) {
    super(null, value);
  }

  @Override
  protected HolderView createView() {
    return new BasicHolderView(false, this);
  }
}
