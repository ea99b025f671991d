package ObroVo;

/**
 * A unit of work that runs once and then reports how many items it handled.
 */
interface Task {
  void execute();

  long getCount();
}
