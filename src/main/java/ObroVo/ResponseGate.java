package ObroVo;

/*
 * Hands a redirect that the callback server received on another thread to the OAuth client's own
 * thread: post keeps it and marks it pending, release (on the client's thread) handles it, and
 * isDone tells the posting thread that it has been answered.
 */
class ResponseGate {
  private final DynamicsOAuth owner;
  private String connectionId;
  private String path;
  private volatile boolean done = true;

  public ResponseGate(DynamicsOAuth owner, Object context) {
    this.owner = owner;
  }

  public synchronized void post(String connectionId, String path) {
    this.connectionId = connectionId;
    this.path = path;
    done = false;
  }

  public boolean isDone() {
    return done;
  }

  public void release() {
    String id, p;
    synchronized (this) {
      if (done) return;
      id = connectionId;
      p = path;
    }
    try {
      owner.handleRedirect(id, p);
    } finally {
      done = true;
    }
  }
}
