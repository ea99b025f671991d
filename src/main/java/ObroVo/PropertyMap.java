package ObroVo;

import java.util.EnumMap;

/**
 * The options of the provider (ProviderOption) with their values, as DynamicsCrmRegistry sets
 * them: booleans, texts, lists of texts, classes and objects. The typed getters give the default
 * when an option is not set or holds a value of another kind; a list reads as text with its
 * items joined by commas, and a text reads as a list split at its commas.
 */
public class PropertyMap
{
  private final EnumMap<ProviderOption, Object> values = new EnumMap<ProviderOption, Object>(ProviderOption.class);

  public synchronized void set(ProviderOption option, Object value)
  {
    if (value == null)
      this.values.remove(option);
    else
      this.values.put(option, value);
  }

  public synchronized Object get(ProviderOption option)
  {
    return this.values.get(option);
  }

  @SuppressWarnings("unchecked")
  public <T> T get(ProviderOption option, T defaultValue)
  {
    Object value = get(option);
    return value == null ? defaultValue : (T) value;
  }

  public boolean getBoolean(ProviderOption option, boolean defaultValue)
  {
    Object value = get(option);
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue();
    if (value instanceof String)
      return StringUtils.toBoolean((String) value, defaultValue);
    return defaultValue;
  }

  public String getString(ProviderOption option, String defaultValue)
  {
    Object value = get(option);
    if (value instanceof String)
      return (String) value;
    if (value instanceof String[])
      return String.join(",", (String[]) value);
    return defaultValue;
  }

  public String[] getStringArray(ProviderOption option, String[] defaultValue)
  {
    String[] values = getStringValues(option);
    return values == null ? defaultValue : values;
  }

  /** The option as a list of texts, or null when it is not set. */
  public String[] getStringValues(ProviderOption option)
  {
    Object value = get(option);
    if (value instanceof String[])
      return (String[]) value;
    if (value instanceof String)
      return StringUtils.split((String) value, true, ',');
    return null;
  }
}
