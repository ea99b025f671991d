package ObroVo;

/**
 * A command a client asked for, as the privilege check sees it: its text and its kind of
 * statement, which decides the privilege it needs.
 */
final class CommandDescriptor
{
  private final String name;
  private final StatementKind kind;

  public CommandDescriptor(String name, StatementKind kind)
  {
    this.name = name;
    this.kind = kind;
  }

  public String getName()
  {
    return name;
  }

  /** The kind of statement, which PrivilegeChecker maps to the privilege it needs. */
  public StatementKind getPrivilege()
  {
    return kind;
  }
}
