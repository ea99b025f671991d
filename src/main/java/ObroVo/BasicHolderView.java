package ObroVo;

/**
 * A view of a holder's value: a detached view keeps the value that the holder had when the view
 * was made, an attached one reads the holder each time.
 */
class BasicHolderView implements HolderView {
  private final HolderBase holder;
  private final Object snapshot;
  private final boolean detached;

  public BasicHolderView(boolean detached, HolderBase holder) {
    this.detached = detached;
    this.holder = holder;
    this.snapshot = holder.getValue();
  }

  @Override
  public Object getValue() {
    return detached ? snapshot : holder.getValue();
  }
}
