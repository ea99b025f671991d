package ObroVo;

public class StringPair implements Cloneable {
  private TextBuffer primary = new TextBuffer();
  private TextBuffer secondary = new TextBuffer();

  public String getPrimary() {
    return this.primary.getValue();
  }

  public void setPrimary(String a) {
    this.primary.setValue(a);
  }

  public String getSecondary() {
    return this.secondary.getValue();
  }

  public void setSecondary(String b) {
    this.secondary.setValue(b);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    StringPair copy = (StringPair) super.clone();
    copy.primary = new TextBuffer();
    copy.primary.setValue(this.primary.getValue());
    copy.secondary = new TextBuffer();
    copy.secondary.setValue(this.secondary.getValue());
    return copy;
  }
}
