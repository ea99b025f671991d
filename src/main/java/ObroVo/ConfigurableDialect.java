package ObroVo;

public class ConfigurableDialect extends DialectBase
{
}
