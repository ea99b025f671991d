/*
 * Marker interface that adds no members to ServiceInterface.
 */
package ObroVo;

public abstract interface OrganizationResponse
  extends ServiceInterface
{}
