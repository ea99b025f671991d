package ObroVo;

/**
 * Something that carries named options (name=value entries) beside its fixed settings.
 */
public interface OptionSource
{
  String getOption(String option);

  String[] getOptionNames();
}
