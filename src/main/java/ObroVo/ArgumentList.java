/*
 * Wraps an argument array; getArgs returns the constructor's array itself, not a copy.
 */
package ObroVo;

class ArgumentList {
  private Object[] args;
  
  public Object[] getArgs() {
    return this.args;
  }

  public ArgumentList(Object[] args) {
    this.args = args;
  }
}
