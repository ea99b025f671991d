/*
 * Base for scalar functions holding a server connection; the constructor reorders its arguments
 * into ScalarFunction's order: name, return type, minimum, maximum.
 */
package ObroVo;

abstract class AbstractCommandBase extends ScalarFunction {
  protected MySqlRemotingServer connection;

  protected AbstractCommandBase(MySqlRemotingServer server, String name, int minArgCount, int maxArgCount, int returnType) {
    super(name, returnType, minArgCount, maxArgCount);
    this.connection = server;
  }
}
