/*
 * A constraint of type 1 carrying flags, a limit, a position, an optional list of allowed values
 * and optional attribute strings keyed by value. Both collections are created lazily on first add.
 * matchesValue accepts null when the base constraint allows null, and otherwise any value when no
 * values were added. isEquivalent compares the scalar fields and only the number of values.
 */
package ObroVo;

import java.util.Hashtable;
import java.util.Vector;

public class AttributeConstraint extends Constraint
{
private int flags      = 0;
/**
 * Null until the first addValue; hasValues treats null and empty alike.
 */
private Vector values       = null;
private Hashtable attributes = null;
private int limit      = 0;
private int position   = -1;

@Override
public int getType()
{
  return 1;
}

@Override
public int getPosition()
{
  return position;
}

public void setPosition(int position)
{
  this.position = position;
}

public int getLimit()
{
  return limit;
}

public void setLimit(int limit)
{
  this.limit = limit;
}

public int getFlags()
{
  return flags;
}

public void setFlags(int flags)
{
  this.flags = flags;
}

public void addValue(String value)
{
  if (values == null)
  {
    values = new Vector();
  }

  values.add(value);
}

public void addAttribute(String attName,String attValue)
{
  if (attributes == null)
  {
    attributes = new Hashtable();
  }

  // The attribute name is always added as an allowed value, but its attribute string is stored
  // only when non-empty.
  addValue(attName);

  if ((attValue != null) && (attValue.length() > 0))
  {
    HashtableUtil.put(attributes,attName,attValue);
  }
}

public String getAttribute(String attName)
{
  if ((attributes != null) && 
      (HashtableUtil.size(attributes) > 0))
  {
    return (String)HashtableUtil.get(attributes,attName);
  }

  return "";
}

public boolean hasValues()
{
  return (values != null) && (values.size() > 0);
}

public boolean matchesValue(String value)
{
  if (allowsNull() && value == null) {
	return true;
  }
	
  if (hasValues()) 
  {
    // Vector.indexOf uses equals, so the comparison is case-sensitive; a null value reaching here
    // matches only a stored null.
    return values.indexOf(value) >= 0;
  }
  else 
  {
    // in the absence of values, any value matches...
    //
    return true;
  }
}
  
@Override
public boolean isEquivalent(Constraint ic)
{
  if (ic.getType() != 1)
    return false;
  
  if (!super.isEquivalent(ic))
    return false;
  
  AttributeConstraint ac = (AttributeConstraint)ic;
  
  Vector valuesC = values;
  Vector valuesA = ac.values;
  
  // Only the counts of values are compared, so {"a"} and {"b"} count as equivalent; attribute
  // strings are not compared at all.
  return flags == ac.flags && 
         limit == ac.limit &&
         position == ac.position &&
         ((valuesC != null) ? valuesC.size() : 0) ==
         ((valuesA != null) ? valuesA.size() : 0);
}
}
