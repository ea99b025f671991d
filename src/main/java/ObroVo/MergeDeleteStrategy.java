package ObroVo;

public class MergeDeleteStrategy extends AbstractMergeStrategy {

  public MergeDeleteStrategy() {
    super(MergeType.MERGE_DELETE);
  }

}
