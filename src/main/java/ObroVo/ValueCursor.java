package ObroVo;

interface ValueCursor {
  boolean hasMore();

  Object next();

  /** The same as hasMore. */
  default boolean hasNext() {
    return hasMore();
  }
}
