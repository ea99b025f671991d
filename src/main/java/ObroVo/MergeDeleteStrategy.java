/*
 * A merge operation fixed to MERGE_DELETE, with no added behaviour.
 */
package ObroVo;

public class MergeDeleteStrategy extends MergeOperation {

  public MergeDeleteStrategy() {
    super(MergeOperationType.MERGE_DELETE);
  }

}
