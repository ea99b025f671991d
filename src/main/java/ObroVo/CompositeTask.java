/*
 * Runs each child task in order and adds its count to a running total; the total is never reset,
 * so repeated runs accumulate.
 */
package ObroVo;

final class CompositeTask implements Task {
  private final Task[] children;
  private long total;

  public CompositeTask(Task[] children) {
    this.children = children;
    this.total = 0;
  }

  @Override
  public void execute() throws RuntimeException {
    for (Task child : children) {
      child.execute();
      total += child.getCount();
    }
  }

  @Override
  public long getCount() {
    return total;
  }
}
