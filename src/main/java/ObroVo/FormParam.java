package ObroVo;

/*
 * A name/value parameter of an OAuth exchange; a url parameter goes in the query string, the
 * others in the form body (or come from the token response).
 */
public class FormParam {
  private String name = "";
  private String value = "";
  private boolean urlParam;

  public FormParam() {
  }

  public FormParam(String name, String value) {
    this(name, value, false);
  }

  public FormParam(String name, String value, boolean urlParam) {
    this.name = name == null ? "" : name;
    this.value = value == null ? "" : value;
    this.urlParam = urlParam;
  }

  public String getName() { return name; }
  public void setName(String name) { this.name = name == null ? "" : name; }
  public String getValue() { return value; }
  public void setValue(String value) { this.value = value == null ? "" : value; }
  public boolean isUrlParam() { return urlParam; }
}
