package ObroVo;

interface RowQueue {
  public void enqueue(QueuedRow row) throws Exception;
  public void dequeue(QueuedRow row) throws Exception;
  public QueuedRow peek();
  public int size();
  public void clear();
}
