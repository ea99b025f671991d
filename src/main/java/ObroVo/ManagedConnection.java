/*
 * Marker interface that adds no members to ConnectionResource.
 */
package ObroVo;

public interface ManagedConnection extends ConnectionResource
{
}
