/*
 * Fixed chain node with an empty namespace and display name, depth 6 and no owner; it accepts only
 * the exact name "root".
 */
package ObroVo;

class RootSecurityPrincipal
  extends LinkedNodeChain
{
  @Override
  public String getNamespace()
  {
    return "";
  }
  
  @Override
  public String getDisplayName()
  {
    return "";
  }
  
  @Override
  public int getDepth()
  {
    return 6;
  }
  
  @Override
  public NamedNode getOwner()
  {
    return null;
  }
  
  @Override
  public boolean isRootName(String name)
  {
    return "root".equals(name);
  }
}
