/*
 * Looks up a Connector by name through a single findByName method.
 */
package ObroVo;

public interface ConnectionResolver
{
    Connector findByName(final String name);
}
