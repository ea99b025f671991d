package ObroVo;

import java.util.Map;

/**
 * Sent by a BulkEditDialog when the user runs a procedure: the procedure's name and the values of
 * its parameters by name. The listener that runs it sets whether that succeeded, or the error.
 */
class BulkEditEvent {
  private final String sql;
  private final Map<String, Object> values;
  private boolean success;
  private String error;

  public BulkEditEvent(String sql, Map<String, Object> values) {
    this.sql = sql;
    this.values = values;
  }

  public String getSql() {
    return this.sql;
  }

  public Map<String, Object> getValues() {
    return this.values;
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
