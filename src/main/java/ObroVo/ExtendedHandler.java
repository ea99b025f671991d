/*
 * Declares no members of its own and only extends TraceListener.
 */
package ObroVo;

public interface ExtendedHandler extends TraceListener
{

}
