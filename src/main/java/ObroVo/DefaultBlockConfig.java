package ObroVo;

class DefaultBlockConfig extends BaseScriptable
{

  public DefaultBlockConfig()
  {
    typeCode = 22;
  }
}
