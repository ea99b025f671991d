/*
 * Header check that never excludes any header, whatever its value.
 */
package ObroVo;

class RejectingChecker extends HeaderBase {
  public boolean isExcluded(String header) {
    return false;
  }
}
