package ObroVo;

/**
 * Sent by a RenameDialog when the user defines a view: the name of the new view and the query
 * that it stands for. The listener that creates the view sets whether that succeeded, or the error.
 */
class RenameEvent {
  private final String name;
  private final String newName;
  private boolean success;
  private String error;

  public RenameEvent(String name, String newName) {
    this.name = name;
    this.newName = newName;
  }

  public String getName() {
    return this.name;
  }

  public String getNewName() {
    return this.newName;
  }

  public boolean isSuccess() {
    return this.success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public String getError() {
    return this.error;
  }

  public void setError(String error) {
    this.error = error;
  }
}
