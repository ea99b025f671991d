/*
 * A scriptable object whose constructor fixes its tag at 22.
 */
package ObroVo;

class DefaultBlockConfig extends BaseScriptable
{

  public DefaultBlockConfig()
  {
    tag = 22;
  }
}
