/*
 * Base for elements that carry a position, which stays -1 until setIndex assigns one.
 */
package ObroVo;

abstract class IndexedElement {
    protected int index = -1;

    public void setIndex(int index) {
        this.index = index;
    }
}
