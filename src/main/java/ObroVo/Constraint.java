package ObroVo;

/**
 * A constraint on a value: its kind (getType), its position, and whether it lets a null value
 * pass. Two constraints are equivalent when they are of the same kind and agree on nulls; a
 * subclass compares its own settings on top.
 */
public abstract class Constraint
{
private boolean nullable = false;

public abstract int getType();

public abstract int getPosition();

public boolean allowsNull()
{
  return nullable;
}

public void setAllowsNull(boolean nullable)
{
  this.nullable = nullable;
}

public boolean isEquivalent(Constraint ic)
{
  return ic != null && getType() == ic.getType() && nullable == ic.nullable;
}
}
