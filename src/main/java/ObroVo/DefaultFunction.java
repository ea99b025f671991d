package ObroVo;

public class DefaultFunction extends BaseFunction implements AttributeResolver {
}
