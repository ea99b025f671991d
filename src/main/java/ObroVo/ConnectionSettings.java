/*
 * Holds connection options in a mutable object: sixteen text values, each in its own TextBuffer,
 * and nine primitive flags and counters, reached through plain getters and setters. The
 * constructor calls reset, so every default comes from reset rather than from the field
 * declarations. clone gives an independent copy by replacing each buffer that super.clone would
 * otherwise share with the original.
 */
package ObroVo;

public class ConnectionSettings implements Cloneable {
  private boolean logging;
  private long timeout;
  private long expiry;
  private boolean readOnly;
  private boolean transactional;
  private boolean connected;
  private int maxRows;
  /**
   * After reset this is -1, as is expiry, while every other number is 0.
   */
  private int queryTimeout;
  private int retryCount;
  /**
   * Each buffer is created once per object and only cleared in place by reset; clone swaps in new
   * ones.
   */
  private TextBuffer database = new TextBuffer();
  private TextBuffer catalog = new TextBuffer();
  private TextBuffer schema = new TextBuffer();
  private TextBuffer driver = new TextBuffer();
  private TextBuffer proxyUser = new TextBuffer();
  private TextBuffer dataSource = new TextBuffer();
  private TextBuffer token = new TextBuffer();
  private TextBuffer locale = new TextBuffer();
  private TextBuffer endpoint = new TextBuffer();
  private TextBuffer username = new TextBuffer();
  private TextBuffer password = new TextBuffer();
  private TextBuffer cursorName = new TextBuffer();
  private TextBuffer remoteName = new TextBuffer();
  private TextBuffer certificate = new TextBuffer();
  private TextBuffer comment = new TextBuffer();
  private TextBuffer sessionId = new TextBuffer();

  /**
   * Field initializers run before this body, so the buffers already exist when reset clears them.
   */
  public ConnectionSettings() {
    this.reset();
  }

  /**
   * Can also clear a live object, including credentials and the connected flag. A field added to
   * the class must be reset here too, or it keeps its old value when the object is reused.
   */
  public void reset() {
    this.connected = false;
    this.timeout = 0L;
    this.readOnly = false;
    this.transactional = false;
    this.maxRows = 0;
    this.queryTimeout = -1;
    this.expiry = -1L;
    this.logging = false;
    this.retryCount = 0;
    // Buffers are cleared in place, so a clone taken earlier keeps its values, because it holds
    // its own buffers.
    this.endpoint.reset();
    this.username.reset();
    this.database.reset();
    this.catalog.reset();
    this.schema.reset();
    this.password.reset();
    this.token.reset();
    this.locale.reset();
    this.cursorName.reset();
    this.driver.reset();
    this.sessionId.reset();
    this.proxyUser.reset();
    this.dataSource.reset();
    this.remoteName.reset();
    this.certificate.reset();
    this.comment.reset();
  }

  public String getEndpoint() {
    return this.endpoint.getValue();
  }

  public void setEndpoint(String endpoint) {
    this.endpoint.setValue(endpoint);
  }

  public String getUsername() {
    return this.username.getValue();
  }

  public void setUsername(String username) {
    this.username.setValue(username);
  }

  public boolean isConnected() {
    return this.connected;
  }

  /**
   * Only records a flag set by callers; nothing in this class opens or closes a connection.
   */
  public void setConnected(boolean connected) {
    this.connected = connected;
  }

  public String getDatabase() {
    return this.database.getValue();
  }

  public void setDatabase(String database) {
    this.database.setValue(database);
  }

  public String getCatalog() {
    return this.catalog.getValue();
  }

  public void setCatalog(String catalog) {
    this.catalog.setValue(catalog);
  }

  public String getSchema() {
    return this.schema.getValue();
  }

  public void setSchema(String schema) {
    this.schema.setValue(schema);
  }

  public String getPassword() {
    return this.password.getValue();
  }

  public void setPassword(String password) {
    this.password.setValue(password);
  }

  public String getToken() {
    return this.token.getValue();
  }

  public void setToken(String token) {
    this.token.setValue(token);
  }

  public String getLocale() {
    return this.locale.getValue();
  }

  public void setLocale(String locale) {
    this.locale.setValue(locale);
  }

  public long getTimeout() {
    return this.timeout;
  }

  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }

  public String getCursorName() {
    return this.cursorName.getValue();
  }

  public void setCursorName(String cursorName) {
    this.cursorName.setValue(cursorName);
  }

  public String getDriver() {
    return this.driver.getValue();
  }

  public void setDriver(String driver) {
    this.driver.setValue(driver);
  }

  public String getSessionId() {
    return this.sessionId.getValue();
  }

  public void setSessionId(String sessionId) {
    this.sessionId.setValue(sessionId);
  }

  public String getProxyUser() {
    return this.proxyUser.getValue();
  }

  public void setProxyUser(String proxyUser) {
    this.proxyUser.setValue(proxyUser);
  }

  public boolean isReadOnly() {
    return this.readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public void setTransactional(boolean transactional) {
    this.transactional = transactional;
  }

  public int getMaxRows() {
    return this.maxRows;
  }

  public void setMaxRows(int maxRows) {
    this.maxRows = maxRows;
  }

  public int getQueryTimeout() {
    return this.queryTimeout;
  }

  public void setQueryTimeout(int queryTimeout) {
    this.queryTimeout = queryTimeout;
  }

  public String getDataSource() {
    return this.dataSource.getValue();
  }

  public void setDataSource(String dataSource) {
    this.dataSource.setValue(dataSource);
  }

  public String getRemoteName() {
    return this.remoteName.getValue();
  }

  public void setRemoteName(String remoteName) {
    this.remoteName.setValue(remoteName);
  }

  public void setExpiry(long expiry) {
    this.expiry = expiry;
  }

  public String getCertificate() {
    return this.certificate.getValue();
  }

  public void setCertificate(String certificate) {
    this.certificate.setValue(certificate);
  }

  public boolean isLogging() {
    return this.logging;
  }

  public void setLogging(boolean logging) {
    this.logging = logging;
  }

  public String getComment() {
    return this.comment.getValue();
  }

  public void setComment(String comment) {
    this.comment.setValue(comment);
  }

  public int getRetryCount() {
    return this.retryCount;
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  /**
   * super.clone copies primitives and references. Without the copies below, both objects would
   * write to the same TextBuffer, and a setter on one would change the other. Any new TextBuffer
   * field needs a line here.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    ConnectionSettings copy = (ConnectionSettings) super.clone();
    copy.database = copyBuffer(this.database);
    copy.catalog = copyBuffer(this.catalog);
    copy.schema = copyBuffer(this.schema);
    copy.driver = copyBuffer(this.driver);
    copy.proxyUser = copyBuffer(this.proxyUser);
    copy.dataSource = copyBuffer(this.dataSource);
    copy.token = copyBuffer(this.token);
    copy.locale = copyBuffer(this.locale);
    copy.endpoint = copyBuffer(this.endpoint);
    copy.username = copyBuffer(this.username);
    copy.password = copyBuffer(this.password);
    copy.cursorName = copyBuffer(this.cursorName);
    copy.remoteName = copyBuffer(this.remoteName);
    copy.certificate = copyBuffer(this.certificate);
    copy.comment = copyBuffer(this.comment);
    copy.sessionId = copyBuffer(this.sessionId);
    return copy;
  }

  /**
   * Copies the current value into a fresh buffer instead of sharing the source.
   */
  private static TextBuffer copyBuffer(TextBuffer source) {
    TextBuffer result = new TextBuffer();
    result.setValue(source.getValue());
    return result;
  }
}
