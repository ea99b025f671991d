/*
 * Declares a marker interface that adds no members to ServiceMarker.
 */
package ObroVo;

public interface ServiceInterface extends ServiceMarker{}
