package ObroVo;

/**
 * Where a result hands the warnings that running its query produced.
 */
public interface WarningSink
{
}
