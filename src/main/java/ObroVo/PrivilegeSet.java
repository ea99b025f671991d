package ObroVo;

/**
 * The privileges held on one resource (a database), by privilege type.
 */
abstract class PrivilegeSet implements Cloneable {
  private final String resource;

  protected PrivilegeSet(String resource) {
    this.resource = resource;
  }

  public String getResource() {
    return resource;
  }

  public abstract void setPrivilege(PrivilegeType privType, PrivilegeLevel level);

  public abstract PrivilegeLevel getPrivilege(PrivilegeType privType);

  /** True when the type is held, directly or through All_priv. */
  public boolean holds(PrivilegeType privType) {
    return privType != null
      && (getPrivilege(privType) != PrivilegeLevel.NO || getPrivilege(PrivilegeType.All_priv) != PrivilegeLevel.NO);
  }

  @Override
  public abstract Object clone();
}
