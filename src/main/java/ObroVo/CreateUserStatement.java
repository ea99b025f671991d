package ObroVo;

final class CreateUserStatement extends SqlStatement {
  public String toSql() {
    if (!(options instanceof CreateUserOptions)) {
      return "";
    }
    StringBuilder out = new StringBuilder();
    CreateUserOptions opts = (CreateUserOptions) options;
    out.append("CREATE USER ");
    if (opts.isIfNotExists()) {
      out.append("IF NOT EXISTS ");
    }
    out.append(opts.getUserName());
    out.append(" IDENTIFIED BY '*****'");
    return out.toString();
  }
}
