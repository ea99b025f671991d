/*
 * Adapts a java.util.Iterator to ValueCursor. hasMore advances the iterator and caches the
 * element, and next returns that cached element. As a result, next must follow a hasMore that
 * returned true, and calling it twice gives the same element.
 */
package ObroVo;

import java.util.Iterator;

class IteratorAdapter
 implements ValueCursor
{
  private Iterator iterator = null;
  private Object current = null;

  IteratorAdapter(Iterator ite)
  {
    this.iterator = ite;
  }

  @Override
  public boolean hasMore() {
    if (!this.iterator.hasNext()) {
      return false;
    }
    this.current = this.iterator.next();
    return true;
  }

  @Override
  public Object next()
  {
    return this.current;
  }
}
