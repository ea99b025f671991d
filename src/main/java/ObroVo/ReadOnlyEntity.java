/*
 * Declares an EntityBase subclass that adds no members of its own.
 */
package ObroVo;

public class ReadOnlyEntity extends EntityBase {
}
