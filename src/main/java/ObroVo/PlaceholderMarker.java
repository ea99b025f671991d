/*
 * Interface with no members, so implementing it adds a type and no behavior.
 */
package ObroVo;

public interface PlaceholderMarker
{
}
