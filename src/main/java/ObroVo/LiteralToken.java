package ObroVo;

class LiteralToken extends LinkedNodeChain {
  public String value = "";

  public LiteralToken(String name) {
    this.value = name;
  }

  @Override
  public String getName() {
    return this.value;
  }

  @Override
  public String getDescription() {
    return "";
  }

  @Override
  public int getDepth() {
    return 2;
  }

  @Override
  public NamedNode getParent() {
    DelegatingInfo parent = (DelegatingInfo) this.getHead();
    return parent != null ? parent.getParent() : null;
  }
}
