/*
 * Inherits all behaviour from BaseScriptable and declares no members.
 */
package ObroVo;

class ScriptableHandler extends BaseScriptable
{
}
