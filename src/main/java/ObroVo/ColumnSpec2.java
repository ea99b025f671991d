package ObroVo;

/**
 * A column definition (name, SQL type, nullability, key and default) as a statement declares it.
 */
public interface ColumnSpec2 {
}
