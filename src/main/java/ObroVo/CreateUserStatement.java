/*
 * Renders a CREATE USER statement from a CreateUserOrDatabaseStatement and returns an empty string
 * for any other statement; the password is always written as a fixed masked literal.
 */
package ObroVo;

final class CreateUserStatement extends AbstractSqlStatement {
  public String toSql() {
    if (!(statement instanceof CreateUserOrDatabaseStatement)) {
      return "";
    }
    StringBuilder out = new StringBuilder();
    CreateUserOrDatabaseStatement opts = (CreateUserOrDatabaseStatement) statement;
    out.append("CREATE USER ");
    if (opts.isIfExists()) {
      out.append("IF NOT EXISTS ");
    }
    out.append(opts.getName());
    out.append(" IDENTIFIED BY '*****'");
    return out.toString();
  }
}
