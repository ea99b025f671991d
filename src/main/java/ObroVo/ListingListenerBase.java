package ObroVo;

/**
 * Base of the listeners that pass a file client's listing on to a ListingContext (the target).
 * The client gives entries only to a listener that is active.
 */
abstract class ListingListenerBase {
  protected ListingContext target;

  protected ListingListenerBase(ListingContext context) {
    this.target = context;
  }

  /** Whether the listener still takes entries. */
  protected abstract boolean isActive();
}
