package ObroVo;

/**
 * A view of the value of a HolderBase.
 */
interface HolderView {
  Object getValue();
}
