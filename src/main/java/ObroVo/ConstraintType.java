package ObroVo;

/**
 * The kinds of table constraints that ALTER TABLE ... ADD CONSTRAINT adds.
 */
public enum ConstraintType {
  FOREIGN_KEY;
}
