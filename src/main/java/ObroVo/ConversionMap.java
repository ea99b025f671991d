package ObroVo;

import java.util.HashMap;

/**
 * The value conversions of a result whose column types were changed: per column ordinal, the
 * target type and the conversion that produces it. A column is converted only when it is read as
 * that type.
 */
class ConversionMap
{
  private final HashMap<Integer, Integer> targetTypes;
  private final HashMap<Integer, ValueTransform> conversions;

  public ConversionMap(int columnCount)
  {
    this.targetTypes = new HashMap<Integer, Integer>(Math.max(columnCount, 1));
    this.conversions = new HashMap<Integer, ValueTransform>(Math.max(columnCount, 1));
  }

  public void setConversion(int ordinal, int targetType, ValueTransform conversion)
  {
    this.targetTypes.put(ordinal, targetType);
    this.conversions.put(ordinal, conversion);
  }

  public ValueTransform getConversion(int ordinal, int targetType)
  {
    Integer type = this.targetTypes.get(ordinal);
    if (type == null || type.intValue() != targetType)
      return null;
    return this.conversions.get(ordinal);
  }
}
