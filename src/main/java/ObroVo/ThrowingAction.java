/*
 * A callback with no arguments whose body may throw any exception.
 */
package ObroVo;

public interface ThrowingAction
{
    void execute() throws Exception;
}
