/*
 * Adds nothing to WrapperBase; it only passes its source to the base constructor.
 */
package ObroVo;

class DelegatingWrapper extends WrapperBase {
  public DelegatingWrapper(WrapperSource source) {
    super(source);
  }
}
