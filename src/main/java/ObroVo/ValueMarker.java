/*
 * Marker interface adding no members to ResultListener2.
 */
package ObroVo;

public abstract interface ValueMarker extends ResultListener2
{
}
