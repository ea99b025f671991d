package ObroVo;

interface ValueCursor {
  boolean hasMore();

  Object next();
}
