/*
 * Declares a package-private BaseScriptable subclass that adds no members of its own.
 */
package ObroVo;

class DefaultScriptable extends BaseScriptable
{
}
