package ObroVo;

/*
 * Base of the entity records of the organization service.
 */
public abstract class EntityBase {
}
