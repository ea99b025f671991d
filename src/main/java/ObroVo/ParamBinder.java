/*
 * Declares one call that binds a ValueHolder to a named parameter.
 */
package ObroVo;

interface ParamBinder
{
  void bind(final String name, final ValueHolder value);
}
