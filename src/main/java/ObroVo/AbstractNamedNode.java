package ObroVo;

import java.util.EnumSet;

/**
 * A user of the remoting server: its name, the host pattern it may connect from, its stored
 * authentication string (a double-SHA1 hash as PasswordHasher writes it, empty for no password)
 * and the privileges it holds on the whole server.
 */
class AbstractNamedNode {
  private final String name;
  private final String host;
  private String alias;
  private final EnumSet<Privilege> privileges = EnumSet.noneOf(Privilege.class);

  public AbstractNamedNode(String name, String host, String alias) {
    this.name = name;
    this.host = StringUtils.isEmpty(host) ? "%" : host;
    this.alias = alias == null ? "" : alias;
  }

  public String getName() {
    return name;
  }

  public String getHost() {
    return host;
  }

  /** The stored authentication string. */
  public String getAlias() {
    return alias;
  }

  public void setAlias(String value) {
    this.alias = value == null ? "" : value;
  }

  public synchronized boolean matches(Privilege privilege) {
    return privilege != null && privileges.contains(privilege);
  }

  public synchronized void grant(Privilege privilege) {
    privileges.add(privilege);
  }

  public synchronized void revoke(Privilege privilege) {
    privileges.remove(privilege);
  }
}
