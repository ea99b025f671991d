package ObroVo;

/**
 * How far a database privilege is held: not at all, or held ('Y' in the db table).
 */
enum PrivilegeLevel {
  NO,
  YES;

  public String toFlag() {
    return this == YES ? "Y" : "N";
  }
}
