/*
 * The matches a match finder reports for one position: count entries of lengths and distances
 * (distance minus one), lengths increasing.
 */
package ObroVo;

final class MatchBuffer {

    final int[] lengths;
    final int[] distances;
    int count = 0;

    MatchBuffer(int capacity) {
        lengths = new int[capacity];
        distances = new int[capacity];
    }
}
