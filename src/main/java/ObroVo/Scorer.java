/*
 * Computes an int score for an item bounded by SecurityMarker.
 */
package ObroVo;

public interface Scorer<T extends SecurityMarker>
{
    int score(final T item);
}
