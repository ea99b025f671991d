/*
 * Marker interface that adds no members to ServiceBase.
 */
package ObroVo;

public abstract interface ServiceContract
  extends ServiceBase
{}
