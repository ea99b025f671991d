/*
 * Declares no members of its own, so every behavior comes from FunctionBase.
 */
package ObroVo;

public class DefaultFunction extends FunctionBase implements AttributeResolver {
}
