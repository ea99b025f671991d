/*
 * Plain holder for a low and a high int value.
 */
package ObroVo;

class IntPair {
	int low;
	int high;
}
