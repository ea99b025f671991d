package ObroVo;

class ResultInfo
{
  public String  name = null;
  public String  description = "";
  public String  typeName = null;
  public boolean failed = false;
}
