package ObroVo;

/**
 * The dialect that supports none of the hooks: every reading and formatting hook answers null, so
 * that the standard syntax is used.
 */
class DefaultValueResolver extends ValueResolver {
}
