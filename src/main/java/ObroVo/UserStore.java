package ObroVo;

import java.util.LinkedHashMap;

/**
 * The users of the remoting server. Passwords are kept as PasswordHasher writes them and are
 * checked against the mysql_native_password answer of a client; privileges on one database
 * come from the user's server-wide privileges and the grants of that database.
 */
final class UserStore {
  private final LinkedHashMap<String, AbstractNamedNode> users = new LinkedHashMap<String, AbstractNamedNode>();
  private final ServerCatalog catalog;
  private int maxUsers = 0;

  public UserStore(ServerCatalog catalog) {
    this.catalog = catalog;
  }

  public synchronized void setMaxUsers(int value) {
    this.maxUsers = value;
  }

  public synchronized AbstractNamedNode findUser(String name) {
    return name == null ? null : users.get(name);
  }

  public AbstractNamedNode getUser(String name) {
    return findUser(name);
  }

  public synchronized String[] getUserNames() {
    return users.keySet().toArray(new String[users.size()]);
  }

  /** Adds a user, or replaces the password and privileges of one of that name. */
  public synchronized AbstractNamedNode addUser(String name, String host, String password, Privilege... privileges) throws Exception {
    if (!users.containsKey(name) && maxUsers > 0 && users.size() >= maxUsers) {
      throw new ConnectorException2("UserStore", Messages.format("No more than {0} users are allowed.", maxUsers));
    }
    String alias = StringUtils.isEmpty(password) ? "" : new PasswordHasher(null).encode(password);
    AbstractNamedNode node = new AbstractNamedNode(name, host, alias);
    if (privileges != null) {
      for (Privilege p : privileges) {
        node.grant(p);
      }
    }
    users.put(name, node);
    return node;
  }

  public synchronized void removeUser(String name) {
    users.remove(name);
  }

  /**
   * Checks the answer of a client to the scramble of the handshake (mysql_native_password:
   * SHA1(password) XOR SHA1(scramble + SHA1(SHA1(password)))).
   */
  public boolean authenticate(String name, byte[] scramble, byte[] answer) throws Exception {
    AbstractNamedNode node = findUser(name);
    if (node == null) {
      return false;
    }
    byte[] token = answer == null ? new byte[0] : answer;
    if (token.length == 0 || node.getAlias().length() == 0) {
      return token.length == 0 && node.getAlias().length() == 0;
    }
    try {
      return new PasswordHasher(token, scramble, node.getAlias(), null).verify();
    }
    catch (Exception ex) {
      // a stored string that cannot be read (e.g. an AES one without its key) matches nothing
      return false;
    }
  }

  /** The privileges of users on the tables of a database. */
  public TableAcl forDatabase(final String database) {
    final SchemaProvider db = catalog.find(database);
    return new TableAcl() {
      @Override
      public boolean hasPrivilege(String userName, Privilege privilege) throws Exception {
        AbstractNamedNode node = findUser(userName);
        if (node != null && node.matches(privilege)) {
          return true;
        }
        return db != null && db.hasPrivilege(userName, privilege);
      }
    };
  }

  public ServerCatalog getCatalog() {
    return catalog;
  }
}
