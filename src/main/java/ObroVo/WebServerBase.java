package ObroVo;

/*
 * Settings of a local web server: host, port (0 takes a free one), whether it serves TLS and the
 * certificate it serves it with.
 */
abstract class WebServerBase {
  protected String host = "localhost";
  protected int port = 0;
  protected boolean ssl;
  protected Certificate certificate;

  public String getHost() { return host; }
  public int getPort() { return port; }
  public void setPort(int port) { this.port = port; }
  public boolean isSsl() { return ssl; }
  public void setSsl(boolean ssl) { this.ssl = ssl; }
  public void setCertificate(Certificate certificate) { this.certificate = certificate; }
}
